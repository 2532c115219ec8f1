/*
 * Reads and writes single values in the SDK's private preference file minobex_nse. Every call
 * opens the file by its name, so any context of the app works and all callers share the same
 * values.
 */
package com.minobex.ns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small saved values (the saved book list, sort versions, reader settings).
 */
public class SharedPreferencesUtils {
    /**
     * One fixed name means one shared file; the FM player's settings are kept separately in
     * minobex_fm.
     */
    private static final String NAME = "minobex_nse";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * def is returned when the key is missing. A key that was saved with another type throws
     * ClassCastException.
     */
    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        // apply changes the value in memory at once and writes it to disk in the background, so no
        // return value reports a failed write.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
