/*
 * An ink eraser for PDF pages. onTouchEvent pins a gesture to the page where it went down and
 * converts each touch point to page-view coordinates within that page. erase then tests every
 * stroke of every ink on the page against the eraser circle in PDF coordinates. An ink that loses
 * some strokes is modified to keep the rest, and one that loses all of them is deleted. Each
 * change's undo record is collected in pending. finishErase bundles them into one EraserUndoItem
 * when the gesture ends, a new one starts or the tool is deactivated. onDraw shows the circle at
 * the last point.
 */
package com.dorlavio.core.foxitpep.handler.ink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.R;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.uiextensions.ToolHandler;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.controls.propertybar.PropertyBar;
import com.zaltero.uiextensions.utils.AppDisplay;
import com.zaltero.uiextensions.utils.AppUtil;

import java.util.ArrayList;

import app.pdf.eraser.AnnotModifyUndoItem;
import app.pdf.eraser.EraserCloseListener;
import app.pdf.eraser.EraserPopupClickListener;
import app.pdf.eraser.EraserPropertyItem;
import app.pdf.eraser.EraserUndoItem;
import app.pdf.eraser.InkAnnotManager;
import app.pdf.eraser.InkPointUtil;
import app.pdf.eraser.InkUndoAction;
import app.pdf.eraser.InkUndoItemBase;

/**
 * The eraser: a stroke of an ink that the eraser circle touches is removed; an ink left with no
 * stroke is deleted. One touch, down to up, is one EraserUndoItem on the undo stack. Its bar holds
 * the property item (which opens the property bar) and a close button.
 */
