/*
 * Reports the usable bytes for a download path, even one that has not been made yet.
 */
package com.minobex.ns.utils;

import android.content.Context;

import java.io.File;

/**
 * Free storage where the SDK downloads.
 */
public class EnvironmentMemoryUtils {

    /** Bytes free on the volume of path (its nearest existing folder). */
    public static long getAvailableInternalMemorySize(Context context, String path) {
        File file = path == null ? null : new File(path);
        // Walks up to the nearest existing folder: for a/b/c where only a exists, the volume of a
        // is measured.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        // With no path, or no existing ancestor, it measures the app's files folder. If the
        // context is also missing, it returns 0.
        if (file == null && context != null) {
            file = context.getFilesDir();
        }
        return file == null ? 0 : file.getUsableSpace();
    }
}
