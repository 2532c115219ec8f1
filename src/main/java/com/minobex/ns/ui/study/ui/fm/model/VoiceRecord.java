/*
 * Holds one stored speaking result for a lesson sentence: where it belongs (book, unit, study
 * type, title) and its score.
 */
package com.minobex.ns.ui.study.ui.fm.model;

import java.io.Serializable;

/** A lesson sentence's speaking record: its book, unit and study type, and the score (-1: none yet). */
public class VoiceRecord implements Serializable {
    private Long id;
    private String bookId;
    private String unitName;
    private String type;
    private String title;
    private String uuid;
    /**
     * A new record starts at 0, not -1, so a caller must set -1 itself to mean that there is no
     * score yet.
     */
    private int score;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getUnitName() { return unitName; }
    public void setUnitName(String unitName) { this.unitName = unitName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
}
