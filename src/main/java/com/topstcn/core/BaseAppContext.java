/*
 * Everything but construction is static: the protected constructor stores the context and
 * registers itself as the instance, so one must be built before any get or set is used. The typed
 * set and get overloads all use the single file named by PREF_NAME, while the three-argument set
 * writes into another named file. Writes go through apply, so they return before the data reaches
 * disk.
 */
package com.topstcn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The maker's core library's application context: holds the host's Application and the
 * library's saved values (get/set in the default preferences, or in a named preferences file).
 */
public class BaseAppContext {
    public static final String PREF_NAME = "creativelocker.pref";

    protected static Context _context;
    protected static BaseAppContext instance;

    protected BaseAppContext(Context context) {
        // Keeps the application context when there is one, so holding it in a static field does
        // not pin an activity; otherwise it keeps the given context itself.
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Until a constructor runs, getInstance returns null; each new construction replaces both
        // the instance and the context.
        instance = this;
    }

    public static BaseAppContext getInstance() {
        return instance;
    }

    public static Context context() {
        return _context;
    }

    public Context getApplicationContext() {
        return _context;
    }

    public static SharedPreferences getPreferences() {
        return getPreferences(PREF_NAME);
    }

    public static SharedPreferences getPreferences(String prefName) {
        // Throws a NullPointerException when called before any constructor ran, since _context is
        // still null.
        return _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void set(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // already sees the value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void set(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void set(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void set(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /** Stores key=value in the named preferences file (e.g. a study type's learning positions). */
    public static void set(String prefName, String key, String value) {
        // For example set("study", "pos", "12") writes pos=12 into the file named study, leaving
        // the default file untouched.
        getPreferences(prefName).edit().putString(key, value).apply();
    }

    /**
     * Each get returns the default when the key is missing; reading a key stored with another type
     * throws ClassCastException.
     */
    public static boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * Uses the stored context, so it needs construction first, and it must run on a thread with a
     * Looper, usually the main one.
     */
    public void showToastShort(String message) {
        Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
    }
}
