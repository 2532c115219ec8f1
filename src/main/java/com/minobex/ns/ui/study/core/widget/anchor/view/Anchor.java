/*
 * Holds one anchor's geometry and click data, and answers whether a base-coordinate point falls
 * inside it. Box anchors get their bounds directly. Polygon anchors keep their points and derive a
 * bounding box from them. contains tests that box first, then runs an even-odd ray-casting test
 * over the points.
 */
package com.minobex.ns.ui.study.core.widget.anchor.view;

import com.minobex.ns.model.study.RespBookPageConfig;
import com.minobex.ns.model.study.touch.PageParams;

import java.util.List;

/**
 * A tappable area of a page, in the page's base coordinates (the image at the height the page
 * fragment measured): a box (left/right/top/bottom) or a polygon (points). sequence is its index
 * among the page's anchors of the current tab.
 */
public class Anchor {
    public int id;
    public String type;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public int sequence;
    public boolean showBorder;
    public PageParams pageParams;
    public List<RespBookPageConfig.PointBean> points;

    public Anchor(int id, float left, float right, float top, float bottom, int sequence, boolean showBorder, PageParams pageParams) {
        this(null, id, left, right, top, bottom, sequence, showBorder, pageParams);
    }

    public Anchor(String type, int id, float left, float right, float top, float bottom, int sequence, boolean showBorder, PageParams pageParams) {
        this.type = type;
        this.id = id;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.sequence = sequence;
        this.showBorder = showBorder;
        this.pageParams = pageParams;
    }

    /** A polygon anchor; its box is the points' bounds. */
    public Anchor(String type, List<RespBookPageConfig.PointBean> points, int sequence, boolean showBorder, PageParams pageParams) {
        // The id is set to the sequence. The box starts inverted (left and top at the largest
        // float, right and bottom at the smallest) so the first point sets every bound. With no
        // points the box stays inverted, and contains then returns false for every point.
        this(type, sequence, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, sequence, showBorder, pageParams);
        this.points = points;
        for (RespBookPageConfig.PointBean p : points) {
            left = Math.min(left, p.getX());
            right = Math.max(right, p.getX());
            top = Math.min(top, p.getY());
            bottom = Math.max(bottom, p.getY());
        }
    }

    /** Whether the base-coordinate point lies in the anchor (its polygon, or its box). */
    public boolean contains(float x, float y) {
        if (x < left || x > right || y < top || y > bottom) return false;
        // Fewer than three points enclose no area, so for such anchors, and for plain boxes, the
        // bounding box alone decides.
        if (points == null || points.size() < 3) return true;
        boolean in = false;
        // j trails i by one and wraps from the last point to the first, so each pass examines one
        // polygon edge.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            float xi = points.get(i).getX(), yi = points.get(i).getY();
            float xj = points.get(j).getX(), yj = points.get(j).getY();
            // An edge counts only if it straddles the horizontal line through y, which also
            // guarantees yj differs from yi, so the division is never by zero. Each crossing to
            // the right of the point flips the result. Example: for the square
            // (0,0),(10,0),(10,10),(0,10) tested at (5,5), only the right edge crosses at x 10,
            // giving one flip and true.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }
}
