/*
 * Formats byte counts and publish times for display.
 */
package com.dorlavio.core.libcommon;

import java.text.DecimalFormat;

public class PEPUtils {
    /** A byte count for display: 512 gives "512B", 3072 gives "3.00KB". */
    public static String getFileSize(long size) {
        // DecimalFormat follows the default locale, so 1536 gives 1.50KB, or 1,50KB where the
        // locale uses a comma.
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
        if (size < 1024L * 1024 * 1024) return df.format(size / (1024.0 * 1024)) + "MB";
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** The date part of a publish time: "2020-05-01 10:00:00" gives "2020.05.01". */
    public static String getPublishTime(String time) {
        if (time == null) return "";
        // A string of ten characters or fewer is kept whole, so "2020-05-01" gives "2020.05.01".
        String date = time.length() > 10 ? time.substring(0, 10) : time;
        return date.replace("-", ".");
    }
}
