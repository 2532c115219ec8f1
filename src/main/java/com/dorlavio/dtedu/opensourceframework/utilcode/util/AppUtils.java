/*
 * Returns the package name of the application that Utils.getApp gives.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

/**
 * The app's own details.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }
}