public class EraserToolHandler implements ToolHandler {
    public final Context context;
    public final PDFViewCtrl pdfViewCtrl;
    public final UIExtensionsManager uiExtensionsManager;
    public final InkAnnotManager inkManager;
    public final PropertyBar propertyBar;
    public final EraserPropertyItem propertyItem;
    public final LinearLayout toolbar;
    /** The eraser's radius in page-view pixels. */
    public float radius;
    /**
     * The undo records of the current gesture, in the order they were made; finishErase empties
     * them into one undo item.
     */
    public final ArrayList<InkUndoItemBase> pending = new ArrayList<>();
    /**
     * The gesture's page, or -1 when no gesture is in progress; while it is -1, events other than
     * down are refused.
     */
    public int pageIndex = -1;
    /**
     * The last touch point in page-view coordinates, drawn by onDraw; null hides the circle.
     */
    public PointF lastPoint;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserToolHandler(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager,
                             InkAnnotManager inkAnnotManager, PropertyBar propertyBar) {
        this.context = context;
        this.pdfViewCtrl = pdfViewCtrl;
        this.uiExtensionsManager = uiExtensionsManager;
        this.inkManager = inkAnnotManager;
        this.propertyBar = propertyBar;
        // Starts at 10 dp converted to pixels.
        this.radius = AppDisplay.getInstance(context).dp2px(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);

        propertyItem = new EraserPropertyItem(this, context);
        propertyItem.getContentView().setOnClickListener(new EraserPopupClickListener(this, new Rect()));
        TextView close = new TextView(context);
        close.setText(R.string.pdf_eraser_close);
        close.setOnClickListener(new EraserCloseListener(this));
        // Both cells of the bar are 36 dp tall, and the property item is square.
        int size = (int) AppDisplay.getInstance(context).dp2px(36);
        toolbar = new LinearLayout(context);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.addView(propertyItem.getContentView(), new LinearLayout.LayoutParams(size, size));
        toolbar.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size));
        // Hidden until onActivate.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public String getType() {
        return "ERASER";
    }

    @Override
    public void onActivate() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeactivate() {
        toolbar.setVisibility(View.GONE);
        // Closes the property bar and ends any open gesture, so a half-done erase still reaches
        // the undo stack.
        if (propertyBar.isShowing()) propertyBar.dismiss();
        finishErase();
    }

    @Override
    public boolean onTouchEvent(int page, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new down first closes any gesture left open, such as one whose up never came, then
            // pins this gesture to the touched page.
            finishErase();
            pageIndex = page;
        } else if (pageIndex < 0) {
            return false;
        }
        PointF point = new PointF();
        // Later events are mapped to the gesture's first page, even when the finger crosses onto
        // another page.
        pdfViewCtrl.convertDisplayViewPtToPageViewPt(new PointF(motionEvent.getX(), motionEvent.getY()), point, pageIndex);
        InkPointUtil.clampToPage(pdfViewCtrl, pageIndex, point);
        // The down point erases too, so a tap without moving removes what lies under it.
        erase(point);
        lastPoint = point;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Up or cancel ends the gesture, but only after that final point has been erased.
            finishErase();
        }
        // Redraws so that the moved circle and the changed inks show.
        pdfViewCtrl.invalidate();
        return true;
    }

    /** Removes the strokes within the radius of the page-view point. */
    private void erase(PointF pvPoint) {
        try {
            PDFPage page = pdfViewCtrl.getDoc().getPage(pageIndex);
            // The square around the circle is converted to PDF space, and its centre and
            // half-width give the circle there. The radius in PDF units therefore depends on zoom:
            // where one PDF unit spans two pixels, a 10-pixel radius becomes 5 units.
            RectF circle = new RectF(pvPoint.x - radius, pvPoint.y - radius, pvPoint.x + radius, pvPoint.y + radius);
            pdfViewCtrl.convertPageViewRectToPdfRect(circle, circle, pageIndex);
            PointF center = new PointF(circle.centerX(), circle.centerY());
            float r = circle.width() / 2;
            // Inks are gathered first and changed afterwards, so deleting one does not shift the
            // annotation indexes being walked.
            ArrayList<Ink> inks = new ArrayList<>();
            for (int i = 0; i < page.getAnnotCount(); i++) {
                if (page.getAnnot(i) instanceof Ink) inks.add((Ink) page.getAnnot(i));
            }
            for (Ink ink : inks) {
                // Each stroke becomes a list of PDF-space points, compared with the circle in the
                // same space.
                ArrayList<ArrayList<PointF>> strokes = InkPointUtil.pathToPoints(ink.getInkList());
                ArrayList<ArrayList<PointF>> kept = new ArrayList<>();
                for (ArrayList<PointF> stroke : strokes) {
                    if (!touches(stroke, center, r)) kept.add(stroke);
                }
                // When no stroke was touched, the ink is left alone and gets no undo record.
                if (kept.size() == strokes.size()) continue;
                // When every stroke was touched, the whole ink is deleted rather than left empty.
                if (kept.isEmpty()) {
                    InkUndoAction action = new InkUndoAction(inkManager, pdfViewCtrl);
                    inkManager.deleteInkAnnot(ink, action, false, null);
                    pending.add(action);
                } else {
                    AnnotModifyUndoItem item = new AnnotModifyUndoItem(inkManager, pdfViewCtrl);
                    item.mPageIndex = pageIndex;
                    item.mNM = ink.getUniqueID();
                    // The record keeps the strokes and box from before and after the change, so
                    // the change can be undone.
                    item.oldInkPoints = strokes;
                    item.oldBBox = AppUtil.toRectF(ink.getRect());
                    item.inkPoints = kept;
                    // The new box is computed from the kept strokes only, so it shrinks along with
                    // them.
                    item.mBBox = InkAnnotManager.boundsOf(kept, 2);
                    inkManager.modifyInkAnnot(ink, item, false, null);
                    pending.add(item);
                }
            }
        } catch (PDFException e) {
            // A PDF error stops this erase step; changes already made in it keep their records in
            // pending.
            e.printStackTrace();
        }
    }

    /**
     * True when any segment of the stroke comes within r of c. Each point is joined to the next,
     * and the last point to itself, so a one-point stroke is tested as a dot. The centre is
     * projected onto each segment, and clamping t to 0..1 picks the nearest point. For example,
     * segment (0,0)-(10,0) with c at (5,3) gives t = 0.5, nearest point (5,0) and distance 3, so
     * it counts as touched when r is at least 3.
     */
    private static boolean touches(ArrayList<PointF> stroke, PointF c, float r) {
        for (int i = 0; i < stroke.size(); i++) {
            PointF a = stroke.get(i);
            PointF b = i + 1 < stroke.size() ? stroke.get(i + 1) : a;
            float dx = b.x - a.x, dy = b.y - a.y;
            float len2 = dx * dx + dy * dy;
            // A len2 of 0 (a repeated point) skips the division and measures from a itself.
            float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((c.x - a.x) * dx + (c.y - a.y) * dy) / len2));
            float px = a.x + t * dx - c.x, py = a.y + t * dy - c.y;
            // Comparing squared distances avoids a square root.
            if (px * px + py * py <= r * r) return true;
        }
        return false;
    }

    /** What one touch erased goes on the undo stack as one item. */
    private void finishErase() {
        // A gesture that erased nothing adds no undo item.
        if (!pending.isEmpty()) {
            EraserUndoItem item = new EraserUndoItem(pdfViewCtrl);
            item.mPageIndex = pageIndex;
            // The records are copied into the item's own list before pending is cleared, so the
            // item keeps them.
            item.undoItems.addAll(pending);
            uiExtensionsManager.getDocumentManager().addUndoItem(item);
            pending.clear();
        }
        // Always reset, so later non-down events are refused and onDraw hides the circle.
        pageIndex = -1;
        lastPoint = null;
    }

    @Override
    public void onDraw(int page, Canvas canvas) {
        // Only the page of the current gesture draws the circle, in page-view pixels at the
        // current radius.
        if (lastPoint != null && page == pageIndex) {
            canvas.drawCircle(lastPoint.x, lastPoint.y, radius, paint);
        }
    }
}
