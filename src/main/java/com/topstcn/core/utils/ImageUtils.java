/*
 * Two unrelated static helpers: decoding bytes into a bitmap, and a blocking download into a file
 * followed by a callback.
 */
package com.topstcn.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The maker's core library: image helpers.
 */
public class ImageUtils {

    /** Decodes image bytes; null for null or empty bytes. */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b == null || b.length == 0) return null;
        // Also returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Fetches the image at url into the file at path (an existing file is kept unless replace),
     * then calls back; runs on the caller's thread, so callers call it off the main thread.
     */
    public static void saveImage(Context context, String url, String path, boolean replace, SaveImageCallback callback) throws IOException {
        File file = new File(path);
        // An existing file is reused without checking its contents.
        if (replace || !file.exists()) {
            // Creates any missing folders; the path must have a parent folder.
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 or 0.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                conn.disconnect();
            }
        }
        // Runs whether the file was downloaded or kept; an IOException on the way skips it and
        // reaches the caller instead.
        if (callback != null) callback.callback();
    }
}
