/*
 * Keeps a list from taking mostly sideways drags. onInterceptTouchEvent remembers where the finger
 * went down. On a move that has gone past the touch slop, and more sideways than up or down, it
 * declines the gesture.
 */
package com.minobex.ns.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that takes a drag only along its own scroll direction, so a vertical list inside
 * a sideways-scrolling parent lets the parent have sideways drags.
 */
public class BetterRecyclerView extends RecyclerView {
    /**
     * The distance a finger must travel before a move counts as a drag, in pixels scaled to the
     * screen.
     */
    private final int touchSlop;
    private float downX, downY;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(e.getX() - downX), dy = Math.abs(e.getY() - downY);
            // Example: down at (100,100), move to (130,110), slop 16. dx is 30, which is greater
            // than both 16 and dy of 10, so this returns false and the list starts no scroll of
            // its own from the gesture.
            if (dx > touchSlop && dx > dy) return false;
        }
        // DOWN and all other moves still reach RecyclerView, so it keeps its own touch state up to
        // date.
        return super.onInterceptTouchEvent(e);
    }
}
