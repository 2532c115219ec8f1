/*
 * Formats and parses times in the service's pattern. A new SimpleDateFormat is made on every call,
 * because a single instance used by several threads at once can give wrong results.
 */
package com.dorlavio.core.foxitpep.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the service writes them ("yyyy-MM-dd HH:mm:ss") and play times ("mm:ss"). */
public class DateUtils {
    public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    public static String getYmdhms(long millis) {
        return new SimpleDateFormat(YMDHMS, Locale.CHINA).format(new Date(millis));
    }

    /** Milliseconds from first to second: above 0 when second is later. An unreadable time counts as 0. */
    public static long timeCompare(String first, String second) {
        // If second is one minute after first, the result is 60000. A null or unparsable side
        // counts as epoch 0, so it looks far older than any real time.
        return parse(second) - parse(first);
    }

    /** True when second is later than first. */
    public static boolean timeNewCompare(String first, String second) {
        return timeCompare(first, second) > 0;
    }

    /** A play time: "mm:ss", or "h:mm:ss" from an hour on. */
    public static CharSequence formatMillis(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        // Example: 3725000 ms is 3725 s, giving h 1, m 2, s 5 and "1:02:05". 65000 ms gives
        // "01:05". A negative input is clamped to 0 and gives "00:00".
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    private static long parse(String time) {
        if (time == null) {
            return 0;
        }
        try {
            // Uses the same pattern and Locale.CHINA as getYmdhms, so anything written there
            // parses back here.
            return new SimpleDateFormat(YMDHMS, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
