/*
 * onSuccess hands over raw JSON text, left for the caller to parse.
 */
package com.minobex.sdk.listener;

/** The learning history as JSON (UserLearning), or a code and message. */
public interface LearningHistoryListener {
    void onSuccess(String json);

    void onFailure(String code, String msg);
}
