package com.briderel.external;

import android.content.Context;

/** An external reader app the bridge hands books to. */
public abstract class ExternalAndroidReader {
	/** The reader app's package. */
	public abstract String getPackageName();

	/** The publisher whose books the reader shows. */
	public abstract String getPressName();

	public abstract boolean openBook(Context ctx, String op_uid, String op_book_id);

	public abstract boolean deleteBook(Context ctx, String op_uid, String op_book_id);

	public abstract boolean downloadBook(Context ctx, String op_uid, String op_book_id);
}
