/*
 * onSuccess takes no arguments; onFailure reports a string code and a message.
 */
package com.minobex.sdk.listener;

/** The result of deleting a book's downloaded resources. */
public interface DeleteBookListener {
    void onSuccess();

    void onFailure(String code, String msg);
}
