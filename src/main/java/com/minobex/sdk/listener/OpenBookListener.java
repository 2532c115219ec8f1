/*
 * onSuccess reports which book opened and which ActionTypeEnum kind of screen it was.
 */
package com.minobex.sdk.listener;

import com.minobex.sdk.model.ActionTypeEnum;

/** The result of opening a book's screen. */
public interface OpenBookListener {
    void onSuccess(String bookId, ActionTypeEnum actionType);

    void onFailure(String code, String msg);
}
