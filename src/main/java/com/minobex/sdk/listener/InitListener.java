/*
 * The user id arrives as a string; failures carry a string code and message.
 */
package com.minobex.sdk.listener;

/** The SDK's init result: the signed-in user's uuid, or a code and message. */
public interface InitListener {
    void onSuccess(String userId);

    void onFailure(String code, String msg);
}
