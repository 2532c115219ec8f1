/* Stand-in for the PRDownloader library (com.downloader, not served): a small working replacement with only the members the SDK calls. */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
