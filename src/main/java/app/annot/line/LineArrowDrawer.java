/*
 * Computes the geometry for straight-line annotations in page-view pixels. It builds the arrowhead
 * at the end of an arrow line, the heads at both ends of a distance line, and the draggable
 * endpoint handles placed just beyond each end. It also sizes the bounds and clamps points to the
 * page edges so these stay visible. The annotation type string selects "LineArrow",
 * "LineDimension" or a plain line, and the getters map that string to a name, title, key, tool
 * handler and end styles. Sizes are given in dp and turned into pixels once in the constructor.
 * createLinePath and getBoundsWithArrow write into the shared arrowHead and tickPoint fields, so
 * each call overwrites what the previous one left there.
 */
package app.annot.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.utils.AppAnnotUtil;
import com.zaltero.uiextensions.utils.AppDisplay;
import com.dorlavio.core.foxitpep.handler.line.LineModule;
import com.dorlavio.core.foxitpep.handler.line.LineToolHandler;

import java.util.ArrayList;

public class LineArrowDrawer {

    /**
     * Lengths below are in dp until the constructor scales them; arrowLength is how far each
     * handle sits beyond its line end, and hitTolerance is the half-width of a handle's touch
     * square.
     */
    public float arrowLength = 5;
    public float strokeWidth = 2;
    public float pointRadius = 5;
    public float hitTolerance = 20;
    public Paint paint = new Paint();
    /**
     * Output buffers reused by createLinePath and getBoundsWithArrow: arrowHead1/2 hold the wing
     * tips at the end point, tickPoint1/2 the wing tips at the start point of a distance line.
     * Their values hold only until the next such call.
     */
    public PointF arrowHead1 = new PointF();
    public PointF arrowHead2 = new PointF();
    public PointF tickPoint1 = new PointF();
    public PointF tickPoint2 = new PointF();
    public LineModule lineModule;

