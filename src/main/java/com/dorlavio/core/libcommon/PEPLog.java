/*
 * Logs through android.util.Log with a tag taken from a string or a class. d and i write only
 * while debug is true; e always writes.
 */
package com.dorlavio.core.libcommon;

import android.util.Log;

/**
 * Log helper: the tag is a string or the simple name of a class.
 */
public class PEPLog {
    public static boolean debug = true;

    public static void d(Object tag, String msg) {
        if (debug) Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        if (debug) Log.i(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    private static String tag(Object tag) {
        // A null tag becomes "null" through String.valueOf, and so does a null message in the
        // callers.
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }
}
