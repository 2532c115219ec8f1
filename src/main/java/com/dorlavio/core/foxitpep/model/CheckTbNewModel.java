/*
 * Each tb_list entry pairs a book id with renew. renew defaults to false when the reply leaves it
 * out.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/** textbook/check_tbrenew.json: which of the given books have a newer version. */
public class CheckTbNewModel {
    public int _APP_RESULT_OPT_CODE;
    public List<TbListBean> tb_list;

    public static class TbListBean {
        public String tb_id;
        public boolean renew;
    }
}
