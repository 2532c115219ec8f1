/*
 * loadLrc parses text into two parallel lists, times and lines, sorted by time; updateTime moves
 * mCurrentLine to follow playback; onDraw centres that line and stacks the others above and below
 * it at a fixed line height. A tap reverses that layout to find its line. Each loadLrc replaces
 * the earlier lyrics and resets the highlight to the first line.
 */
package com.minobex.ns.widget.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a track's lyrics (LRC: "[mm:ss.xx]line", several time tags a line allowed) with the line
 * of the play position highlighted; single shows that line only. Without lyrics it shows its
 * label. A tap on a line hands that line's time to the OnPlayClickListener.
 */
public class LrcView extends View {
    /**
     * Groups are minutes, seconds and an optional fraction after a dot or colon; tags such as
     * "[ti:Title]" do not match, since they lack digits.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    public interface OnPlayClickListener {
        /** True when the player went to that time. */
        boolean onPlayClick(long time);
    }

    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentLine;
    private String label = "";
    private boolean single;
    private OnPlayClickListener onPlayClickListener;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 15 sp converted to pixels with the device's font scale.
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The lyrics from a file at that path, or the lyrics text itself; "" clears them. */
    public void loadLrc(String lrc) {
        times.clear();
        lines.clear();
        mCurrentLine = 0;
        String text = lrc;
        try {
            // Text with no "[" that names an existing file is read as UTF-8; anything else is
            // taken as the lyrics themselves, and a failed read or a null argument leaves no
            // lyrics.
            if (lrc != null && !lrc.contains("[") && new File(lrc).isFile()) {
                text = new String(Files.readAllBytes(new File(lrc).toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            text = null;
        }
        // Each entry pairs a time with an index into found, so the sort below reorders lines
        // without moving the strings.
        List<long[]> order = new ArrayList<>();
        List<String> found = new ArrayList<>();
        if (text != null) {
            for (String line : text.split("\\r?\\n")) {
                Matcher m = TIME.matcher(line);
                int end = 0;
                List<Long> lineTimes = new ArrayList<>();
                // Only tags packed together at the line's start count: "[00:10.00][00:20.00]Hi"
                // yields two times, while a tag after the text, or a line with none, yields
                // nothing.
                while (m.find() && m.start() == end) {
                    // The fraction is padded or cut to three digits and read as milliseconds: "5"
                    // gives 500, "45" gives 450, "123" stays 123, so "[01:02.50]" becomes 60000 +
                    // 2000 + 500 = 62500.
                    String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                    lineTimes.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + Long.parseLong(frac));
                    end = m.end();
                }
                for (Long t : lineTimes) {
                    order.add(new long[]{t, found.size()});
                    // A line with several tags is stored once per tag, each copy holding the text
                    // after the last tag.
                    found.add(line.substring(end).trim());
                }
            }
        }
        // Collections.sort is stable, so lines with equal times keep their order in the file.
        Collections.sort(order, (a, b) -> Long.compare(a[0], b[0]));
        for (long[] o : order) {
            times.add(o[0]);
            lines.add(found.get((int) o[1]));
        }
        invalidate();
    }

    public boolean hasLrc() {
        return !lines.isEmpty();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setSingle(boolean single) {
        this.single = single;
        invalidate();
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.onPlayClickListener = listener;
    }

    /** Highlights the last line that starts at or before time (milliseconds). */
    public void updateTime(long time) {
        int line = 0;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= time) line = i;
        }
        // Redraws only on a change, so frequent progress calls cost little.
        if (line != mCurrentLine) {
            mCurrentLine = line;
            invalidate();
        }
    }

    private float lineHeight() {
        return paint.getTextSize() * 1.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if (!hasLrc()) {
            paint.setColor(Color.LTGRAY);
            canvas.drawText(label == null ? "" : label, x, y, paint);
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            // In single mode every line but the current one is skipped.
            if (single && i != mCurrentLine) continue;
            paint.setColor(i == mCurrentLine ? Color.WHITE : Color.GRAY);
            // drawText's y is the baseline: with a 45 px text size the step is 81 px, so the line
            // two below the current one sits 162 px under the centre.
            canvas.drawText(lines.get(i), x, y + (i - mCurrentLine) * lineHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && hasLrc() && onPlayClickListener != null) {
            // The inverse of onDraw's layout: a tap 100 px below the centre with an 81 px step
            // rounds 1.23 to 1, the line after the current one.
            int line = mCurrentLine + Math.round((event.getY() - getHeight() / 2f) / lineHeight());
            // The highlight moves only when the listener reports that playback went to that time.
            if (line >= 0 && line < lines.size() && onPlayClickListener.onPlayClick(times.get(line))) {
                mCurrentLine = line;
                invalidate();
            }
            return true;
        }
        // Claiming ACTION_DOWN is what makes the view receive the later ACTION_UP.
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
