/*
 * Holds one playable FM track. AudioPlayer.init builds it from a ResLrcAudio, with type 0 and the
 * lyrics text already read. The fields are plain values with no checks.
 */
package com.minobex.ns.ui.study.ui.fm.model;

import java.io.Serializable;

/**
 * A track the FM player plays: its audio file, title, artist, length, cover and lyrics. Type 0
 * is a track of the book's audio pack (its lyrics in lrcText); another type reads its lyrics
 * from the lyrics folder.
 */
public class Music implements Serializable {
    /**
     * Decides where the lyrics come from: 0 means lrcText already holds them.
     */
    private int type;
    private String title;
    private String artist;
    private String path;
    private long duration;
    private String coverPath;
    /**
     * Null when the track's lyrics file was missing or unreadable when the list was loaded.
     */
    private String lrcText;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getCoverPath() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }
    public String getLrcText() { return lrcText; }
    public void setLrcText(String lrcText) { this.lrcText = lrcText; }
}
