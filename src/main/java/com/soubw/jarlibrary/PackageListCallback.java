package com.soubw.jarlibrary;

/** Answers of PepPackage, delivered on the main thread: the server's text, or the error's. */
public interface PackageListCallback {
	/** The book's package list (getBookZip). */
	void getPackageList(String json);

	/** The user's rights to the book (getCheckBookRight). */
	void checkeBookRight(String json);
}
