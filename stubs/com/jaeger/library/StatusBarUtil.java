/*
 * Stand-in for the status bar helper library (com.jaeger.library), which no registry serves:
 * only the member the code calls. setColor paints the screen's status bar in the given colour.
 */
package com.jaeger.library;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Unlike the library, this stub skips its default darkening alpha.
        window.setStatusBarColor(color);
    }
}
