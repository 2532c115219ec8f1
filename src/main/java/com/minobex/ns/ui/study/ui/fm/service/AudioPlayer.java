/*
 * Drives FM audio as a process-wide singleton around one MediaPlayer. init loads the book's tracks
 * as Music and creates the player once. play resets the player, sets the source and prepares
 * asynchronously, and the prepared callback starts playback only if the state is still preparing.
 * The state goes from idle to preparing to playing, switches between playing and pause, and
 * returns to idle on stop. The current index lives in Preferences, not in a field, so it persists
 * and every navigation call reads it fresh. While playing, a main-thread loop reports the position
 * every 300 ms.
 */
package com.minobex.ns.ui.study.ui.fm.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.minobex.ns.service.NsData;
import com.minobex.ns.ui.study.ui.fm.model.Music;
import com.minobex.ns.ui.study.ui.fm.model.ResLrcAudio;
import com.minobex.ns.ui.study.ui.fm.model.enums.PlayModeEnum;
import com.minobex.ns.ui.study.ui.fm.model.enums.PlaySpeedEnum;
import com.minobex.ns.ui.study.ui.fm.storage.preference.Preferences;
import com.topstcn.core.utils.TLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The FM player: the book's play list (from its unpacked audio pack), one MediaPlayer, the
 * position in the list (saved in Preferences), mode and speed; tells its listeners what happens.
 */
