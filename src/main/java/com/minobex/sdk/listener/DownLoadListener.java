/*
 * onDownloadProgress reports current out of total; onSuccess adds the book id and its category
 * type to the code and message.
 */
package com.minobex.sdk.listener;

/** A book resource download: start, progress, pause, unzip and result (code 1001 already present, 1002 downloaded). */
public interface DownLoadListener {
    void onDownloadStart();

    void onDownloadProgress(int current, int total);

    void onPause();

    void onUnzipStart();

    void onUnzipProgress();

    void onSuccess(String code, String msg, String bookId, int cateType);

    void onFailure(String code, String msg);
}
