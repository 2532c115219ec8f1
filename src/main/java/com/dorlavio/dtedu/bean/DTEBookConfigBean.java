package com.dorlavio.dtedu.bean;

/**
 * One config file of a book (DTDbUtil.queryEbookConfig): the book's id and the file's url.
 */
public class DTEBookConfigBean {
    public String ebook_id;
    public String url;

    public DTEBookConfigBean() {
    }

    public DTEBookConfigBean(String ebook_id, String url) {
        this.ebook_id = ebook_id;
        this.url = url;
    }
}
