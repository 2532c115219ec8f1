/*
 * Makes the status bar transparent and lets the page's layout draw beneath it.
 */
package com.minobex.ns.base.swipe;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** Status bar helpers for full-screen pages. */
public class StatusBarUtils {

    /** Lays the page out under a transparent status bar. */
    public static void setSystemBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // LAYOUT_STABLE keeps the insets steady as system bars show and hide; setting these flags
        // replaces any set before.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
