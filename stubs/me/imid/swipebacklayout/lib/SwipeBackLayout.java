/*
 * Stand-in for the swipe-back library (me.imid.swipebacklayout), which no registry serves: the
 * layout that holds a screen's content. A drag that starts at the left edge moves the content
 * with the finger; let go past a third of the width and the activity finishes, otherwise the
 * content goes back. setEnableGesture turns the gesture on or off.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library, draws no edge shadow or dimming scrim behind the dragged content.
 */
public class SwipeBackLayout extends FrameLayout {

    private final int edgeSize;
    private boolean enabled = true;
    private boolean tracking;
    private float downX;
    private Activity activity;
    private View content;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || content == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            tracking = downX <= edgeSize;
        }
        return tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() > downX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0, ev.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
                tracking = false;
                // Unlike the library, which also finishes on any rightward fling and slides the
                // content away first, only distance counts here and finishing is immediate.
                if (content.getTranslationX() > getWidth() / 3f) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.setTranslationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                content.setTranslationX(0);
                return true;
            default:
                return true;
        }
    }
}
