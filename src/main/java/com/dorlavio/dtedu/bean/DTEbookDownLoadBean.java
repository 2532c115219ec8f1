package com.dorlavio.dtedu.bean;

/**
 * A downloaded book's record (DTDbUtil): its id and its state (DTConstantsUtil.DOWNLOADING,
 * DOWNLOAD_PAUSE, DOWNLOAD_SUCCESS, ...).
 */
public class DTEbookDownLoadBean {
    public String ebook_id;
    public int status;

    public DTEbookDownLoadBean() {
    }

    public DTEbookDownLoadBean(String ebook_id, int status) {
        this.ebook_id = ebook_id;
        this.status = status;
    }
}
