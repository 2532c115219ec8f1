/*
 * Shows short toasts from a string resource or from text. A null context makes every call do
 * nothing, and that includes a library context that has not been set yet.
 */
package com.topstcn.core.utils;

import android.content.Context;
import android.widget.Toast;

import com.topstcn.core.BaseAppContext;

/**
 * Short toasts of the maker's core library.
 */
public class SimpleToast {

    public static void show(Context context, int resId) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Uses the library's application context. */
    public static void show(String text) {
        show(BaseAppContext.context(), text);
    }
}
