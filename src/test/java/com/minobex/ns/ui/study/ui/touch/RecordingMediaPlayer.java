/*
 * Robolectric shadow of MediaPlayer that records, in call order, the file name of every start and
 * the speed of every setPlaybackParams call in two static lists, while the superclass simulates
 * playback. The lists are shared by all instances, so tests must clear them; setDataSource must
 * run before start, which reads its path.
 */
package com.minobex.ns.ui.study.ui.touch;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test shadow: every file a player starts, and every speed it is given. */
@Implements(MediaPlayer.class)
public class RecordingMediaPlayer extends ShadowMediaPlayer {
    static final List<String> STARTED = new CopyOnWriteArrayList<>();
    static final List<Float> SPEEDS = new CopyOnWriteArrayList<>();

    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) throws java.io.IOException {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        STARTED.add(path.substring(path.lastIndexOf('/') + 1));
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        SPEEDS.add(params.getSpeed());
    }
}
