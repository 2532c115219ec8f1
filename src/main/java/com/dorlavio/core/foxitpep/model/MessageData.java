/*
 * The short constructor leaves totalSize at 0 and throwable null. A handler can therefore tell a
 * plain progress tick from a report that also carries a size or an error.
 */
package com.dorlavio.core.foxitpep.model;

/** One progress report of a download or unzip step, handed to a download manager's handler. */
public class MessageData {
    public String bookId;
    public int progress;
    public String speedStr;
    public long totalSize;
    public Throwable throwable;

    public MessageData(String bookId, int progress, String speedStr) {
        this.bookId = bookId;
        this.progress = progress;
        this.speedStr = speedStr;
    }

    public MessageData(String bookId, int progress, String speedStr, long totalSize, Throwable throwable) {
        // Delegates to the short constructor so the first three fields are set in one place.
        this(bookId, progress, speedStr);
        this.totalSize = totalSize;
        this.throwable = throwable;
    }
}
