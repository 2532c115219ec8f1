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

	public final Application_helper_ext application_helper_ext;

	private final Context m_context;
	private final String m_strRoot;

	Application_helper(Context context) {
		m_context = context;
		m_strRoot = context.getFilesDir().getPath() + "/hnszjc";
		application_helper_ext = new Application_helper_ext(m_strRoot);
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
}
