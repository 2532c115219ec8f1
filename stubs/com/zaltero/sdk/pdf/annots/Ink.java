/*
 * Stand-in for the closed PDF SDK: an ink annotation, its strokes held as one path.
 */
package com.zaltero.sdk.pdf.annots;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Path;
import com.zaltero.sdk.common.fxcrt.PointF;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFPage;

public class Ink extends Annot {
    private Path inkList = new Path();

    public Ink(PDFPage page, RectF rect) {
        super(page, e_Ink, rect);
    }

    public Path getInkList() throws PDFException {
        return inkList;
    }

    public void setInkList(Path path) throws PDFException {
        inkList = path == null ? new Path() : path;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        try {
            android.graphics.Path path = new android.graphics.Path();
            for (int i = 0; i < inkList.getPointCount(); i++) {
                PointF p = inkList.getPoint(i);
                if (inkList.getPointType(i) == Path.e_TypeMoveTo) path.moveTo(p.getX(), p.getY());
                else path.lineTo(p.getX(), p.getY());
            }
            canvas.drawPath(path, paint);
        } catch (PDFException ignored) {
        }
    }
}
