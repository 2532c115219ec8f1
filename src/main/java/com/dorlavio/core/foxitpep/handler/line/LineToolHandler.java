/*
 * Draws a straight line annotation from a press to a release on one page. onTouchEvent keeps the
 * start point and the current end point in page-view coordinates of the page pressed, and onDraw
 * previews the drawer's path between them. On release, createLine converts both ends and the
 * drawer's bounds to PDF space, adds a Line annotation with the intent, end styles and content
 * name for annotType, and reports it to the document manager. startPoint being null means no line
 * is in progress.
 */
package com.dorlavio.core.foxitpep.handler.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Line;
import com.zaltero.uiextensions.ToolHandler;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.utils.AppAnnotUtil;
import com.zaltero.uiextensions.utils.AppDmUtil;
import com.zaltero.uiextensions.utils.AppUtil;

import java.util.ArrayList;

/**
 * Draws one line annotation per touch, from where it goes down to where it comes up, with the
 * look, bounds and end styles that LineArrowDrawer gives its type (annotType is the line's
 * intent: null, "LineArrow" or "LineDimension").
 */
public class LineToolHandler implements ToolHandler {
    public final Context mContext;
    public final PDFViewCtrl mPdfViewCtrl;
    public final LineModule mModule;
    public final String annotType;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null between gestures; set on ACTION_DOWN and cleared on up, cancel, activation and
     * deactivation.
     */
    public PointF startPoint;
    /**
     * Latest touch point, updated on every accepted event; only meaningful while startPoint is
     * set.
     */
    public PointF endPoint;
    public int pageIndex = -1;

    public LineToolHandler(Context context, PDFViewCtrl pdfViewCtrl, LineModule module, String annotType) {
        mContext = context;
        mPdfViewCtrl = pdfViewCtrl;
        mModule = module;
        this.annotType = annotType;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
    }

    /** The line's stroke width, in page-view pixels. */
    public float getLineWidth() {
        return mModule.mDrawer.strokeWidth;
    }

    /** The length of the arrow barbs, in page-view pixels. */
    public float getArrowSize() {
        // For example, an arrowLength of 10 gives 20.
        return mModule.mDrawer.arrowLength * 2;
    }

    @Override
    public String getType() {
        return mModule.mDrawer.getTypeKey(annotType);
    }

    @Override
    public void onActivate() {
        startPoint = null;
    }

    @Override
    public void onDeactivate() {
        startPoint = null;
    }

    @Override
    public boolean onTouchEvent(int page, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Only a press can start a line; other events arriving without one are returned as
        // unhandled.
        if (action != MotionEvent.ACTION_DOWN && startPoint == null) return false;
        // After the press, every point is converted against the press page rather than the page
        // under the finger. A drag onto the next page therefore still yields a point in the first
        // page's space, which is then clamped to that page.
        int index = action == MotionEvent.ACTION_DOWN ? page : pageIndex;
        PointF point = new PointF();
        mPdfViewCtrl.convertDisplayViewPtToPageViewPt(new PointF(motionEvent.getX(), motionEvent.getY()), point, index);
        mModule.mDrawer.clampToPageView(mPdfViewCtrl, index, point, getLineWidth());
        if (action == MotionEvent.ACTION_DOWN) {
            pageIndex = page;
            startPoint = point;
        }
        endPoint = point;
        if (action == MotionEvent.ACTION_UP) {
            // A release closer to the start than the line width makes no annotation: with width 4,
            // a 3-pixel drag is dropped as a tap.
            if (Math.hypot(endPoint.x - startPoint.x, endPoint.y - startPoint.y) > getLineWidth()) createLine();
            startPoint = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            startPoint = null;
        }
        mPdfViewCtrl.invalidate();
        return true;
    }

    private void createLine() {
        // The bounds are computed in page-view space with room for the arrow barbs, then converted
        // in place to PDF space for the annotation rectangle.
        RectF rect = mModule.mDrawer.getBoundsWithArrow(startPoint, endPoint, getArrowSize());
        mPdfViewCtrl.convertPageViewRectToPdfRect(rect, rect, pageIndex);
        PointF start = new PointF();
        PointF end = new PointF();
        mPdfViewCtrl.convertPageViewPtToPdfPt(startPoint, start, pageIndex);
        mPdfViewCtrl.convertPageViewPtToPdfPt(endPoint, end, pageIndex);
        try {
            PDFPage page = mPdfViewCtrl.getDoc().getPage(pageIndex);
            // The page's new raw annotation is wrapped as a Line through AppAnnotUtil before its
            // fields are set.
            Line line = (Line) AppAnnotUtil.createAnnot(page.addAnnot(Annot.e_Line, AppUtil.toFxRectF(rect)), Annot.e_Line);
            line.setUniqueID(AppDmUtil.randomUUID(null));
            line.setStartPoint(AppUtil.toFxPointF(start));
            line.setEndPoint(AppUtil.toFxPointF(end));
            // Types with no end styles from the drawer keep the annotation's defaults; otherwise
            // index 0 is the start style and index 1 the end style.
            ArrayList<Integer> styles = mModule.mDrawer.getEndStyles(annotType);
            if (styles != null) {
                line.setLineStartStyle(styles.get(0));
                line.setLineEndStyle(styles.get(1));
            }
            // For the plain line annotType is null, so the intent is set to null.
            line.setIntent(annotType);
            // The content gets the drawer's display name for this type, and onAnnotAdded then
            // reports the finished line to the document manager.
            line.setContent(mModule.mDrawer.getTypeName(annotType));
            ((UIExtensionsManager) mPdfViewCtrl.getUIExtensionsManager()).getDocumentManager().onAnnotAdded(page, line);
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(int page, Canvas canvas) {
        if (startPoint == null || page != pageIndex) return;
        // The width is reread from the drawer on each frame, so a change there shows in the next
        // preview.
        paint.setStrokeWidth(getLineWidth());
        canvas.drawPath(mModule.mDrawer.createLinePath(annotType, startPoint, endPoint, getArrowSize()), paint);
    }
}
