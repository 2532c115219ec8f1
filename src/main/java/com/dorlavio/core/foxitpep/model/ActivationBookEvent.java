/*
 * Built once with a book id and a type string. Both fields stay public and can still be changed
 * after construction.
 */
package com.dorlavio.core.foxitpep.model;

/** EventBus: a book is to be activated by the host's own screen (the HeiBei edition). */
public class ActivationBookEvent {
    public String bookId;
    public String type;

    public ActivationBookEvent(String bookId, String type) {
        this.bookId = bookId;
        this.type = type;
    }
}
