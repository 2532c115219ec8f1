/*
 * A callback pair; onFailure carries the error code and message, both as strings.
 */
package com.minobex.sdk.listener;

/** The result of saving a book's config before a download. */
public interface AddBookListener {
    void onSuccess();

    void onFailure(String code, String msg);
}
