/*
 * One serializable catalog entry; NsData filters and groups lists of them, treating viewMode 6 as
 * a lesson and every other value as a unit heading.
 */
package com.minobex.ns.model.study;

import java.io.Serializable;

/**
 * A catalog entry (catalog.nse): the unit's title and first page (pNumber), and for lessons their
 * video, subtitle (ct2, srt) files. viewMode tells a unit's heading (1) from a lesson (6); pindex
 * is the unit's index in the unfiltered catalog.
 */
public class RespBookCatalog implements Serializable {
    private String title;
    /**
     * The key buildBookCatalog sorts entries by, ascending.
     */
    private int pNumber;
    private String video;
    private String ct2;
    private String srt;
    /**
     * NsData compares it only against 6, so a value other than 1 or 6 also counts as a heading.
     */
    private int viewMode;
    private int pindex;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getPNumber() { return pNumber; }
    public void setPNumber(int pNumber) { this.pNumber = pNumber; }
    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }
    public String getCt2() { return ct2; }
    public void setCt2(String ct2) { this.ct2 = ct2; }
    public String getSrt() { return srt; }
    public void setSrt(String srt) { this.srt = srt; }
    public int getViewMode() { return viewMode; }
    public void setViewMode(int viewMode) { this.viewMode = viewMode; }
    public int getPindex() { return pindex; }
    public void setPindex(int pindex) { this.pindex = pindex; }
}