public class AudioPlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long TIME_UPDATE = 300L;

    /**
     * Created by get on first use and never released, so the list and the player outlive any one
     * screen.
     */
    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Music> musicList = new ArrayList<>();
    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    /**
     * Tracked here rather than asked of MediaPlayer. Each method checks it before calling the
     * player; for example, pause works only from playing.
     */
    private int state = STATE_IDLE;
    /**
     * Stored as a PlaySpeedEnum level and applied on every start, so a speed chosen while paused
     * takes effect on resume.
     */
    private int speed = PlaySpeedEnum.NORMAL.value();

    public static synchronized AudioPlayer get() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Takes the book's play list; the player itself is made once. */
    public void init(Context context, String bookId) {
        Preferences.init(context);
        // Replaces the list on each call. The saved index is kept, so it may now point past the
        // end, and getPlayPosition then resets it to 0.
        musicList.clear();
        for (ResLrcAudio audio : NsData.getPlaySourceList(context, bookId)) {
            Music music = new Music();
            music.setType(0);
            music.setTitle(audio.getTitle());
            music.setArtist(audio.getArtist());
            music.setPath(audio.getAudioPath());
            music.setDuration(audio.getDuration());
            music.setLrcText(read(audio.getLrcPath()));
            musicList.add(music);
        }
        // Callbacks are attached only with the first player. A later init keeps the same player
        // and callbacks and does not stop current playback.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(mp -> {
                // A stop during preparation sets the state to idle, so the late prepared callback
                // is ignored.
                if (isPreparing()) startPlayer();
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onBufferingUpdate(percent);
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                Music next = getPlayNextMusic();
                boolean go = true;
                // Every listener is asked, even after one says false, and any false blocks the
                // advance. Looping over a copy lets a listener remove itself during the call.
                for (OnPlayerEventListener l : new ArrayList<>(listeners)) go &= l.onPlayerCompleted(next);
                if (go) next();
            });
        }
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    /** Plays the track at that place of the list (wrapping round at both ends). */
    public void play(int position) {
        if (musicList.isEmpty() || mediaPlayer == null) return;
        // Valid for positions from minus the size upward. With 5 tracks, -1 gives 4 and 5 gives 0.
        position = (position + musicList.size()) % musicList.size();
        // Saved before loading, so the index moves even if this track then fails.
        Preferences.savePlayPosition(position);
        Music music = musicList.get(position);
        try {
            // reset is needed because MediaPlayer accepts setDataSource only in its idle state.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.getPath());
            state = STATE_PREPARING;
            mediaPlayer.prepareAsync();
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onChange(music);
        } catch (Exception e) {
            // On failure the state goes to idle and no listener is told, while the saved index
            // still points at this track.
            TLog.e("AudioPlayer", "cannot play " + music.getPath() + ": " + e.getMessage());
            state = STATE_IDLE;
        }
    }

    public void playPause() {
        // One button with four cases: cancel a pending prepare, pause, resume, or start the saved
        // track from idle.
        if (isPreparing()) {
            stopPlayer();
        } else if (isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            play(getPlayPosition());
        }
    }

    private void startPlayer() {
        if (!isPreparing() && !isPausing()) return;
        mediaPlayer.start();
        state = STATE_PLAYING;
        applySpeed();
        // Removed before posting, so at most one publish loop runs.
        handler.removeCallbacks(publish);
        handler.post(publish);
        for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPlayerStart();
    }

    public void pausePlayer() {
        if (!isPlaying()) return;
        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(publish);
        for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPlayerPause();
    }

    public void stopPlayer() {
        if (isIdle()) return;
        // If the player was playing, this stops the publish loop and tells listeners before the
        // reset.
        pausePlayer();
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    /** After a track ends: the same one again in single mode, else the next. */
    public void next() {
        // Used on completion, where single mode repeats the saved index. nextClick and prevClick
        // ignore the mode, so the buttons always move.
        play(PlayModeEnum.valueOf(Preferences.getPlayMode()) == PlayModeEnum.SINGLE ? getPlayPosition() : getPlayPosition() + 1);
    }

    public void nextClick() {
        play(getPlayPosition() + 1);
    }

    public void prev() {
        play(PlayModeEnum.valueOf(Preferences.getPlayMode()) == PlayModeEnum.SINGLE ? getPlayPosition() : getPlayPosition() - 1);
    }

    public void prevClick() {
        play(getPlayPosition() - 1);
    }

    public void seekTo(int msec) {
        // Seeking needs a prepared track; in idle or preparing the request is dropped. Listeners
        // get the target at once, not when the seek ends.
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(msec);
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPublish(msec);
        }
    }

    /** The speed (a PlaySpeedEnum value) from now on. */
    public void changeAudioSpeed(int speed) {
        this.speed = speed;
        if (isPlaying()) applySpeed();
    }

    private void applySpeed() {
        // PlaybackParams exist only from API 23, so older systems always play at normal rate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(PlaySpeedEnum.valueOf(speed).speed()));
        }
    }

    public Music getPlayMusic() {
        return musicList.isEmpty() ? null : musicList.get(getPlayPosition());
    }

    public Music getPlayNextMusic() {
        // Matches next(): in single mode it returns the current track, as handed to
        // onPlayerCompleted.
        return PlayModeEnum.valueOf(Preferences.getPlayMode()) == PlayModeEnum.SINGLE ? getPlayMusic() : at(getPlayPosition() + 1);
    }

    public Music getPlayNextClickMusic() {
        return at(getPlayPosition() + 1);
    }

    public Music getPlayPreMusic() {
        return at(getPlayPosition() - 1);
    }

    private Music at(int position) {
        return musicList.isEmpty() ? null : musicList.get((position + musicList.size()) % musicList.size());
    }

    public int getPlayPosition() {
        int position = Preferences.getPlayPosition();
        // Repairs a stale saved index and saves the repair; for example, 7 becomes 0 once a book
        // with 5 tracks is loaded.
        if (position < 0 || position >= musicList.size()) {
            position = 0;
            Preferences.savePlayPosition(0);
        }
        return position;
    }

    public long getAudioPosition() {
        return isPlaying() || isPausing() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    private final Runnable publish = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own once the state is no longer playing.
            if (isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPublish(position);
                handler.postDelayed(this, TIME_UPDATE);
            }
        }
    };

    private static String read(String path) {
        try {
            // Any read error, such as a missing file, gives null rather than an exception.
            return path == null || !new File(path).isFile() ? null : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
