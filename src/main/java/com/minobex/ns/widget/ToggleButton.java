/*
 * A custom-drawn on/off switch. A tap flips the state, redraws and notifies the listener, while
 * the setters change the state and redraw without notifying. onDraw paints the whole view from the
 * one boolean.
 */
package com.minobex.ns.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch: a tap flips it and tells the listener; setToggleOn / setToggleOff set it without
 * telling. Drawn as a rounded track (green on, grey off) with a white knob.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    /**
     * Starts off; only the tap handler and the two setters change it.
     */
    private boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            toggleOn = !toggleOn;
            invalidate();
            // The listener is called after the flip and invalidate, so it receives the new state.
            if (listener != null) listener.onToggle(toggleOn);
        });
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example for a 100 × 40 view: r is 20, so the track's ends are full half-circles. The
        // knob has radius 17 and sits at x 80 when on or x 20 when off, leaving a 3 pixel rim.
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(toggleOn ? Color.parseColor("#4CD864") : Color.parseColor("#C8C8C8"));
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - r : r, r, r - 3, paint);
    }
}
