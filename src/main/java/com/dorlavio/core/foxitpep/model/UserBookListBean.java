/*
 * Reuses TextBookModel's list entry type, so a user's books carry the same fields as a centre
 * page.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/** textbook/usersBooks.json: the books the user has taken. */
public class UserBookListBean {
    public int _APP_RESULT_OPT_CODE;
    public List<TextBookModel.DataBean.ListBean> list;
}
