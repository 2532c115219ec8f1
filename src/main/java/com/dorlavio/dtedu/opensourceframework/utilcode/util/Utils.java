/*
 * Finds the running Application by calling ActivityThread.currentApplication through reflection,
 * so the other helpers never need a context passed in.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

import android.app.Application;

/**
 * The application the utilities below work in, found as the platform's current one (no init call
 * is made for them anywhere).
 */
public final class Utils {

    private Utils() {
    }

    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Every reflection failure becomes an unchecked exception that keeps the original
            // cause.
            throw new IllegalStateException("no application", e);
        }
    }
}
