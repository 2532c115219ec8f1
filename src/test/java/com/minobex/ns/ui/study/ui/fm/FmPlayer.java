/*
 * Robolectric shadow of MediaPlayer that appends each start, seek and speed change to the static
 * LOG as text, while the superclass keeps simulating playback. setDataSource must run before
 * start, because start reads the path it stored.
 */
package com.minobex.ns.ui.study.ui.fm;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the player gets: "start trackN.wav", "seek ms", "speed x". */
@Implements(MediaPlayer.class)
public class FmPlayer extends ShadowMediaPlayer {
    static final List<String> LOG = new CopyOnWriteArrayList<>();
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
        // Keeps only the text after the last slash, so a path ending in /track1.wav logs as "start
        // track1.wav"; a path with no slash is kept whole, since lastIndexOf gives -1 and
        // substring(0) follows.
        LOG.add("start " + path.substring(path.lastIndexOf('/') + 1));
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        LOG.add("seek " + msec);
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        LOG.add("speed " + params.getSpeed());
    }
}
