/*
 * Shows a short toast from any thread. On the main thread it shows directly; otherwise it posts to
 * the main looper. A null context shows nothing.
 */
package com.dorlavio.core.uibase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a short toast from any thread. */
public class PEPToast {
    public static void show(final Context context, final CharSequence text) {
        if (context == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context keeps the toast from holding on to an activity.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show());
        }
    }
}
