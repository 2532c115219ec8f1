package com.briderel.app;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Where the bridge keeps its books, and what it knows of the signed-in user. */
public class Application_helper {
	public static String m_taguzuz = "uzuz";

	/** The signed-in user's id, set by the host. */
	public String m_strUID;
	/** The user's token for the external reader's service, set by the host at sign-in. */
	public String m_strPepToken;
	/** The external reader each book uses (1: ExternalAndroidReader_pep); books not named use none (0). */
	public final Map<String, Integer> m_ExternalReader_types = new ConcurrentHashMap<>();

	private final Context m_context;
	private final String m_strRoot;
	/** The book list: each book's saved BookInf file, and the BookInf objects loaded from them. */
	private final Map<String, BookInf> m_books = new ConcurrentHashMap<>();

	Application_helper(Context context) {
		m_context = context;
		m_strRoot = context.getFilesDir().getPath() + "/hnszjc";
	}

	public Context getContext() {
		return m_context;
	}

	/** The folder a book is installed (unzipped) into. */
	public String BookData_dir_install(String bookID) {
		return m_strRoot + "/books/" + bookID;
	}

	/** The downloaded package of a book. */
	public String BookData_path(String bookID) {
		return m_strRoot + "/packages/" + bookID + ".zip";
	}

	/** The address of a book's package in the given version. */
	public String BookData_url(String bookURL, String bookPackageID) {
		return bookURL + (bookURL.contains("?") ? "&" : "?") + "bookPackageID=" + bookPackageID;
	}

	public int ExternalReader_type(String bookID) {
		Integer type = bookID == null ? null : m_ExternalReader_types.get(bookID);
		return type == null ? 0 : type;
	}

	public String pepToken(String bookID, String uid) {
		return m_strPepToken;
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
