/* Stand-in for the PRDownloader library (com.downloader, not served): a small working replacement with only the members the SDK calls. */
package com.downloader;

/** Why a download failed: the HTTP status the server gave (0 when an I/O fault stopped it). */
public class Error {
    private final int responseCode;

    /**
     * Only the status is kept; the other two arguments are dropped.
     */
    public Error(boolean serverError, int responseCode, Throwable connectionException) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
