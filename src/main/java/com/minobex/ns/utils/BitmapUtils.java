/*
 * Scales a bitmap to an exact pixel size with bilinear filtering, ignoring its aspect ratio.
 */
package com.minobex.ns.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /** The bitmap scaled to newWidth × newHeight pixels. */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }
}
