package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.content.res.Configuration;

/** Screen size class and dp conversion. */
public class ScreenUtils {

    /** A tablet: a large or extra-large screen layout. */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
