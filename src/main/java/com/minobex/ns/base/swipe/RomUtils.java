/*
 * Compares Build.MANUFACTURER with one maker's name, ignoring case, so it reports the device maker
 * rather than which system image is installed.
 */
package com.minobex.ns.base.swipe;

import android.os.Build;

/** Which phone maker's system this is (some screens skip their transparent status bar on MIUI). */
public class RomUtils {

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
