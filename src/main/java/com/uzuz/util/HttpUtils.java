/*
 * Downloads a URL to a file over HttpURLConnection, optionally reporting the total length and the
 * running byte count as Handler messages. Only a 200 answer is written to disk; any other status
 * is passed back as the result. An exception deletes the partial file and returns -1. The
 * connection is always disconnected in finally, including after an early return.
 */
package com.uzuz.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP downloads that report their progress to a Handler. */
public class HttpUtils {
	/** Progress messages: arg1 is MSG_SIZE (arg2 = length) at the start, then MSG_PROGRESS (arg2 = bytes so far). */
	public static final int MSG_PROGRESS = 99999;
	public static final int MSG_SIZE = 99998;

	/** Where a download sends its progress; the handler may be null. */
	public class download_msg {
		public Handler handler;

		void send(int what, long value) {
			if (handler == null) return;
			Message msg = handler.obtainMessage();
			msg.arg1 = what;
			msg.arg2 = (int) value;
			handler.sendMessage(msg);
		}
	}

	/**
	 * GETs url into localfile. Returns 0 on success, the HTTP status for an answer other than
	 * 200, or -1 when the transfer failed; a failed download leaves no file behind.
	 */
	public static int doGet_Ex2(String url, String localfile, download_msg msg) {
		File file = new File(localfile);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Sends the request. It allows 15 s to connect and 30 s per read; a timeout throws,
			// which leads to the -1 path.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			// getContentLengthLong gives -1 when the server sends no length.
			if (msg != null) msg.send(MSG_SIZE, conn.getContentLengthLong());
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();
			long done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Sends one progress message per chunk, so a 20 KB body read in full 8 KB
					// chunks reports 8192, 16384 and then 20480.
					if (msg != null) msg.send(MSG_PROGRESS, done);
				}
			}
			return 0;
		} catch (Exception e) {
			Log2.e(Log2.tag, "download " + url + ": " + e);
			file.delete();
			return -1;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
