/*
 * A dialog base that pins its window to the bottom edge. It sets gravity in the hook BaseDialog
 * calls after sizing and before the attributes are applied.
 */
package com.topstcn.core.widget.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The maker's core dialog base for panels that sit at the bottom of the screen.
 */
public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {

    public BottomBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onWindowAttributes(WindowManager.LayoutParams lp) {
        lp.gravity = Gravity.BOTTOM;
    }
}
