package com.briderel.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The book list: each book's saved BookInf file, and the BookInf objects loaded from them. */
public class Application_helper_ext {
	private final String m_strRoot;
	private final Map<String, BookInf> m_books = new ConcurrentHashMap<>();

	Application_helper_ext(String root) {
		m_strRoot = root;
	}

	public String BookInf_path(String bookID) {
		return m_strRoot + "/bookinf/" + bookID + ".json";
	}

	/** The book's cached table of contents. */
	public String BookLst_path(String bookID) {
		return m_strRoot + "/bookinf/" + bookID + ".lst";
	}

	/** The book's BookInf, loaded from its saved file the first time; null when there is none. */
	public synchronized BookInf BookInf_BookID2BookInf_get(String bookID) {
		BookInf bookinf = m_books.get(bookID);
		if (bookinf == null) {
			bookinf = new BookInf();
			if (bookinf.load(bookID) != 0) return null;
			m_books.put(bookID, bookinf);
		}
		return bookinf;
	}
}
