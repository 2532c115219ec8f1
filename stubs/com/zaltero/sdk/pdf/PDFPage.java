/*
 * Stand-in for the closed PDF SDK: one page, its size in points and its annotations (in memory).
 */
package com.zaltero.sdk.pdf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.sdk.pdf.annots.Line;

import java.util.ArrayList;

public class PDFPage {
    private final PDFDoc doc;
    private final int index;
    private final float width;
    private final float height;
    private final boolean hasContents;
    private boolean parsed;
    private final ArrayList<Annot> annots = new ArrayList<>();

    PDFPage(PDFDoc doc, int index, float width, float height, boolean hasContents) {
        this.doc = doc;
        this.index = index;
        this.width = width;
        this.height = height;
        this.hasContents = hasContents;
    }

    public int getIndex() {
        return index;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** A page with no content stream. */
    public boolean isEmpty() {
        return !hasContents;
    }

    public boolean isParsed() {
        return parsed;
    }

    /** pause is the SDK's pause callback; the stand-in never pauses. */
    public Progressive startParse(int flags, Object pause, boolean reparse) {
        return new Progressive(() -> parsed = true);
    }

    /** Maps the page into the rectangle (x, y, width, height) of a device, y downwards. */
    public Matrix2D getDisplayMatrix(int x, int y, int w, int h, int rotate) {
        // The rotate argument is ignored, so every page is mapped unrotated; the SDK's display
        // matrix also turns the page by that rotation.
        return new Matrix2D(w / width, 0, 0, -h / height, x, y + h);
    }

    public int getAnnotCount() throws PDFException {
        return annots.size();
    }

    public Annot getAnnot(int i) throws PDFException {
        if (i < 0 || i >= annots.size()) throw new PDFException(PDFException.e_ErrParam, "no annotation " + i);
        return annots.get(i);
    }

    public Annot addAnnot(int type, RectF rect) throws PDFException {
        Annot annot = type == Annot.e_Ink ? new Ink(this, rect)
                : type == Annot.e_Line ? new Line(this, rect) : new Annot(this, type, rect);
        annots.add(annot);
        return annot;
    }

    public boolean removeAnnot(Annot annot) throws PDFException {
        return annots.remove(annot);
    }

    /** Draws the ink and line annotations onto a canvas set up in PDF space. */
    public void drawAnnots(Canvas canvas, float lineWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(Color.BLACK);
        for (Annot annot : new ArrayList<>(annots)) {
            annot.draw(canvas, paint);
        }
    }
}
