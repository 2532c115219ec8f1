/*
 * Extends the JiaoZi standard player for lessons. Progress ticks go first to the base class and
 * then to one optional listener, unless audioLoader is set; callers toggle audioLoader around a
 * sentence's own audio. Resume restarts playback only from the paused state. The static sensor
 * hook passes accelerometer events to a new auto-fullscreen listener each time.
 */
package com.minobex.ns.ui.study.ui.animation.player;

import android.content.Context;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * The lesson player: JiaoZi's standard player that also reports its progress to a listener (the
 * sentence highlight follows it), resumes from pause and hides its start button on request.
 */
public class MinobexPlayer extends JzvdStd {
    private MinobexPlayerListener minobexPlayerListener;
    /** True while a sentence's own audio plays instead of the video; progress is then not passed on. */
    private boolean audioLoader;

    public MinobexPlayer(Context context) {
        super(context);
    }

    public MinobexPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinobexPlayerListener(MinobexPlayerListener listener) {
        minobexPlayerListener = listener;
    }

    public void setAudioLoader(boolean audioLoader) {
        this.audioLoader = audioLoader;
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // The base call runs first, so the player's own progress display updates whether or not
        // the listener is told.
        super.onProgress(progress, position, duration);
        if (minobexPlayerListener != null && !audioLoader) {
            minobexPlayerListener.onProgress(progress, position, duration);
        }
    }

    /** Plays on from a pause. */
    public void Resume() {
        // In any state other than paused, the call does nothing.
        if (currentState == CURRENT_STATE_PAUSE) {
            JZMediaManager.start();
            onStatePlaying();
        }
    }

    public void hideStartImage() {
        startButton.setVisibility(View.INVISIBLE);
    }

    /** The accelerometer's reading, for turning to full screen as JiaoZi's own listener does. */
    public static void onSensorMyChanged(SensorEvent event) {
        // A new listener is built for each event, so it keeps nothing from one reading to the
        // next.
        new Jzvd.JZAutoFullscreenListener().onSensorChanged(event);
    }

    public interface MinobexPlayerListener {
        void onProgress(int percent, long current, long total);
    }
}
