/* Stand-in for the PRDownloader library (com.downloader, not served): a small working replacement with only the members the SDK calls. */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
