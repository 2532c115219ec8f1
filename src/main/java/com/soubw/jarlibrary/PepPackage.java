/*
 * Both public calls share request and differ only in path and in which callback method gets the
 * text. The callback can tell a server answer from a failure only by its content: status codes
 * other than 200 arrive prefixed with "HTTP " and the code, exceptions as their toString.
 */
package com.soubw.jarlibrary;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the textbook publisher's reader service: checks a user's rights to a book and asks
 * for the book's packages. Each call runs on its own thread and hands the answer's text (or the
 * error's) to the callback on the main thread.
 */
public class PepPackage {
	/** Setting: when set, requests go to this server instead of the host the caller names. */
	public static String hostRedirect = null;

	private final PackageListCallback callback;
	private final String host;

	public PepPackage(PackageListCallback callback, String host) {
		this.callback = callback;
		this.host = host;
	}

	public void getCheckBookRight(String token, String source, String bookid) {
		request("/ebook/checkBookRight", token, source, bookid, true);
	}

	public void getBookZip(String token, String source, String bookid) {
		request("/ebook/getBookZip", token, source, bookid, false);
	}

	private void request(String path, String token, String source, String bookid, boolean rights) {
		// The redirect is read when the call is made, so changing it later does not affect a
		// request already started.
		String base = hostRedirect != null ? hostRedirect : host;
		new Thread(() -> {
			String text;
			try {
				// Each value is URL-encoded as UTF-8; a null token, source or bookid throws here
				// and reaches the callback as the exception's text.
				String url = base + path + "?access_token=" + URLEncoder.encode(token, "UTF-8")
						+ "&source=" + URLEncoder.encode(source, "UTF-8")
						+ "&bookid=" + URLEncoder.encode(bookid, "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				int code = conn.getResponseCode();
				// Status 400 and above carry their body on the error stream, which may be null,
				// leaving an empty body.
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (in != null) {
					try (InputStream body = in) {
						body.transferTo(out);
					}
				}
				// Only 200 passes the body unchanged: a 404 with body "x" becomes "HTTP 404 x",
				// and any other code, even 204, gets the same prefix.
				text = code == 200 ? out.toString("UTF-8") : "HTTP " + code + " " + out.toString("UTF-8");
				conn.disconnect();
			} catch (Exception e) {
				text = e.toString();
			}
			final String answer = text;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (rights) {
					callback.checkeBookRight(answer);
				} else {
					callback.getPackageList(answer);
				}
			});
		}).start();
	}
}
