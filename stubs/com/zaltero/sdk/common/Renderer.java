/*
 * Stand-in for the closed PDF SDK, which is a renderer and is not rebuilt: it draws a plain page,
 * a white sheet with its ink and line annotations, onto the bitmap.
 */
package com.zaltero.sdk.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.pdf.PDFPage;

public class Renderer {
    private final Bitmap bitmap;

    public Renderer(Bitmap bitmap, boolean rgbOrder) {
        // The rgbOrder argument is dropped, so drawing always uses the bitmap's own channel order,
        // while the SDK picks the byte order from it.
        this.bitmap = bitmap;
    }

    /** pause is the SDK's pause callback; the stand-in never pauses. */
    public Progressive startRender(final PDFPage page, final Matrix2D matrix, Object pause) {
        return new Progressive(() -> {
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            canvas.concat(matrix.toMatrix());
            canvas.drawColor(Color.WHITE);
            page.drawAnnots(canvas, 1f);
            canvas.restore();
            return true;
        });
    }
}
