package com.topstcn.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The maker's core library: image helpers.
 */
public class ImageUtils {

    /** Decodes image bytes; null for null or empty bytes. */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b == null || b.length == 0) return null;
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
