/*
 * Carries one period's learning seconds, one long per kind, through plain getters and setters;
 * nothing here derives one value from another, so allTime is whatever was set and a field never
 * set reads 0.
 */
package com.minobex.ns.model.statistics;

/**
 * The learning totals of a period (seconds per kind) that getLearningHistory returns.
 */
public class UserLearning {
    /**
     * Totals are longs in seconds, and the class does no summing or checking, so inconsistent
     * values pass through as given.
     */
    private long allTime;
    private long audio;
    private long conversation;
    private long cr;
    private long recitation;
    private long selfRead;
    private long studyF;

    public long getAllTime() { return allTime; }
    public void setAllTime(long allTime) { this.allTime = allTime; }
    public long getAudio() { return audio; }
    public void setAudio(long audio) { this.audio = audio; }
    public long getConversation() { return conversation; }
    public void setConversation(long conversation) { this.conversation = conversation; }
    public long getCr() { return cr; }
    public void setCr(long cr) { this.cr = cr; }
    public long getRecitation() { return recitation; }
    public void setRecitation(long recitation) { this.recitation = recitation; }
    public long getSelfRead() { return selfRead; }
    public void setSelfRead(long selfRead) { this.selfRead = selfRead; }
    public long getStudyF() { return studyF; }
    public void setStudyF(long studyF) { this.studyF = studyF; }
}
