/*
 * Holds the shelf's copy of a book as public fields. tbVersion, resVersion and exRely match the
 * values a CheckBook carries (tb_version, res_version, ex_rely) when asking whether a book has a
 * newer version.
 */
package com.dorlavio.core.foxitpep.model;

/** textbook/tById.json: what the shelf keeps of a book. */
public class BookDetailModel {
    public int _APP_RESULT_OPT_CODE;
    public TextbookBean textbook;

    public static class TextbookBean {
        public String id;
        public String name;
        public String subHeading;
        public String zxxkcName;
        public String fasciculeName;
        public String njName;
        public int nj;
        public int rkxd;
        public String ed;
        public String coverImage;
        public long bookSize;
        public long resSize;
        /**
         * Versions are ints that default to 0 when the reply omits them.
         */
        public int tbVersion;
        public int resVersion;
        public String exRely;
        public String publicationTime;
        public String sModifyTime;
    }
}
