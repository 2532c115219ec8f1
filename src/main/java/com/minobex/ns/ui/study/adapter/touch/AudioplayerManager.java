/*
 * Keeps one shared, softly held list of audio loaders so that a page can stop and release every
 * loader whose media player is not playing. Loaders go in one at a time through addAudioLoader2,
 * and clearAudioloader empties the list. instance() creates the shared object on its first call,
 * but the public constructor still allows separate managers with their own lists.
 */
package com.minobex.ns.ui.study.adapter.touch;

import com.minobex.ns.ui.study.core.widget.anchor.view.AudioLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存页面里用到的audioloader，停止和释放未在播放的播放器
 */
public class AudioplayerManager {

    /**
     * The list is held softly, so the collector may clear it under memory pressure. After that
     * get() returns null, pauses() and clearAudioloader() do nothing and addAudioLoader2 drops new
     * loaders.
     */
    private SoftReference<List<AudioLoader>> audioloaders = new SoftReference<>(new ArrayList<AudioLoader>());
    private static AudioplayerManager audioplayerManager;

    public AudioplayerManager() {
    }

    public static AudioplayerManager instance() {
        if (audioplayerManager == null) {
            audioplayerManager = new AudioplayerManager();
        }
        return audioplayerManager;
    }

    /**
     * The cast to ArrayList holds because only ArrayList instances are ever stored in the
     * reference. Null entries and loaders whose player is playing are left alone. Released loaders
     * stay in the list until clearAudioloader runs.
     */
    public void pauses() {
        ArrayList<AudioLoader> audioLoaders = (ArrayList<AudioLoader>) audioloaders.get();
        if (audioLoaders == null || audioLoaders == null || audioLoaders.size() == 0) {
            return;
        }
        //停止并释放未在播放的音频
        for (int i = 0; i < audioLoaders.size(); i++) {
            AudioLoader temp = audioLoaders.get(i);
            if (temp == null || temp.getMediaPlayer().isPlaying()) {
                continue;
            }
            audioLoaders.get(i).stopAndRelease();
        }
    }

    public void clearAudioloader() {
        List<AudioLoader> list = audioloaders != null ? audioloaders.get() : null;
        if (list != null) {
            list.clear();
        }
    }


    /**
     * The method is synchronized, so adds do not interleave with each other, but pauses and
     * clearAudioloader do not take the lock.
     */
    public synchronized void addAudioLoader2(AudioLoader audioLoader) {
        if(audioloaders == null){
            audioloaders = new SoftReference<>(new ArrayList<AudioLoader>());
        }
        ArrayList<AudioLoader> arrayList =(ArrayList<AudioLoader>)audioloaders.get();
        if (arrayList == null) {
            return;
        }
        arrayList.add(audioLoader);
    }

}
