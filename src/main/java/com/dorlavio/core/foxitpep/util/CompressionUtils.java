/*
 * Reads a picture in two passes: first only its size, then its pixels at a power-of-two sample
 * size chosen from that size.
 */
package com.dorlavio.core.foxitpep.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Pictures read at a size fit for a resource. */
public class CompressionUtils {
    /** The longer side a picture is brought down to (in powers of two) when it is read. */
    public static int maxSide = 1280;

    /** The picture behind the uri, sampled down so its longer side is at most maxSide; null if it is no picture. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        // The first pass fills only outWidth and outHeight and allocates no pixels. The uri is
        // then opened a second time, because the first stream has already been read and cannot be
        // rewound.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Zero or negative bounds mean the decoder did not recognise the data. In that case null
        // is returned without a second read.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000x3000 picture gives 4000/2 = 2000, which is still over 1280, then 4000/4
        // = 1000. The sample is 4, so the result is about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
