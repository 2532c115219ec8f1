/*
 * One shared clock serves every caller, so a tap on any button blocks taps on all others for the
 * window.
 */
package com.dorlavio.core.foxitpep.util;

import android.os.SystemClock;

/** Tells a repeated tap (within MIN_DELAY ms of the last one) from a new one. */
public class NoDoubleClickUtils {
    public static final long MIN_DELAY = 500;
    /**
     * Starting at -MIN_DELAY lets the very first tap pass, even when elapsedRealtime is still
     * small just after boot.
     */
    private static long lastClickTime = -MIN_DELAY;

    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected tap does not move lastClickTime, so the window always counts from the last
        // accepted tap.
        if (now - lastClickTime < MIN_DELAY) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
