/*
 * Read-only in the same way as BookDetailInfoModel: private fields with getters only. Both values
 * are 0 when absent.
 */
package com.dorlavio.core.foxitpep.model;

/** tbuser/save.json: whether the user may take the book (returnFlag 1). */
public class QueryBookInfoModel {
    private int _APP_RESULT_OPT_CODE;
    private int returnFlag;

    public int get_APP_RESULT_OPT_CODE() {
        return _APP_RESULT_OPT_CODE;
    }

    public int getReturnFlag() {
        return returnFlag;
    }
}
