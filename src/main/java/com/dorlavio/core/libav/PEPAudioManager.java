package com.dorlavio.core.libav;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one audio file (a local path or a URL) with the platform's MediaPlayer. The reader's
 * audio bar (AudioPlayerView) drives it with play, pause, seekTo, release and getDuration; the
 * listener reports the playing state and, while playing, the position twice a second.
 */
public class PEPAudioManager {

    public interface OnAudioListener {
        void onPlayStateChanged(boolean playing);

        void onProgress(long position, long duration);
    }

    private static final long PROGRESS_INTERVAL = 500;

    public MediaPlayer player;
    private OnAudioListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) return;
            if (listener != null) listener.onProgress(player.getCurrentPosition(), getDuration());
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public PEPAudioManager(String path) throws IOException {
        player = new MediaPlayer();
        player.setDataSource(path);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                if (listener != null) {
                    listener.onProgress(getDuration(), getDuration());
                    listener.onPlayStateChanged(false);
                }
            }
        });
        player.prepare();
    }

    public void setOnAudioListener(OnAudioListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (player == null || player.isPlaying()) return;
        player.start();
        if (listener != null) listener.onPlayStateChanged(true);
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        if (player == null || !player.isPlaying()) return;
        player.pause();
        handler.removeCallbacks(progress);
        if (listener != null) listener.onPlayStateChanged(false);
    }

    public void seekTo(int millis) {
        if (player != null) player.seekTo(millis);
    }

    /** The length in milliseconds; 0 once released. */
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
