/*
 * Wraps a count of milliseconds since the epoch in a java.util.Date; the class is static only and
 * has no instances.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

import java.util.Date;

/**
 * Time conversions.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }
}
