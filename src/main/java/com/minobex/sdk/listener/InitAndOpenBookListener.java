/*
 * onSuccess gives a message and the user id; onFailure a code and message.
 */
package com.minobex.sdk.listener;

/** The third-party manager's result for init and open calls. */
public interface InitAndOpenBookListener {
    void onSuccess(String msg, String userId);

    void onFailure(String code, String msg);
}
