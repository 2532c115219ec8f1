/*
 * Wraps one MediaPlayer that is reset and reused for each play call, so starting a new file ends
 * the current one. The speed is read from the stored setting on each start and on
 * changeAudioSpeed. After stopAndRelease the field is null, and the next play creates a fresh
 * player through getMediaPlayer.
 */
package com.minobex.ns.ui.study.core.widget.anchor.view;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.minobex.ns.AppContext;
import com.topstcn.core.utils.TLog;

/**
 * Plays one audio file at a time on its own MediaPlayer, at the reading speed chosen in the
 * settings (KEY_DEFAULT_SPEED: 0 slow, 1 normal, 2 fast).
 */
public class AudioLoader {
    /**
     * Indexed by the speed setting. Levels outside 0..2 are clamped, so a stored 5 plays at 1.25.
     */
    private static final float[] SPEEDS = {0.75f, 1.0f, 1.25f};
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    public void play(String path) {
        play(path, null);
    }

    /** Plays the file from its start; the listener hears when it has played to its end. */
    public void play(String path, MediaPlayer.OnCompletionListener listener) {
        MediaPlayer player = getMediaPlayer();
        try {
            // reset returns the player to idle from any state, so a new data source can be set.
            player.reset();
            player.setDataSource(path);
            player.setOnCompletionListener(listener);
            // prepare is synchronous, so the call blocks until the file is ready. A failure at any
            // step is logged and nothing plays.
            player.prepare();
            // The speed is set before start, so playback begins at the chosen rate.
            applySpeed(player);
            player.start();
        } catch (Exception e) {
            TLog.e("AudioLoader", "play " + path + ": " + e.getMessage());
        }
    }

    /** The chosen speed, applied to the playing audio. */
    public void changeAudioSpeed() {
        // Only a playing player is changed; a paused or stopped one gets the speed on its next
        // play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            applySpeed(mediaPlayer);
        }
    }

    /** The speed the settings choose. */
    public static float getSpeed() {
        int level;
        try {
            // If the app context or the stored value cannot be read, level 1 (normal speed) is
            // used.
            level = AppContext.getInstance().get("KEY_DEFAULT_SPEED", 1);
        } catch (Exception e) {
            level = 1;
        }
        return SPEEDS[Math.max(0, Math.min(SPEEDS.length - 1, level))];
    }

    private void applySpeed(MediaPlayer player) {
        // PlaybackParams exist only from Android 6.0 (API 23); on older devices audio always plays
        // at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(getSpeed()));
            } catch (Exception e) {
                TLog.e("AudioLoader", "speed: " + e.getMessage());
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                // isPlaying and stop throw IllegalStateException in some player states; that
                // exception is logged here instead of propagating.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                TLog.e("AudioLoader", "stop: " + e.getMessage());
            }
        }
    }

    public void stopAndRelease() {
        stop();
        if (mediaPlayer != null) {
            // A released player cannot be reused, so the field is cleared and getMediaPlayer makes
            // a new one next time.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
