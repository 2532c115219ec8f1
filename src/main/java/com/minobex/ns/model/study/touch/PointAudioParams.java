/*
 * Bundles three references fixed at construction so the reading code gets a page, its module row
 * and its config together; the fields are final, but the objects they point to can still change.
 */
package com.minobex.ns.model.study.touch;

import com.minobex.ns.model.study.RespBookPageConfig;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;

/**
 * What the continuous and repeat reading needs of a loaded page: the page, its module row and its
 * config (with the sort data merged in).
 */
public class PointAudioParams {
    private final PageParams pageParams;
    private final BookInfo bookInfo;
    private final RespBookPageConfig respBookPageConfig;

    /**
     * Stores the arguments without checks, so any of them may be null.
     */
    public PointAudioParams(PageParams pageParams, BookInfo bookInfo, RespBookPageConfig respBookPageConfig) {
        this.pageParams = pageParams;
        this.bookInfo = bookInfo;
        this.respBookPageConfig = respBookPageConfig;
    }

    public PageParams getPageParams() { return pageParams; }
    public BookInfo getBookInfo() { return bookInfo; }
    public RespBookPageConfig getRespBookPageConfig() { return respBookPageConfig; }
}
