/*
 * Shows a page image fitted into the view and overlays its anchors, mapping between view pixels,
 * fractions of the displayed image, and base coordinates. displayRect gives where the drawable
 * lands after the image matrix, and ratio converts base units to view pixels. A touch-up inside
 * the image is reported to the photo-tap listener as fractions. Those fractions go to
 * disposeEvent, which finds the anchor and notifies the anchor listener. Drawing walks the anchor
 * map in key order, and listeners can draw before and after each anchor's built-in outline and
 * highlight.
 */
package com.minobex.ns.ui.study.core.widget.anchor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.minobex.ns.model.study.RespBookPageConfig;
import com.minobex.ns.widget.photoview.OnPhotoTapListener;

import java.util.TreeMap;

/**
 * A page image (fitted to the view) with its anchors drawn over it. Anchors are in base
 * coordinates: the image at the smaller of the view's height and its own height, as the page
 * fragment measures it. A tap on the image goes to the photo-tap listener as fractions of the
 * image; disposeEvent turns such a tap into the anchor under it and tells the anchor listener.
 * The clicked anchor (and the repeat range's two ends) are drawn filled; with borders on, every
 * anchor is outlined.
 */
public class AnchorImageView extends AppCompatImageView {

    public interface OnAnchorClickListener {
        void onAnchorClick(Anchor anchor, int sequence, float x, float y);
    }

    public interface OnDrawAnchorListener {
        void onDrawAnchor(Anchor anchor, RectF docRect, float heightRatio, float widthRatio, Canvas canvas);
    }

    public interface OnDrawAnchorAfterListener {
        void onDrawAnchorAfter(Anchor anchor, RectF docRect, float heightRatio, float widthRatio, float touchX, float touchY, Canvas canvas);
    }

    /**
     * The corner radius, in pixels, for box outlines and highlights. It is set from 4 dp at
     * construction and is public, so callers can change it.
     */
    public float drawRoundRectRadius;
    /**
     * TreeMap key order decides the drawing order and, in disposeEvent, which of two overlapping
     * anchors wins: the one with the higher key.
     */
    private TreeMap<Integer, Anchor> anchors;
    private OnAnchorClickListener onAnchorClickListener;
    private OnDrawAnchorListener onDrawAnchorListener;
    private OnDrawAnchorAfterListener onDrawAnchorAfterListener;
    private OnPhotoTapListener onPhotoTapListener;
    private Anchor currentClickAnchor;
    private Anchor reReadStartClickAnchor;
    private Anchor reReadEndClickAnchor;
    private boolean showClickableAnchor;
    /**
     * The last touch-up position in view pixels. It is handed to the after-draw listener on every
     * later draw.
     */
    private float touchX, touchY;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnchorImageView(Context context) {
        this(context, null);
    }

