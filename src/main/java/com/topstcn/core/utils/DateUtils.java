/*
 * format builds a new SimpleDateFormat per call, in the device locale, and returns an empty string
 * for a null date.
 */
package com.topstcn.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The maker's core library: date formatting.
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
