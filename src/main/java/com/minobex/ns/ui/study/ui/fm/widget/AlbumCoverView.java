/*
 * Shows a track's cover and turns it with one endless animator. start begins or resumes the
 * turning, and pause stops it where it is, so the cover picks up again from the same angle.
 */
package com.minobex.ns.ui.study.ui.fm.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/** The track's round cover, turning while the track plays. */
public class AlbumCoverView extends ImageView {
    private final ObjectAnimator rotation;

    public AlbumCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One full turn every 20 seconds at constant speed, repeating forever.
        rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotation.setDuration(20000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
    }

    /** The needle's first position: on the record when the player already plays. */
    public void initNeedle(boolean isPlaying) {
        // Starts the turning only when the player is already playing; otherwise the view keeps its
        // current angle.
        if (isPlaying) start();
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void start() {
        // The first call starts from 0 degrees, and later calls resume a paused animator. A
        // running animator is left alone.
        if (!rotation.isStarted()) {
            rotation.start();
        } else if (rotation.isPaused()) {
            rotation.resume();
        }
    }

    public void pause() {
        // Pausing keeps the angle, so a later start resumes from it instead of beginning again at
        // 0.
        if (rotation.isRunning()) rotation.pause();
    }
}
