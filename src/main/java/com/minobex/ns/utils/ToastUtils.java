/*
 * Shows short messages by passing a string resource or plain text straight to SimpleToast.
 */
package com.minobex.ns.utils;

import android.content.Context;

import com.topstcn.core.utils.SimpleToast;

/**
 * Short toasts of the SDK.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        SimpleToast.show(context, resId);
    }

    public static void show(Context context, String text) {
        SimpleToast.show(context, text);
    }
}
