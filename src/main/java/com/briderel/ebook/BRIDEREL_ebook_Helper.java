package com.briderel.ebook;

import com.uzuz.util.FileUtilities;
import com.uzuz.util.Log2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The installed e-book list (a JSON file of book ids and status bits: 2 downloading, 8 installing,
 * 16 installed), and the download events an external reader reports for a host's request.
 */
public class BRIDEREL_ebook_Helper {

	/** One e-book of the list. */
	public class HNSZJC_Inf {
		public final String bookID;
		public long bookStatus;

		HNSZJC_Inf(String bookID) {
			this.bookID = bookID;
		}

		/** Saves the whole list. */
		public void dump() {
			save();
		}
	}

	private final String m_strListPath;
	private final Map<String, HNSZJC_Inf> m_books = new LinkedHashMap<>();

	/** The last events reported, for the host to show. */
	public volatile long m_lDownloadTotal;
	public volatile long m_lDownloaded;
	public volatile boolean m_bFinished;
	public volatile String m_strLastError;

	/** Loads the list saved at listPath, if there is one. */
	public BRIDEREL_ebook_Helper(String listPath) {
		m_strListPath = listPath;
		try {
			JSONArray list = new JSONArray(FileUtilities.readString(listPath));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				addBook(item.getString("bookID")).bookStatus = item.getLong("bookStatus");
			}
		} catch (Exception e) {
			// no list saved yet
		}
	}

	public synchronized HNSZJC_Inf getBookinf(String bookID) {
		return m_books.get(bookID);
	}

	/** Adds a book to the list (status 0), or returns the one it holds. */
	public synchronized HNSZJC_Inf addBook(String bookID) {
		HNSZJC_Inf inf = m_books.get(bookID);
		if (inf == null) {
			inf = new HNSZJC_Inf(bookID);
			m_books.put(bookID, inf);
		}
		return inf;
	}

	synchronized void save() {
		try {
			JSONArray list = new JSONArray();
			for (HNSZJC_Inf inf : m_books.values()) {
				list.put(new JSONObject().put("bookID", inf.bookID).put("bookStatus", inf.bookStatus));
			}
			FileUtilities.writeString(m_strListPath, list.toString());
		} catch (Exception e) {
			Log2.e(Log2.tag, "e-book list " + m_strListPath + ": " + e);
		}
	}

	public void onFileDownloadDownloading_rj(Object request, long total, long downloaded) {
		m_lDownloadTotal = total;
		m_lDownloaded = downloaded;
	}

	public void onFileDownloadFinish_rj(Object request) {
		m_bFinished = true;
		Log2.i(Log2.tag, "e-book download finished: " + request);
	}

	public void onFileDownloadError_rj(Object request, String message) {
		m_strLastError = message;
		Log2.e(Log2.tag, "e-book download failed: " + request + ": " + message);
	}
}