    public LineArrowDrawer(Context context, LineModule module) {
        lineModule = module;
        // Each field is multiplied in place, so from here on the values are pixels; e.g. with 3 px
        // per dp, hitTolerance becomes 60 px.
        float scale = AppDisplay.getInstance(context).dp2px(1);
        arrowLength *= scale;
        strokeWidth *= scale;
        pointRadius *= scale;
        hitTolerance *= scale;
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Only the two named types get a two-element list. Null or any other type returns null rather
     * than a plain-line default, unlike the getters below, so a caller that indexes the result
     * needs a null check.
     */
    public ArrayList<Integer> getEndStyles(String annotType) {
        if (annotType != null && annotType.equals("LineArrow") ) {
            ArrayList<Integer> endStylesArray = new ArrayList<Integer>();
            endStylesArray.add(0);
            endStylesArray.add(4);
            return endStylesArray;
        }
        else if (annotType != null && annotType.equals("LineDimension")) {
            ArrayList<Integer> endStylesArray = new ArrayList<Integer>();
            endStylesArray.add(4);
            endStylesArray.add(4);
            return endStylesArray;
        }
        return null;
    }

    /**
     * Like the three getters after it, null and any unrecognised type fall through to the
     * plain-line value.
     */
    public String getTypeName(String annotType) {
        if (annotType != null && annotType.equals("LineArrow") ) {
            return "Arrow";
        }
        else if (annotType != null && annotType.equals("LineDimension")) {
            return "Distance";
        }
        return "Line";
    }

    public LineToolHandler getToolHandler(String annotType) {
        if (annotType != null && annotType.equals("LineArrow") ) {
            return lineModule.mArrowToolHandler;
        }
        else if (annotType != null && annotType.equals("LineDimension")) {
            return lineModule.mDistanceToolHandler;
        }
        return lineModule.mLineToolHandler;

    }

    public String getToolTitle(String annotType) {
        if (annotType != null && annotType.equals("LineArrow") ) {
            return "Arrow Tool";
        }
        else if (annotType != null && "LineDimension".equals(annotType)) {
            return "Distance Tool";
        }
        return "Line Tool";
    }

    public String getTypeKey(String annotType) {
        if (annotType != null && annotType.equals("LineArrow") ) {
            return "ARROW";
        }
        else if (annotType != null && "LineDimension".equals(annotType)) {
            return "DISTANCE";
        }
        return "LINE";
    }

    /**
     * Steps back from endPoint toward startPoint by arrowLength pixels; e.g. (0,0)→(10,0) with
     * arrowLength 5 gives (5,0). A line shorter than arrowLength yields a point past startPoint.
     */
    public PointF getPointAlongLine(PointF startPoint, PointF endPoint) {
        PointF point = new PointF();
        float dx = endPoint.x - startPoint.x;
        float dy = endPoint.y - startPoint.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // As in computeArrowHeads, coinciding points take the +x direction.
        if (length < 0.0001f) {
            dx = 1;
            dy = 0;
            length = 1;
        }
        point.x = endPoint.x - arrowLength / length * dx;
        point.y = endPoint.y - arrowLength / length * dy;
        return point;
    }

    /**
     * width is the length of each head wing, not a stroke width. Every branch, including a null
     * type, returns a path.
     */
    public Path createLinePath(String annotType, PointF startPoint, PointF endPoint, float width) {
        if (annotType == null) {
            Path path = new Path();
            path.moveTo(startPoint.x, startPoint.y);
            path.lineTo(endPoint.x, endPoint.y);
            return path;
        }
        // Builds two subpaths: the shaft, then a V whose tip is endPoint. The moveTo keeps the
        // wing from joining the shaft's end.
        if (annotType.equals("LineArrow") ) {
            computeArrowHeads(startPoint, endPoint, width, arrowHead1, arrowHead2);
            Path path = new Path();
            path.moveTo(startPoint.x, startPoint.y);
            path.lineTo(endPoint.x, endPoint.y);
            path.moveTo(arrowHead1.x, arrowHead1.y);
            path.lineTo(endPoint.x, endPoint.y);
            path.lineTo(arrowHead2.x, arrowHead2.y);
            return path;
        }
        else if (annotType.equals("LineDimension")) {

            PointF point1 = arrowHead1;
            PointF point2 = arrowHead2;
            PointF point3 = tickPoint1;
            PointF point4 = tickPoint2;
            // Repeats computeArrowHeads, then mirrors the offsets through startPoint so both ends
            // get a V pointing outward. Trace for (0,0)→(10,0) with width 4: dirVector is (-4,0),
            // and rotating it ±30° gives (-3.46,∓2). The end wings land at (6.54,±2) and the start
            // wings at (3.46,±2).
            final double tickAngle = Math.PI / 6;
            PointF dirVector = new PointF(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
            double length = Math.sqrt(dirVector.x * dirVector.x + dirVector.y * dirVector.y);
            if (length < 0.0001f) {
                dirVector.x = 1;
                dirVector.y = 0;
            } else {
                dirVector.x = (float) (dirVector.x / length);
                dirVector.y = (float) (dirVector.y / length);
            }
            dirVector.x *= -width;
            dirVector.y *= -width;

            PointF tempPoint1 = rotatePoint(dirVector, tickAngle);
            point1.x = endPoint.x + tempPoint1.x;
            point1.y = endPoint.y + tempPoint1.y;
            point3.x = startPoint.x - tempPoint1.x;
            point3.y = startPoint.y - tempPoint1.y;

            PointF tempPoint2 = rotatePoint(dirVector, -tickAngle);
            point2.x = endPoint.x + tempPoint2.x;
            point2.y = endPoint.y + tempPoint2.y;
            point4.x = startPoint.x - tempPoint2.x;
            point4.y = startPoint.y - tempPoint2.y;

            Path path = new Path();
            path.moveTo(startPoint.x, startPoint.y);
            path.lineTo(endPoint.x, endPoint.y);
            path.moveTo(arrowHead1.x, arrowHead1.y);
            path.lineTo(endPoint.x, endPoint.y);
            path.lineTo(arrowHead2.x, arrowHead2.y);
            path.moveTo(tickPoint1.x, tickPoint1.y);
            path.lineTo(startPoint.x, startPoint.y);
            path.lineTo(tickPoint2.x, tickPoint2.y);
            return path;
        }

        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        return path;
    }

    /**
     * Covers the shaft and the end-point wings only; a distance line's start wings are not
     * included. The box then grows by width on every side; e.g. (0,0)→(10,0) with width 4 spans x
     * 0..10, y -2..2 and returns (-4,-6,14,6). Overwrites arrowHead1/2.
     */
    public RectF getBoundsWithArrow(PointF startPoint, PointF endPoint, float width) {
        RectF rect = new RectF();
        computeArrowHeads(startPoint, endPoint, width, arrowHead1, arrowHead2);
        rect.left = Math.min(Math.min(startPoint.x, endPoint.x), Math.min(arrowHead1.x, arrowHead2.x));
        rect.top = Math.min(Math.min(startPoint.y, endPoint.y), Math.min(arrowHead1.y, arrowHead2.y));
        rect.right = Math.max(Math.max(startPoint.x, endPoint.x), Math.max(arrowHead1.x, arrowHead2.x));
        rect.bottom = Math.max(Math.max(startPoint.y, endPoint.y), Math.max(arrowHead1.y, arrowHead2.y));

        rect.inset(-width, -width);
        return rect;
    }

    /**
     * Each wing is width long and lies 30° to either side of the reversed line direction; the
     * results are written into point1 and point2.
     */
    public void computeArrowHeads(PointF startPoint, PointF endPoint, float width, PointF point1, PointF point2) {
        final double angle = Math.PI / 6;
        PointF dirVector = new PointF(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        double length = Math.sqrt(dirVector.x * dirVector.x + dirVector.y * dirVector.y);
        // A zero-length line has no direction: dividing by zero would give NaN, so the +x fallback
        // still produces a visible head.
        if (length < 0.0001f) {
            dirVector.x = 1;
            dirVector.y = 0;
        } else {
            dirVector.x = (float) (dirVector.x / length);
            dirVector.y = (float) (dirVector.y / length);
        }
        // Reversing and scaling the unit vector makes each wing run back along the line from
        // endPoint and be exactly width long.
        dirVector.x *= -width;
        dirVector.y *= -width;


        PointF tempPoint1 = rotatePoint(dirVector, angle);
        point1.x = endPoint.x + tempPoint1.x;
        point1.y = endPoint.y + tempPoint1.y;

        PointF tempPoint2 = rotatePoint(dirVector, -angle);
        point2.x = endPoint.x + tempPoint2.x;
        point2.y = endPoint.y + tempPoint2.y;
    }

    /**
     * Standard 2D rotation by angle radians about the origin; returns a new point and leaves the
     * input unchanged.
     */
    public PointF rotatePoint(PointF point, double angle) {
        PointF newPoint = new PointF();
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        newPoint.x = (float) (point.x * cos - point.y * sin);
        newPoint.y = (float) (point.x * sin + point.y * cos);

        return newPoint;
    }

    /**
     * Places the two handles arrowLength beyond each end along the line and returns {startX,
     * startY, endX, endY}; e.g. (0,0)→(10,0) with arrowLength 5 gives {-5,0,15,0}.
     */
    public float[] getExtendedEndpoints(PointF startPoint, PointF endPoint) {

        PointF extendedStart = new PointF();
        PointF extendedEnd = new PointF();
        float dx = endPoint.x - startPoint.x;
        float dy = endPoint.y - startPoint.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // As in computeArrowHeads, coinciding points take the +x direction, so the handles stay
        // apart and can be hit.
        if (length < 0.0001f) {
            dx = 1;
            dy = 0;
            length = 1;
        }
        extendedStart.x = (startPoint.x - arrowLength / length * dx);
        extendedStart.y = (startPoint.y - arrowLength / length * dy);
        extendedEnd.x = (endPoint.x + arrowLength / length * dx);
        extendedEnd.y = (endPoint.y + arrowLength / length * dy);

        float[] points = new float[4];
        points[0] = extendedStart.x;
        points[1] = extendedStart.y;
        points[2] = extendedEnd.x;
        points[3] = extendedEnd.y;
        return points;
    }

    /**
     * Returns 0 for the start handle, 1 for the end handle and -1 for a miss. The start is tested
     * first, so it wins where the two squares overlap.
     */
    public int hitTestSegments(PointF startPoint, PointF endPoint, PointF point) {
        RectF rect = new RectF();
        float[] points = getExtendedEndpoints(startPoint, endPoint);
        for (int i = 0; i < points.length / 2; i++) {
            // Growing a zero-size rect at the handle by hitTolerance gives a square 2×hitTolerance
            // wide; e.g. handle (-5,0) with tolerance 20 accepts x -25..15 and y -20..20.
            rect.set(points[i * 2], points[i * 2 + 1], points[i * 2], points[i * 2 + 1]);
            rect.inset(-hitTolerance, -hitTolerance);
            if (rect.contains(point.x, point.y)) {
                return i;
            }
        }
        return -1;
    }


    public void drawEndpoints(Canvas canvas, PointF startPoint, PointF endPoint, int color, int opacity) {
        float[] points = getExtendedEndpoints(startPoint, endPoint);
        for (int i = 0; i < points.length; i += 2) {
            // Draws an opaque white fill first, then the coloured outline on top. setAlpha must
            // follow setColor, since setColor replaces the alpha too. The shared paint is left in
            // stroke style afterwards.
            paint.setColor(Color.WHITE);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(points[i], points[i + 1], pointRadius, paint);

            paint.setColor(color);
            paint.setAlpha(opacity);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(points[i], points[i + 1], pointRadius, paint);
        }
    }

    /**
     * How far a handle's drawing reaches past its centre; used to pad bounds and page clamping.
     */
    public final float getHitMargin() {
        return strokeWidth + pointRadius;
    }

    /**
     * Treats the rect's top-left and bottom-right as line ends, adds the handle offsets along that
     * diagonal, then pads by the hit margin. E.g. (0,0,30,40) with arrowLength 5 and margin 7: the
     * diagonal is 50 long, the handles land at (-3,-4) and (33,44), and the result is
     * (-10,-11,40,51).
     */
    public void inflateBounds(RectF rect) {
        PointF topLeft = new PointF(rect.left, rect.top);
        PointF botRight = new PointF(rect.right, rect.bottom);
        float[] points = getExtendedEndpoints(topLeft, botRight);
        rect.union(points[0], points[1], points[2], points[3]);
        rect.inset(-getHitMargin(), -getHitMargin());
    }

    /**
     * Moves point so it stays space pixels from every page-view edge, keeping the handle and half
     * the line width on the page. The max runs before the min, so on a page narrower than twice
     * space the far edge wins.
     */
    public void clampToPageView(PDFViewCtrl pdfViewCtrl, int pageIndex, PointF point, float width) {

        float space = getHitMargin() + AppAnnotUtil.getAnnotBBoxSpace() + width / 2;
        point.x = Math.max(space, point.x);
        point.y = Math.max(space, point.y);

        point.x = Math.min(pdfViewCtrl.getPageViewWidth(pageIndex) - space, point.x);
        point.y = Math.min(pdfViewCtrl.getPageViewHeight(pageIndex) - space, point.y);

    }
}
