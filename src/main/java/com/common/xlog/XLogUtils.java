package com.common.xlog;

import android.os.Build;

/**
 * Device facts stamped on each record.
 */
public class XLogUtils {

    public static String getDeviceCompleteInfo() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getSystemVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
