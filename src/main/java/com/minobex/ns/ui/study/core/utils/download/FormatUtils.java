/*
 * Formats a byte count in 1024-based units with one decimal place. Locale.US keeps the dot as the
 * decimal separator on every device locale, so 1536 gives "1.5KB".
 */
package com.minobex.ns.ui.study.core.utils.download;

import java.util.Locale;

/**
 * Byte counts for people: "512B", "1.5KB", "2.0MB", "1.2GB".
 */
public class FormatUtils {

    public static String size2String(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
    }
}
