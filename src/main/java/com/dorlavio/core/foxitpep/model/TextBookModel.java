/*
 * Nests a page reply three levels deep. data holds total and the list; each ListBean holds a
 * book's id, name and cover; its DetailBean holds what the centre shows about that book.
 * UserBookListBean reuses ListBean for the user's own books.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/** textbook/query.json: a page of the textbook centre. */
public class TextBookModel {
    public int _APP_RESULT_OPT_CODE;
    public DataBean data;

    public static class DataBean {
        public int total;
        public List<ListBean> list;

        public static class ListBean {
            public String id;
            public String name;
            public String cover_img_url;
            public DetailBean detail;

            public static class DetailBean {
                /** 0 hidden, 1 download, 2 activation needed. */
                public int show;
                /**
                 * download is a separate flag beside show, and nothing here ties the two together.
                 */
                public boolean download;
                public String edition;
                public String fascicule_name;
                public int nj;
                public String nj_name;
                public int rkxd;
                public String zxxkc_name;
                public String pub_time;
                public long book_size;
                public long res_size;
            }
        }
    }
}
