package app.pdf.support;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.utils.AppUtil;

public class AnnotPlacement {
    /**
     * Builds "pub_cloud/30/<subCode>/<subCode>.json"; for example "abc" gives
     * "pub_cloud/30/abc/abc.json".
     */
    public static String getPubCloudJsonPath(String subCode) {
        return "pub_cloud/" + "30" + "/" + subCode + "/" + subCode + ".json";
    }

    // Walks around the rect in 30pt steps until a point not covered by another annotation is found;
    // each further ring moves 30pt farther out.
    public static PointF findFreePoint(RectF centerRect, PDFPage page, RectF pageRect, int radius) {
        // Each ring is 30pt wider than the last: radius 0 gives r = 0 and radius 2 gives r = 60.
        float r = ((float) radius) * 30.0f;
        // A ring farther out than the page is long or wide lies wholly off the page, where every
        // point counts as occupied: with no free point left, the search's first spot is used.
        if (r > Math.max(pageRect.width(), Math.abs(pageRect.height()))) {
            return new PointF(centerRect.centerX(), centerRect.bottom - 20.0f);
        }
        // The search starts below the rect's bottom edge, 20pt plus r away, at its horizontal
        // center.
        PointF point = new PointF(centerRect.centerX(), (centerRect.bottom - 20.0f) - r);
        if (!isPointOccupied(point, page, pageRect)) {
            return point;
        }
        // point is changed in place, so each leg continues from where the previous one stopped.
        // The legs go right, then up, then left, then down, then right again back to the center x.
        for (float x = point.x + 30.0f; x < (centerRect.right + 40.0f) + r; x += 30.0f) {
            point.set(x, point.y);
            if (!isPointOccupied(point, page, pageRect)) {
                return point;
            }
        }
        for (float y = point.y + 30.0f; y <= (centerRect.top + 40.0f) + r; y += 30.0f) {
            point.set(point.x, y);
            if (!isPointOccupied(point, page, pageRect)) {
                return point;
            }
        }
        for (float x = point.x - 30.0f; x > centerRect.left - (r + 40.0f); x -= 30.0f) {
            point.set(x, point.y);
            if (!isPointOccupied(point, page, pageRect)) {
                return point;
            }
        }
        for (float y = point.y - 30.0f; y > centerRect.bottom - (r + 40.0f); y -= 30.0f) {
            point.set(point.x, y);
            if (!isPointOccupied(point, page, pageRect)) {
                return point;
            }
        }
        for (float x = point.x + 30.0f; x < centerRect.centerX(); x += 30.0f) {
            point.set(x, point.y);
            if (!isPointOccupied(point, page, pageRect)) {
                return point;
            }
        }
        // No free point on this ring: the next, wider ring is tried.
        return findFreePoint(centerRect, page, pageRect, radius + 1);
    }

    /**
     * A point within 10pt of the page edge counts as occupied. A page with no annotations reports
     * every point as free, before the edge check runs.
     */
    public static boolean isPointOccupied(PointF pointF, PDFPage pdfPage, RectF pageRect) {
        try {
            int annotCount = pdfPage.getAnnotCount();
            if (annotCount <= 0) {
                return false;
            }
            if (pointF.x > pageRect.right - 10.0f || pointF.x < pageRect.left + 10.0f || pointF.y > pageRect.top - 10.0f || pointF.y < pageRect.bottom + 10.0f) {
                return true;
            }
            for (int i = 0; i < annotCount; i++) {
                Annot pdfAnnot = pdfPage.getAnnot(i);
                int type = pdfAnnot.getType();
                // Line, ink and highlight annotations never block a point.
                if (Annot.e_Line != type && Annot.e_Ink != type && Annot.e_Highlight != type) {
                    RectF rectF = AppUtil.toRectF(pdfAnnot.getRect());
                    // Each annotation rect is widened by 10pt on every side. The checks assume top
                    // is greater than bottom.
                    float top = rectF.top + 10.0f;
                    float bottom = rectF.bottom - 10.0f;
                    float left = rectF.left - 10.0f;
                    float right = rectF.right + 10.0f;
                    if (left <= pointF.x && right >= pointF.x && top >= pointF.y && bottom <= pointF.y) {
                        return true;
                    }
                }
            }
            return false;
        } catch (PDFException e) {
            // If the SDK throws, the point is treated as free.
            e.printStackTrace();
            return false;
        }
    }
}
