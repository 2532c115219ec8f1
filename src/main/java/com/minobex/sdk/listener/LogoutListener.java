/*
 * onSuccess carries no data; onFailure gives a string code and message.
 */
package com.minobex.sdk.listener;

/** The logout result. */
public interface LogoutListener {
    void onSuccess();

    void onFailure(String code, String msg);
}
