/*
 * onSuccess receives the already parsed RespMyBookList; failures arrive as a string code and
 * message.
 */
package com.minobex.sdk.listener;

import com.minobex.ns.model.study.RespMyBookList;

/** The user's books with their pay state, or a code and message. */
public interface RefreshBookListener {
    void onSuccess(RespMyBookList myBooks);

    void onFailure(String code, String msg);
}
