/*
 * Thin pass-throughs to android.util.Log. Each method's tag parameter shadows the static field, so
 * callers pass Log2.tag themselves.
 */
package com.uzuz.util;

import android.util.Log;

/** Logging with the library's own tag. */
public class Log2 {
	public static String tag = "uzuz";

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
