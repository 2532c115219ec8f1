/*
 * Maps each download state to the int stored in the row; NsData.deleteBookCache writes NONE's code
 * 0 back.
 */
package com.minobex.ns.model.study;

/**
 * The download state of a book module row (BookInfo.state).
 */
public enum BookModuleStateEnum {
    NONE(0), DOWNLOADING(1), PAUSE(2), DOWNLOADED(3), UNZIPPED(4);

    private final int code;

    BookModuleStateEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
