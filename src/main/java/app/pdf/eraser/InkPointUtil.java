/*
 * Point helpers for ink strokes. They clamp a point to a page view, split an SDK Path into
 * per-stroke point lists, and deep-copy those lists.
 */
package app.pdf.eraser;

import android.graphics.PointF;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.common.Path;
import com.zaltero.uiextensions.utils.AppUtil;

import java.util.ArrayList;

public class InkPointUtil {
    /**
     * Changes the point in place. Example: on a 600×800 page view, (-5, 900) becomes (0, 800).
     */
    public static void clampToPage(PDFViewCtrl pdfViewCtrl, int pageIndex, PointF pointF) {
        pointF.x = Math.max(0.0f, pointF.x);
        pointF.y = Math.max(0.0f, pointF.y);
        pointF.x = Math.min((float) pdfViewCtrl.getPageViewWidth(pageIndex), pointF.x);
        pointF.y = Math.min((float) pdfViewCtrl.getPageViewHeight(pageIndex), pointF.y);
    }

    // Splits the path into strokes; point type 1 starts a new stroke.
    public static ArrayList<ArrayList<PointF>> pathToPoints(Path path) {
        if (path == null) {
            return null;
        }
        ArrayList<ArrayList<PointF>> strokes = new ArrayList<>();
        try {
            int pointCount = path.getPointCount();
            ArrayList<PointF> stroke = null;
            int i = 0;
            while (i < pointCount) {
                if (path.getPointType(i) == 1) {
                    stroke = new ArrayList<>();
                }
                stroke.add(AppUtil.toPointF(path.getPoint(i)));
                // A stroke is stored once its last point is reached: either the next point starts
                // a new stroke or the path ends. Types 1, other, other, 1, other give two strokes
                // of three and two points.
                if (i == pointCount - 1 || (i + 1 < pointCount && path.getPointType(i + 1) == 1)) {
                    strokes.add(stroke);
                }
                i++;
            }
            return strokes;
        } catch (PDFException e) {
            // Strokes completed before the failure are still returned; an empty path yields an
            // empty list.
            e.printStackTrace();
            return strokes;
        }
    }

    /**
     * Returns new lists holding new PointF objects, so changing the copy never changes the source;
     * a null source gives null.
     */
    public static ArrayList<ArrayList<PointF>> copyPoints(ArrayList<ArrayList<PointF>> source) {
        if (source == null) {
            return null;
        }
        ArrayList<ArrayList<PointF>> copy = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            ArrayList<PointF> stroke = source.get(i);
            ArrayList<PointF> strokeCopy = new ArrayList<>();
            for (int j = 0; j < stroke.size(); j++) {
                strokeCopy.add(new PointF(stroke.get(j).x, stroke.get(j).y));
            }
            copy.add(strokeCopy);
        }
        return copy;
    }
}
