/*
 * Holds one shared AudioLoader and the path of the audio it plays, both reached through
 * getInstance, which creates the manager lazily under a lock. getAudioLoader builds the loader on
 * first use. stopPlay stops it only if it exists. destroy stops and releases it and clears the
 * reference, so the next getAudioLoader call builds a fresh one.
 */
package com.minobex.ns.ui.study;

import com.minobex.ns.ui.study.core.widget.anchor.view.AudioLoader;

/**
 * 点读情境对话 AudioLoader  单例管理
 */
public class DianduTouchAudioLoaderPlayBarManager {
    private AudioLoader audioLoader;
    private String audioPath;


    /**
     * Set once by getInstance and never cleared in this class, so the same manager lives for the
     * rest of the process.
     */
    private static DianduTouchAudioLoaderPlayBarManager dianduTouchAudioLoaderPlayBarManager;


    public DianduTouchAudioLoaderPlayBarManager() {
        if(audioLoader!=null){
            audioLoader=new AudioLoader();
        }
    }

    /**
     * 获取单例
     */
    static synchronized public DianduTouchAudioLoaderPlayBarManager getInstance() {
        if (dianduTouchAudioLoaderPlayBarManager == null) {
            dianduTouchAudioLoaderPlayBarManager = new DianduTouchAudioLoaderPlayBarManager();
        }
        return dianduTouchAudioLoaderPlayBarManager;
    }





    public void stopPlay(){
        if(audioLoader!=null){
            audioLoader.stop();
        }
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public AudioLoader getAudioLoader() {
        if(audioLoader==null){
            audioLoader=new AudioLoader();
        }
        return audioLoader;
    }

    public void setAudioLoader(AudioLoader audioLoader) {
        this.audioLoader = audioLoader;
    }

    public void destroy() {
        if (audioLoader != null) {
            audioLoader.stopAndRelease();
            audioLoader = null;
        }
    }

}
