package com.briderel.ebook;

import android.content.Context;

/**
 * An external reader app for e-books. The host sets the helper (the installed e-book list and
 * where download events go) and the request those events belong to before calling it.
 */
public abstract class BRIDEREL_ebook_ExternalReader {
	public BRIDEREL_ebook_Helper m_BRIDEREL_ebook_Helper;
	/** The host's request the download events answer; handed back to the helper as it is. */
	public Object m_briderel_message_requestx;

	public abstract String getPackageName();

	public abstract String getPressName();

	public abstract boolean openBook(Context context, String uid, String bookid, String param);

	public abstract boolean downloadBook(Context context, String uid, String bookid, String param);

	public abstract boolean deleteBook(Context context, String uid, String bookid, String param);

	public abstract boolean stopDownload(Context context, String uid, String bookid, String param);

	/** The book's record in the installed e-book list, or null. */
	protected BRIDEREL_ebook_Helper.HNSZJC_Inf getBookinf(String bookid) {
		return m_BRIDEREL_ebook_Helper == null ? null : m_BRIDEREL_ebook_Helper.getBookinf(bookid);
	}
}
