package com.briderel.app;

import com.uzuz.util.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a book's package on its own thread, resuming a partial file, and reports to the BookInf. */
public class Thread_BookDownload {
	private final BookInf m_BookInf;
	private Thread m_thread;
	private volatile boolean m_bStop;

	public Thread_BookDownload(BookInf bookinf) {
		m_BookInf = bookinf;
	}

	/** False when no download could be started (no address, or one is still running). */
	public synchronized boolean startDownload(String url, String path, long downloadedSize, long totalSize) {
		if (url == null || path == null || (m_thread != null && m_thread.isAlive())) {
			return false;
		}
		m_bStop = false;
		m_thread = new Thread(() -> download(url, path, downloadedSize, totalSize));
		m_thread.start();
		return true;
	}

	/** Stops a running download and waits for it to end (it reports onDownloadPause). */
	public void stopDownload() throws InterruptedException {
		Thread thread;
		synchronized (this) {
			thread = m_thread;
			m_bStop = true;
		}
		if (thread != null && thread != Thread.currentThread()) {
			thread.join();
		}
	}

	private void download(String url, String path, long downloadedSize, long totalSize) {
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			long offset = downloadedSize > 0 && file.length() == downloadedSize ? downloadedSize : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				offset = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				Log2.e(Log2.tag, "book download " + url + ": HTTP " + code);
				m_BookInf.onDownloadFail();
				return;
			}
			long length = conn.getContentLengthLong();
			m_BookInf.onDownloadStart(length < 0 ? totalSize : offset + length);
			long done = offset;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					if (m_bStop) {
						m_BookInf.onDownloadPause();
						return;
					}
					out.write(buf, 0, n);
					done += n;
					m_BookInf.onDownloadProgress(done);
				}
			}
			m_BookInf.onDownloadSuccess(url, path);
		} catch (Exception e) {
			Log2.e(Log2.tag, "book download " + url + ": " + e);
			m_BookInf.onDownloadFail();
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
