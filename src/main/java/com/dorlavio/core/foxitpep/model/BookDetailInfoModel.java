/*
 * Exposes the detail reply through getters only. With no setters and no value-taking constructor,
 * the private fields can be filled only by reflection, and the rest of the app can read them but
 * not change them. data stays null when the reply has none, so getData() needs a null check before
 * any detail is read.
 */
package com.dorlavio.core.foxitpep.model;

/** textbook/detail.json: what the detail screen shows of a book. */
public class BookDetailInfoModel {
    private int _APP_RESULT_OPT_CODE;
    private DetailBean data;

    public int get_APP_RESULT_OPT_CODE() {
        return _APP_RESULT_OPT_CODE;
    }

    public DetailBean getData() {
        return data;
    }

    public static class DetailBean {
        private String id;
        private String name;
        private String content;
        private String edition;
        private String publish_time;
        /**
         * Keeps publish_time and pub_time as two separate strings. Nothing here picks between them
         * or parses either one.
         */
        private String pub_time;
        private String publisher;
        private String series;
        /**
         * The sizes are longs, so values past Integer.MAX_VALUE do not overflow. They can be
         * passed straight to FileUtil.getFileSize(long) for display.
         */
        private long book_size;
        private long res_size;
        private String res_count;
        private int down_times;
        private String folio;
        private String isbn;
        /** 0 hidden, 1 download, 2 activation needed. */
        private int show;
        /**
         * urls may be null. Each of its four paths can also be null on its own.
         */
        private UrlsBean urls;

        /**
         * Each getter returns the stored value or reference directly. No default replaces a
         * missing value, so absent strings come back as null and absent numbers as 0.
         */
        public String getId() { return id; }
        public String getName() { return name; }
        public String getContent() { return content; }
        public String getEdition() { return edition; }
        public String getPublish_time() { return publish_time; }
        public String getPub_time() { return pub_time; }
        public String getPublisher() { return publisher; }
        public String getSeries() { return series; }
        public long getBook_size() { return book_size; }
        public long getRes_size() { return res_size; }
        public String getRes_count() { return res_count; }
        public int getDown_times() { return down_times; }
        public String getFolio() { return folio; }
        public String getIsbn() { return isbn; }
        public int getShow() { return show; }
        public UrlsBean getUrls() { return urls; }

        /** The cover and three inside pages, as paths on the image server. */
        public static class UrlsBean {
            private String head;
            private String body1;
            private String body2;
            private String body3;

            public String getHead() { return head; }
            public String getBody1() { return body1; }
            public String getBody2() { return body2; }
            public String getBody3() { return body3; }
        }
    }
}
