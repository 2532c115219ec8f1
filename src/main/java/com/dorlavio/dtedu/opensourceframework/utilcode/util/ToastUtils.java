/*
 * Shows long toasts from any thread by posting them to a main-looper Handler, using the
 * application from Utils.getApp() as the context.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: shown on the main thread.
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showLong(CharSequence text) {
        // The toast is always posted, even from the main thread, so it appears only after the
        // current message finishes.
        MAIN.post(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_LONG).show());
    }
}
