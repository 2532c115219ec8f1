/* Stand-in for the PRDownloader library (com.downloader, not served): a small working replacement with only the members the SDK calls. */
package com.downloader.request;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One file download: fetched over HTTP on a worker thread into dirPath/fileName (through a
 * ".temp" file renamed at the end), with progress and the end reported to the listeners.
 */
public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger IDS = new AtomicInteger();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener onProgressListener;

    public DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /**
     * PRDownloader returns an id derived from the URL, folder and file name, so the same file
     * always gets the same id; this stub returns a running counter instead.
     */
    public int start(final OnDownloadListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Error error = download();
                if (listener == null) {
                    return;
                }
                // This stub calls the listeners on the worker thread; PRDownloader posts progress,
                // completion and errors to the main thread.
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
        return IDS.incrementAndGet();
    }

    private Error download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                return new Error(true, code, null);
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            File temp = new File(dir, fileName + ".temp");
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (onProgressListener != null) {
                        onProgressListener.onProgress(new Progress(done, total));
                    }
                }
            }
            File target = new File(dir, fileName);
            target.delete();
            if (!temp.renameTo(target)) {
                return new Error(false, code, new java.io.IOException("cannot rename " + temp));
            }
            return null;
        } catch (Exception e) {
            return new Error(false, 0, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
