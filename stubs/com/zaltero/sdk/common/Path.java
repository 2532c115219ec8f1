/*
 * Stand-in for the closed PDF SDK: a path of points; a moveTo point (type 1) starts a figure, a
 * lineTo point has type 2.
 */
package com.zaltero.sdk.common;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.fxcrt.PointF;

import java.util.ArrayList;

public class Path {
    public static final int e_TypeMoveTo = 1;
    public static final int e_TypeLineTo = 2;

    private final ArrayList<PointF> points = new ArrayList<>();
    private final ArrayList<Integer> types = new ArrayList<>();

    public boolean moveTo(PointF point) {
        points.add(new PointF(point.getX(), point.getY()));
        types.add(e_TypeMoveTo);
        return true;
    }

    public boolean lineTo(PointF point) {
        points.add(new PointF(point.getX(), point.getY()));
        types.add(e_TypeLineTo);
        return true;
    }

    public int getPointCount() throws PDFException {
        return points.size();
    }

    public PointF getPoint(int index) throws PDFException {
        check(index);
        return points.get(index);
    }

    public int getPointType(int index) throws PDFException {
        check(index);
        return types.get(index);
    }

    private void check(int index) throws PDFException {
        if (index < 0 || index >= points.size()) {
            throw new PDFException(PDFException.e_ErrParam, "point index " + index + " out of range");
        }
    }
}
