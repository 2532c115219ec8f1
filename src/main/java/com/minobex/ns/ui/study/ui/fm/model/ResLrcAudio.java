/*
 * Carries one audio-pack track as listed for a book: the paths of its audio and lyrics files, plus
 * display data. AudioPlayer.init copies it into a Music, reading the lyrics file at that moment,
 * and the play list dialog shows its title.
 */
package com.minobex.ns.ui.study.ui.fm.model;

import java.io.Serializable;

/** One track of an FM book's audio pack: its audio file and lyrics file, as the play list keeps it. */
public class ResLrcAudio implements Serializable {
    private String bookId;
    /**
     * Kept as given; the player goes by list order, not by this number.
     */
    private int pos;
    private String title;
    private String artist;
    private String audioPath;
    private String lrcPath;
    private long duration;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public int getPos() { return pos; }
    public void setPos(int pos) { this.pos = pos; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getAudioPath() { return audioPath; }
    public void setAudioPath(String audioPath) { this.audioPath = audioPath; }
    public String getLrcPath() { return lrcPath; }
    public void setLrcPath(String lrcPath) { this.lrcPath = lrcPath; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
