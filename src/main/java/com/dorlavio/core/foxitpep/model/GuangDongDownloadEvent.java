/*
 * Carries only the book id, which the constructor sets and which stays public afterwards.
 */
package com.dorlavio.core.foxitpep.model;

/** EventBus: a whole-book download started from the detail screen (the GuangDong edition). */
public class GuangDongDownloadEvent {
    public String bookId;

    public GuangDongDownloadEvent(String bookId) {
        this.bookId = bookId;
    }
}
