package com.dorlavio.core.foxitpep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavio.core.foxitpep.R;

/**
 * A progress bar that shows its percentage: the reached part, the number, then the rest
 * (the subject tools' update dialog).
 */
public class STNumberProgressBar extends View {

    private int max = 100;
    private int progress;
    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public STNumberProgressBar(Context context) {
        this(context, null);
    }

    public STNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reached.setColor(getResources().getColor(R.color.pep_st_reached));
        reached.setStrokeWidth(3 * density);
        unreached.setColor(getResources().getColor(R.color.pep_st_unreached));
        unreached.setStrokeWidth(2 * density);
        text.setColor(getResources().getColor(R.color.pep_st_reached));
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Sets the progress, kept within 0..max, and redraws. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = progress * 100 / max + "%";
        float textWidth = text.measureText(label);
        float gap = 4 * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float y = getHeight() / 2f;
        float left = getPaddingLeft();
        float reachedEnd = left + width * progress / max;
        if (progress > 0) canvas.drawLine(left, y, reachedEnd, y, reached);
        canvas.drawText(label, reachedEnd + gap, y - (text.descent() + text.ascent()) / 2, text);
        float restStart = reachedEnd + textWidth + 2 * gap;
        if (restStart < getWidth() - getPaddingRight()) canvas.drawLine(restStart, y, getWidth() - getPaddingRight(), y, unreached);
    }
}
