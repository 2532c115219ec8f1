/*
 * Draws a circular progress ring. A light grey full circle forms the track, then a coloured arc
 * starts at twelve o'clock and runs clockwise. The arc's sweep is the progress percentage and its
 * colour follows the status. Both setters redraw the view. A Finish status always draws the full
 * ring, whatever the stored progress.
 */
package com.minobex.ns.ui.study.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A module row's download ring: the arc shows the progress (0-100), its colour the status
 * (waiting grey, loading blue, paused orange, error red, unzipping purple, finished green).
 */
public class CircleProgressBar extends View {
    public enum Status {Waiting, Loading, Pause, Error, UnZip, Finish}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private Status status = Status.Waiting;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped: setProgress(150) stores 100 and setProgress(-5)
        // stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    private int color() {
        switch (status) {
            case Loading: return Color.rgb(0x21, 0x96, 0xF3);
            case Pause: return Color.rgb(0xFF, 0x98, 0x00);
            case Error: return Color.rgb(0xE5, 0x39, 0x35);
            case UnZip: return Color.rgb(0x8E, 0x24, 0xAA);
            case Finish: return Color.rgb(0x43, 0xA0, 0x47);
            default: return Color.GRAY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, but at least 2 px. For a 60 px view it is 6
        // px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // Insetting the oval by the stroke width keeps the thick line inside the view bounds.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color());
        // The start angle of -90 degrees is the top of the circle, and each percent is 3.6
        // degrees, so progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, status == Status.Finish ? 360 : progress * 3.6f, false, paint);
    }
}
