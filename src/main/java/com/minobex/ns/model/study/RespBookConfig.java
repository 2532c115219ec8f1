/*
 * The book's config as parsed from its JSON; NsData.initBookInfoTable turns its packages into
 * book_info rows, and dealPageParams turns its page list into the pager's pages, matching each
 * page to a package by pageStartNo.
 */
package com.minobex.ns.model.study;

import java.io.Serializable;
import java.util.List;

/**
 * A book's config (config.nse): name, page size, the number of cover pages before page 0 of the catalog, its pages in
 * order (point-reading books), its module packages (mresobjs) and
 * its audio pack (audioresobj).
 */
public class RespBookConfig implements Serializable {
    private String result;
    private String bookname;
    private int width;
    private int height;
    private int coverpages;
    /**
     * Page numbers as strings; dealPageParams gives an entry that does not parse as an int the
     * first package's pageStartNo.
     */
    private List<String> pages;
    /**
     * When null or empty, initBookInfoTable uses audioresobj as the modules instead.
     */
    private List<ResObj> mresobjs;
    /**
     * Only its first entry's path is read, as the fmUrl put on every row.
     */
    private List<ResObj> audioresobj;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getBookname() { return bookname; }
    public void setBookname(String bookname) { this.bookname = bookname; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getCoverpages() { return coverpages; }
    public void setCoverpages(int coverpages) { this.coverpages = coverpages; }
    public List<String> getPages() { return pages; }
    public void setPages(List<String> pages) { this.pages = pages; }
    public List<ResObj> getMresobjs() { return mresobjs; }
    public void setMresobjs(List<ResObj> mresobjs) { this.mresobjs = mresobjs; }
    public List<ResObj> getAudioresobj() { return audioresobj; }
    public void setAudioresobj(List<ResObj> audioresobj) { this.audioresobj = audioresobj; }

    /**
     * One package: its module name, URL (.../<bookId>/<zipTag>.zip), position, first page, and
     * update (above 0 when the package changed since it was published first).
     */
    public static class ResObj implements Serializable {
        private String name;
        /**
         * Its last segment without ".zip" is the zipTag and the segment before that is the book
         * id: ".../b7/u2.zip" gives zipTag "u2" and book id "b7".
         */
        private String path;
        private int pos;
        /**
         * With packages listed in rising order of this value, a page goes to the package with the
         * largest start not above its number: with starts 1 and 20, page 19 falls to the first
         * package and page 20 to the second.
         */
        private int pageStartNo;
        /**
         * NsData keeps it under "bookId_zipTag" for getBookResVerFlag; it is 0 when the config
         * omits it.
         */
        private int update;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
        public int getPos() { return pos; }
        public void setPos(int pos) { this.pos = pos; }
        public int getPageStartNo() { return pageStartNo; }
        public void setPageStartNo(int pageStartNo) { this.pageStartNo = pageStartNo; }
        public int getUpdate() { return update; }
        public void setUpdate(int update) { this.update = update; }
    }
}
