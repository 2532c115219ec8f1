/*
 * Plain bean of three strings with a no-argument constructor and one that sets all three fields;
 * process and studyType are kept as text and never parsed here.
 */
package com.minobex.ns.model.memory;

/**
 * One stored learning position: the book, where the user got to, and the study type's code.
 */
public class UserStudyProcess {
    private String bookId;
    private String process;
    private String studyType;

    /**
     * Leaves every field null until the setters run.
     */
    public UserStudyProcess() {
    }

    public UserStudyProcess(String bookId, String process, String studyType) {
        this.bookId = bookId;
        this.process = process;
        this.studyType = studyType;
    }

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getProcess() { return process; }
    public void setProcess(String process) { this.process = process; }
    public String getStudyType() { return studyType; }
    public void setStudyType(String studyType) { this.studyType = studyType; }
}
