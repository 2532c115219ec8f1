package com.briderel.app;

import com.uzuz.util.FileUtilities;

/** Removes a book's installed files and downloaded package on its own thread. */
public class Thread_BookDelete extends Thread {
	private final BookInf m_BookInf;

	public Thread_BookDelete(BookInf bookinf) {
		m_BookInf = bookinf;
	}

	@Override
	public void run() {
		String bookID = m_BookInf.getBookID();
		Application_helper helper = Application_hnszjc.getHelper();
		FileUtilities.Dir_del(helper.BookData_dir_install(bookID));
		FileUtilities.delete(helper.BookData_path(bookID));
	}
}
