/*
 * Pairs the book's new version numbers with the changed resources. The resources are typed as the
 * database's Resource entity.
 */
package com.dorlavio.core.foxitpep.model;

import com.dorlavio.core.foxitpep.db.model.Resource;

import java.util.List;

/** textbook/tbrenew.json: a book's current versions and the resource files changed since. */
public class BookUpdateModel {
    public int _APP_RESULT_OPT_CODE;
    public TbMapBean tb_map;
    public List<Resource> res_list;

    public static class TbMapBean {
        public int tb_version;
        public int res_version;
        public String ex_rely;
    }
}
