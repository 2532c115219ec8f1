/*
 * Keeps one lazily made wrapper around the app's private preferences file "spUtils", found through
 * Utils.getApp(), and offers an int write, int and string reads, and key removal on it.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences ("spUtils").
 */
public final class SPUtils {

    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * Synchronized, so two threads making the first call at once still get one instance; that
     * first call throws IllegalStateException if Utils.getApp() finds no application.
     */
    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils(Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE));
        }
        return instance;
    }

    public void put(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getInt right after this sees the new value.
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from no value.
        return sp.getInt(key, -1);
    }

    public String getString(String key) {
        // A missing key reads as the empty string rather than null.
        return sp.getString(key, "");
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
