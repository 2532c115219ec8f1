/*
 * Turns a track's cover into a round bitmap for the player. loadRound decodes the track's cover
 * file, falls back to the default cover drawable, then paints the image through a circular mask.
 * The single shared instance needs init before the first fallback, because the default cover is
 * read from the stored context's resources.
 */
package com.minobex.ns.ui.study.ui.fm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.minobex.ns.ui.study.ui.fm.model.Music;
import com.minobex.sdkns.R;

/** The round album cover of a track: its cover file, or the default cover. */
public class CoverLoader {
    private static final CoverLoader INSTANCE = new CoverLoader();
    private Context context;

    public static CoverLoader get() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Bitmap loadRound(Music music) {
        // A null track, a null path or a file that fails to decode all lead to the default cover.
        Bitmap src = music == null || music.getCoverPath() == null ? null : BitmapFactory.decodeFile(music.getCoverPath());
        if (src == null) {
            src = BitmapFactory.decodeResource(context.getResources(), R.drawable.fm_default_cover);
        }
        // The caller gets null only when the default resource also fails to decode.
        if (src == null) return null;
        // The square's side is the shorter edge. The shader paints the source from its top-left
        // corner, so a 300×200 cover gives a 200×200 result showing its left 200 pixels.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Everything outside the circle stays transparent in the ARGB_8888 bitmap.
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }
}
