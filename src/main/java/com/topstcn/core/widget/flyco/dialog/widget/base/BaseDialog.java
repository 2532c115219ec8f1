/*
 * A dialog without a title bar that a subclass fills in. Its content view comes from onCreateView
 * once, at creation, while setUiBeforShow and the window sizing run on every start. The width and
 * height scales are read only in onStart, so they must be set before show. The self type T keeps
 * the subclass's type through a chain of setter calls. onWindowAttributes is the last hook before
 * the layout is handed to the window.
 */
package com.topstcn.core.widget.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The maker's core dialog base: a subclass builds its content in onCreateView and binds it in
 * setUiBeforShow; the window takes widthScale of the screen width (and heightScale of its height
 * when set, else wraps its content).
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    protected float mWidthScale = 1f;
    protected float mHeightScale;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        // The title feature has to be dropped before any content view is set, and onCreate sets
        // that view later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        mHeightScale = heightScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (mDisplayMetrics.widthPixels * mWidthScale);
            // With widthScale 0.8 on a screen 1080 pixels wide, the window is 864 pixels wide;
            // heightScale left at 0 means the height wraps the content.
            lp.height = mHeightScale > 0 ? (int) (mDisplayMetrics.heightPixels * mHeightScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
            onWindowAttributes(lp);
            window.setAttributes(lp);
        }
    }

    /** Lets a subclass place its window (BottomBaseDialog puts it at the bottom). */
    protected void onWindowAttributes(WindowManager.LayoutParams lp) {
    }
}
