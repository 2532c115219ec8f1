/*
 * Receives AudioPlayer's events. onPublish arrives about every 300 ms while playing and after each
 * seek.
 */
package com.minobex.ns.ui.study.ui.fm.service;

import com.minobex.ns.ui.study.ui.fm.model.Music;

/** What the FM player tells its screens. */
public interface OnPlayerEventListener {
    /** Another track is now the current one. */
    void onChange(Music music);

    void onPlayerStart();

    void onPlayerPause();

    /** The track ended; music is the one that would play next. False stops the player there. */
    boolean onPlayerCompleted(Music music);

    /** The play position in milliseconds. */
    void onPublish(int progress);

    /**
     * The buffered share of the source, from 0 to 100, as MediaPlayer reports it.
     */
    void onBufferingUpdate(int percent);
}
