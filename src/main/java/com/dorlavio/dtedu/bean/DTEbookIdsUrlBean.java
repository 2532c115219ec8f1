package com.dorlavio.dtedu.bean;

/**
 * The url that one id of a book's JSON stands for (DTDbUtil.queryIdsUrlsByJsonId).
 */
public class DTEbookIdsUrlBean {
    public String ebook_id;
    public String json_id;
    public String url;

    public DTEbookIdsUrlBean() {
    }

    public DTEbookIdsUrlBean(String ebook_id, String json_id, String url) {
        this.ebook_id = ebook_id;
        this.json_id = json_id;
        this.url = url;
    }
}
