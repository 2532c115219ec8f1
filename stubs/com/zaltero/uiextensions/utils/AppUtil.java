/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. Conversions between Android and PDF-space points and rectangles (the Android rectangle keeps PDF's top above bottom).
 */
package com.zaltero.uiextensions.utils;

import com.zaltero.sdk.common.fxcrt.PointF;
import com.zaltero.sdk.common.fxcrt.RectF;

public final class AppUtil {
    private AppUtil() {
    }

    public static android.graphics.RectF toRectF(RectF rect) {
        return new android.graphics.RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
    }

    public static RectF toFxRectF(android.graphics.RectF rect) {
        return new RectF(rect.left, rect.bottom, rect.right, rect.top);
    }

    public static android.graphics.PointF toPointF(PointF point) {
        return new android.graphics.PointF(point.getX(), point.getY());
    }

    public static PointF toFxPointF(android.graphics.PointF point) {
        return new PointF(point.x, point.y);
    }
}
