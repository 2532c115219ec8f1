/*
 * Stand-in for the closed PDF SDK: a line annotation with its two points, end styles and intent
 * ("LineArrow", "LineDimension" or none).
 */
package com.zaltero.sdk.pdf.annots;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltero.sdk.common.fxcrt.PointF;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFPage;

public class Line extends Annot {
    private PointF startPoint = new PointF(0, 0);
    private PointF endPoint = new PointF(0, 0);
    private int startStyle;
    private int endStyle;
    private String intent = "";

    public Line(PDFPage page, RectF rect) {
        super(page, e_Line, rect);
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointF point) {
        startPoint = point;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointF point) {
        endPoint = point;
    }

    public int getLineStartStyle() {
        return startStyle;
    }

    public void setLineStartStyle(int style) {
        startStyle = style;
    }

    public int getLineEndStyle() {
        return endStyle;
    }

    public void setLineEndStyle(int style) {
        endStyle = style;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent == null ? "" : intent;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawLine(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), paint);
    }
}
