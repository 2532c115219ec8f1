/*
 * Stand-in for the ijkplayer media engine (the native ijkplayer is not to be had): JiaoZi's
 * engine interface played through android.media.MediaPlayer, which the host (and Robolectric)
 * has.
 */
package com.minobex.ns.ui.study.ui.animation.player;

import cn.jzvd.JZMediaSystem;

public class JZMediaIjkplayer extends JZMediaSystem {

    /**
     * Before the video is prepared there is no player to seek yet: the player seeks to its
     * seekToInAdvance once prepared.
     */
    @Override
    public void seekTo(long time) {
        // While mediaPlayer is still null, the call is dropped instead of reaching the base
        // seekTo, which works on that player.
        if (mediaPlayer != null) {
            super.seekTo(time);
        }
    }
}
