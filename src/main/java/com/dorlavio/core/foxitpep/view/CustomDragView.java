package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A panel the user can drag about the screen (the audio bar, the resource panel). A move past
 * the touch slop takes the gesture from the children and moves the panel with the finger; the
 * panel stays inside the drag scope, the screen's size, which updateViewLayout refreshes after
 * the screen turns.
 */
public class CustomDragView extends RelativeLayout {

    private final int touchSlop;
    private int scopeWidth;
    private int scopeHeight;
    private float downX, downY;
    private float startTranslationX, startTranslationY;
    private boolean dragging;

    public CustomDragView(Context context) {
        this(context, null);
    }

    public CustomDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        updateViewLayout(context);
    }

    /** Takes the screen's current size as the drag scope and pulls the panel back inside it. */
    public void updateViewLayout(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        scopeWidth = metrics.widthPixels;
        scopeHeight = metrics.heightPixels;
        moveTo(getTranslationX(), getTranslationY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                moveTo(startTranslationX + ev.getRawX() - downX, startTranslationY + ev.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        startTranslationX = getTranslationX();
        startTranslationY = getTranslationY();
        dragging = false;
    }

    private void moveTo(float x, float y) {
        // the panel's left/top plus its translation stays within [0, scope - size]
        float minX = -getLeft(), maxX = Math.max(minX, scopeWidth - getLeft() - getWidth());
        float minY = -getTop(), maxY = Math.max(minY, scopeHeight - getTop() - getHeight());
        setTranslationX(Math.min(Math.max(x, minX), maxX));
        setTranslationY(Math.min(Math.max(y, minY), maxY));
    }
}
