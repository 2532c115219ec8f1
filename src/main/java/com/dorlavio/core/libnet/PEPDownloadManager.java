/*
 * Builds a download request for url into dirPath/fileName and returns it unstarted; nothing is
 * fetched until the caller starts it.
 */
package com.dorlavio.core.libnet;

import com.downloader.request.DownloadRequest;

/**
 * Single-file downloads (tool packages, annotation files): builds the request that fetches url
 * into dirPath/fileName; the caller adds its listeners and starts it.
 */
public class PEPDownloadManager {

    public static DownloadRequest downLoad(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
