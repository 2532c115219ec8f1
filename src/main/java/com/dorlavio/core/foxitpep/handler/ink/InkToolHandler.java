/*
 * Turns a finger drag on one page into an ink annotation. onTouchEvent collects page-view points
 * into stroke, starting on ACTION_DOWN and only on the page where the stroke began. onDraw paints
 * the growing stroke as a polyline. On ACTION_UP, createInk converts the points to PDF space and
 * hands them, with their bounds and path, to InkAnnotManager through a new InkCreateUndoItem.
 * stroke is the shared state: null means no stroke is open, and activation, deactivation, up and
 * cancel all reset it.
 */
package com.dorlavio.core.foxitpep.handler.ink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.uiextensions.ToolHandler;
import com.zaltero.uiextensions.utils.AppAnnotUtil;
import com.zaltero.uiextensions.utils.AppDisplay;
import com.zaltero.uiextensions.utils.AppDmUtil;
import com.zaltero.uiextensions.utils.AppUtil;

import java.util.ArrayList;

import app.pdf.eraser.InkAnnotManager;
import app.pdf.eraser.InkCreateUndoItem;
import app.pdf.eraser.InkPointUtil;

/**
 * The pen: each stroke drawn on a page becomes an ink annotation, with an InkCreateUndoItem on
 * the undo stack.
 */
public class InkToolHandler implements ToolHandler {
    public final Context context;
    public final PDFViewCtrl pdfViewCtrl;
    public final InkAnnotManager inkManager;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Page-view points of the stroke in progress, or null between strokes.
     */
    public ArrayList<PointF> stroke;
    /**
     * Page the current stroke belongs to; -1 until the first ACTION_DOWN.
     */
    public int pageIndex = -1;

    public InkToolHandler(Context context, PDFViewCtrl pdfViewCtrl, InkAnnotManager inkAnnotManager) {
        this.context = context;
        this.pdfViewCtrl = pdfViewCtrl;
        this.inkManager = inkAnnotManager;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(AppDisplay.getInstance(context).dp2px(2));
    }

    @Override
    public String getType() {
        return "INK";
    }

    @Override
    public void onActivate() {
        stroke = null;
    }

    @Override
    public void onDeactivate() {
        stroke = null;
    }

    @Override
    public boolean onTouchEvent(int page, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Moves, ups and cancels with no open stroke, or reported for another page, add nothing.
        // They are still reported as handled while a stroke is open on its own page.
        if (action != MotionEvent.ACTION_DOWN && (stroke == null || page != pageIndex)) {
            return stroke != null;
        }
        PointF point = new PointF();
        pdfViewCtrl.convertDisplayViewPtToPageViewPt(new PointF(motionEvent.getX(), motionEvent.getY()), point, page);
        // The point is adjusted in place for this page before it is stored, for the first point as
        // for every later one.
        InkPointUtil.clampToPage(pdfViewCtrl, page, point);
        if (action == MotionEvent.ACTION_DOWN) {
            pageIndex = page;
            stroke = new ArrayList<>();
        }
        // The up point is appended too, so a tap gives a two-point stroke: the down and the up at
        // the same spot.
        stroke.add(point);
        if (action == MotionEvent.ACTION_UP) {
            createInk();
            // Cleared after createInk so onDraw stops painting the preview once the annotation
            // exists.
            stroke = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancel drops the stroke without creating anything.
            stroke = null;
        }
        pdfViewCtrl.invalidate();
        return true;
    }

    private void createInk() {
        // Each page-view point is converted to PDF coordinates for pageIndex; the result is the
        // only stroke in the ink list.
        ArrayList<PointF> pdfStroke = new ArrayList<>();
        for (PointF p : stroke) {
            PointF pdf = new PointF();
            pdfViewCtrl.convertPageViewPtToPdfPt(p, pdf, pageIndex);
            pdfStroke.add(pdf);
        }
        InkCreateUndoItem item = new InkCreateUndoItem(inkManager, pdfViewCtrl);
        item.mPageIndex = pageIndex;
        item.mNM = AppDmUtil.randomUUID(null);
        item.inkPoints = new ArrayList<>();
        item.inkPoints.add(pdfStroke);
        // Bounds and path come from InkAnnotManager's helpers over the PDF-space points, and the
        // bounds also size the new annotation's rectangle below.
        item.mBBox = InkAnnotManager.boundsOf(item.inkPoints, 2);
        item.path = InkAnnotManager.pathOf(item.inkPoints);
        try {
            Annot annot = pdfViewCtrl.getDoc().getPage(pageIndex).addAnnot(Annot.e_Ink, AppUtil.toFxRectF(item.mBBox));
            inkManager.addInkAnnot(pageIndex, (Ink) AppAnnotUtil.createAnnot(annot, Annot.e_Ink), item, true, null);
        } catch (PDFException e) {
            // A PDFException is only printed; the caller clears the stroke either way.
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(int page, Canvas canvas) {
        // Paints only on the stroke's page. The loop repeats the first point, which adds a
        // zero-length segment after moveTo.
        if (stroke == null || page != pageIndex || stroke.isEmpty()) return;
        Path path = new Path();
        path.moveTo(stroke.get(0).x, stroke.get(0).y);
        for (PointF p : stroke) path.lineTo(p.x, p.y);
        canvas.drawPath(path, paint);
    }
}
