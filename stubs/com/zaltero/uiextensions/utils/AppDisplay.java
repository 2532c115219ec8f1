/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. Screen metrics.
 */
package com.zaltero.uiextensions.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppDisplay {
    private final DisplayMetrics metrics;
    private final int smallestWidthDp;

    private AppDisplay(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static AppDisplay getInstance(Context context) {
        return new AppDisplay(context);
    }

    /** A tablet layout: at least 600dp on the short side. */
    public boolean isPad() {
        return smallestWidthDp >= 600;
    }

    public float dp2px(float dp) {
        return dp * metrics.density;
    }
}