    public AnchorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER keeps the image's aspect ratio and centres it; displayRect reads the
        // resulting placement from the image matrix.
        setScaleType(ScaleType.FIT_CENTER);
        drawRoundRectRadius = dpToPx(4);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(1));
        fillPaint.setStyle(Paint.Style.FILL);
        setPaintColor("#2400ff");
    }

    public int dpToPx(int dp) {
        // applyDimension returns a float and the cast truncates it, so 1 dp at density 1.5 gives 1
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setPaintColor(String color) {
        int c = Color.parseColor(color);
        borderPaint.setColor(c);
        fillPaint.setColor(c);
        // The fill uses the same colour at alpha 70 of 255, so highlights stay translucent over
        // the page. The border keeps the parsed colour's own alpha.
        fillPaint.setAlpha(70);
        invalidate();
    }

    public TreeMap<Integer, Anchor> getAnchors() {
        return anchors;
    }

    public void setAnchors(TreeMap<Integer, Anchor> anchors) {
        this.anchors = anchors;
        invalidate();
    }

    public void setIShowClickableAnchor(boolean show) {
        showClickableAnchor = show;
        invalidate();
    }

    public void setCurrentClickAnchor(Anchor anchor) {
        currentClickAnchor = anchor;
        // postInvalidate, unlike invalidate, lets these setters be called from a thread other than
        // the UI thread.
        postInvalidate();
    }

    public void setReReadStartClickAnchor(Anchor anchor) {
        reReadStartClickAnchor = anchor;
        postInvalidate();
    }

    public void setReReadEndClickAnchor(Anchor anchor) {
        reReadEndClickAnchor = anchor;
        postInvalidate();
    }

    public void cleanAllClick() {
        currentClickAnchor = null;
        reReadStartClickAnchor = null;
        reReadEndClickAnchor = null;
        invalidate();
    }

    public void setOnAnchorClickListener(OnAnchorClickListener l) {
        onAnchorClickListener = l;
    }

    public void setOnDrawAnchorListener(OnDrawAnchorListener l) {
        onDrawAnchorListener = l;
    }

    public void setOnDrawAnchorAfterListener(OnDrawAnchorAfterListener l) {
        onDrawAnchorAfterListener = l;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener l) {
        onPhotoTapListener = l;
    }

    /** Where the image is shown, in view pixels; null without an image. */
    private RectF displayRect() {
        Drawable d = getDrawable();
        // Drawables with no intrinsic size give null too, since no placement can be computed for
        // them.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The drawable's own bounds are mapped through the image matrix to get their on-screen
        // box. The box is then shifted by the padding, because the matrix is relative to the
        // content area.
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    /** View pixels per base-coordinate unit. */
    private float ratio(RectF rect) {
        Drawable d = getDrawable();
        float base = d.getIntrinsicHeight();
        // The base height is the drawable's intrinsic height unless the view is shorter. Example:
        // an 800 px tall image shown 1200 px tall in a 1200 px view gives base 800 and ratio 1.5.
        if (getHeight() > 0 && getHeight() < base) base = getHeight();
        return rect.height() / base;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down event is what makes the matching up event arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RectF rect = displayRect();
            touchX = event.getX();
            touchY = event.getY();
            // Taps in the margins outside the image are not reported as photo taps, but still
            // count as a click below.
            if (rect != null && onPhotoTapListener != null && rect.contains(touchX, touchY)) {
                onPhotoTapListener.onPhotoTap(this, (touchX - rect.left) / rect.width(), (touchY - rect.top) / rect.height());
            }
            // performClick runs on every touch-up, so click listeners and accessibility click
            // handling still see the tap.
            performClick();
            return true;
        }
        // Moves, cancels and other actions fall through to the ImageView default.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A tap at fractions x, y of the image: the anchor under it (the last one drawn on top) goes
     * to the anchor listener with the tap in view pixels.
     */
    public void disposeEvent(float x, float y) {
        RectF rect = displayRect();
        if (rect == null || anchors == null || onAnchorClickListener == null) return;
        float ratio = ratio(rect);
        // Fractions become view pixels, then base units: x 0.5 on a 600 px wide rect at ratio 1.5
        // gives 200.
        float bx = x * rect.width() / ratio;
        float by = y * rect.height() / ratio;
        Anchor hit = null;
        for (Anchor a : anchors.values()) {
            // There is no break: every anchor is tested and the last match in key order is kept,
            // which is the one drawn on top.
            if (a.contains(bx, by)) hit = a;
        }
        if (hit != null) {
            // The reported point is back in view pixels, offset by the image's position in the
            // view.
            onAnchorClickListener.onAnchorClick(hit, hit.sequence, rect.left + x * rect.width(), rect.top + y * rect.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = displayRect();
        if (rect == null || anchors == null) return;
        float ratio = ratio(rect);
        for (Anchor a : anchors.values()) {
            // The base box is scaled by ratio and offset to the image's corner. One ratio serves
            // both width and height, which is why the listeners receive it twice.
            RectF doc = new RectF(rect.left + a.left * ratio, rect.top + a.top * ratio,
                    rect.left + a.right * ratio, rect.top + a.bottom * ratio);
            if (onDrawAnchorListener != null) {
                onDrawAnchorListener.onDrawAnchor(a, doc, ratio, ratio, canvas);
            }
            // Outlines are drawn only when the view-wide switch and the anchor's own flag are both
            // on.
            if (showClickableAnchor && a.showBorder) {
                // Anchors with at least three points are outlined along their points; all others
                // use the rounded box.
                if (a.points != null && a.points.size() > 2) {
                    Path path = new Path();
                    for (int i = 0; i < a.points.size(); i++) {
                        RespBookPageConfig.PointBean p = a.points.get(i);
                        float px = rect.left + p.getX() * ratio, py = rect.top + p.getY() * ratio;
                        if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                    }
                    path.close();
                    canvas.drawPath(path, borderPaint);
                } else {
                    canvas.drawRoundRect(doc, drawRoundRectRadius, drawRoundRectRadius, borderPaint);
                }
            }
            // The highlight is chosen by reference identity and is always the rounded box, even
            // for polygon anchors.
            if (a == currentClickAnchor || a == reReadStartClickAnchor || a == reReadEndClickAnchor) {
                canvas.drawRoundRect(doc, drawRoundRectRadius, drawRoundRectRadius, fillPaint);
            }
            // The after-listener runs last, so it can draw over the outline and the highlight.
            if (onDrawAnchorAfterListener != null) {
                onDrawAnchorAfterListener.onDrawAnchorAfter(a, doc, ratio, ratio, touchX, touchY, canvas);
            }
        }
    }
}
