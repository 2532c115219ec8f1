/* Stand-in for the PRDownloader library (com.downloader, not served): a small working replacement with only the members the SDK calls. */
package com.downloader;

/** Why a download failed: an HTTP status the server gave, or the I/O fault that stopped it. */
public class Error {
    private final boolean serverError;
    private final int responseCode;
    private final Throwable connectionException;

    public Error(boolean serverError, int responseCode, Throwable connectionException) {
        this.serverError = serverError;
        this.responseCode = responseCode;
        this.connectionException = connectionException;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionException != null;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}
