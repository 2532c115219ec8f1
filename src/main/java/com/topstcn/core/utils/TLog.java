/*
 * Sends info, error and warning lines to the Android log. Every call checks the public DEBUG flag
 * at the moment it runs, so clearing the flag silences all later calls across the process.
 */
package com.topstcn.core.utils;

import android.util.Log;

/**
 * Log helper of the maker's core library; DEBUG switches it for the whole process.
 */
public class TLog {
    public static final String LOG_TAG = "TLog";
    public static boolean DEBUG = true;

    public static void log(String msg) {
        // String.valueOf turns a null msg into "null", because the Android log rejects a null
        // message.
        if (DEBUG) Log.i(LOG_TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (DEBUG) Log.w(LOG_TAG, String.valueOf(msg));
    }
}
