/*
 * Turns ink edits into EditAnnotEvent tasks on the PDFViewCtrl queue. The add, delete and modify
 * methods fill in the undo item, build an InkEvent with a path and a box, and hand it to runEvent.
 * When a task succeeds, runEvent tells the DocumentManager about the change, records the undo item
 * if asked, and redraws the page area under the box; the caller's callback gets the result either
 * way. pathOf and boundsOf turn strokes of PDF points into the path and box these events use.
 */
package app.pdf.eraser;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.common.Path;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.uiextensions.DocumentManager;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.annots.AnnotUndoItem;
import com.zaltero.uiextensions.annots.common.EditAnnotEvent;
import com.zaltero.uiextensions.annots.common.EditAnnotTask;
import com.zaltero.uiextensions.utils.AppDmUtil;
import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.Event;

import java.util.ArrayList;

/**
 * Adds, changes and deletes ink annotations through the view's task queue, tells the document
 * manager, and keeps the undo items when asked to.
 */
public class InkAnnotManager {
    public final Context context;
    public final PDFViewCtrl pdfViewCtrl;

    public InkAnnotManager(Context context, PDFViewCtrl pdfViewCtrl) {
        this.context = context;
        this.pdfViewCtrl = pdfViewCtrl;
    }

    /** Gives the ink (already on its page) the item's id and strokes. */
    public void addInkAnnot(int pageIndex, Ink annot, InkUndoItemBase item, boolean addUndo, Event.Callback callback) {
        item.mPageIndex = pageIndex;
        // A path the caller already built is kept; otherwise it is built once from inkPoints and
        // stored on the item, so later replays use the same path.
        if (item.path == null) {
            item.path = pathOf(item.inkPoints);
        }
        runEvent(newEvent(EditAnnotEvent.EVENTTYPE_ADD, item, annot, item.path, item.mBBox), item, addUndo, callback);
    }

    /** Deletes the ink; the item keeps what it needs to put it back. */
    public void deleteInkAnnot(Annot annot, InkUndoAction item, boolean addUndo, Event.Callback callback) {
        try {
            Ink ink = (Ink) annot;
            // Only fields that are still null are read from the ink, so an item that already holds
            // its id, box or strokes keeps them; the points are derived from the path when
            // missing.
            item.mPageIndex = annot.getPage().getIndex();
            if (item.mNM == null) item.mNM = annot.getUniqueID();
            if (item.mBBox == null) item.mBBox = AppUtil.toRectF(annot.getRect());
            if (item.path == null) item.path = ink.getInkList();
            if (item.inkPoints == null) item.inkPoints = InkPointUtil.pathToPoints(item.path);
        } catch (PDFException e) {
            e.printStackTrace();
            // A failed read ends here: the callback gets a null event and false, and no task is
            // queued.
            if (callback != null) callback.result(null, false);
            return;
        }
        runEvent(newEvent(EditAnnotEvent.EVENTTYPE_DELETE, item, annot, item.path, item.mBBox), item, addUndo, callback);
    }

    /** Gives the ink the item's new strokes and box. */
    public void modifyInkAnnot(Ink annot, AnnotModifyUndoItem item, boolean addUndo, Event.Callback callback) {
        // The path is rebuilt from inkPoints on every call, unlike add, which reuses item.path.
        runEvent(newEvent(EditAnnotEvent.EVENTTYPE_MODIFY, item, annot, pathOf(item.inkPoints), item.mBBox), item, addUndo, callback);
    }

    public EditAnnotEvent newEvent(int type, AnnotUndoItem item, Annot annot, Path path, RectF bbox) {
        return new InkEvent(type, item, annot, path, bbox);
    }

    public void runEvent(final EditAnnotEvent event, final AnnotUndoItem item, final boolean addUndo, final Event.Callback callback) {
        // The task runs the event's add, modify or delete later on the view's queue; everything
        // below happens in its completion callback.
        pdfViewCtrl.addTask(new EditAnnotTask(event, new Event.Callback() {
            @Override
            public void result(Event e, boolean success) {
                if (success) {
                    DocumentManager dm = ((UIExtensionsManager) pdfViewCtrl.getUIExtensionsManager()).getDocumentManager();
                    PDFPage page = event.mAnnot.getPage();
                    // Any type other than add or modify is reported to the document manager as a
                    // delete.
                    if (event.mType == EditAnnotEvent.EVENTTYPE_ADD) dm.onAnnotAdded(page, event.mAnnot);
                    else if (event.mType == EditAnnotEvent.EVENTTYPE_MODIFY) dm.onAnnotModified(page, event.mAnnot);
                    else dm.onAnnotDeleted(page, event.mAnnot);
                    // Undo and redo replays pass addUndo false, so the history gains an item only
                    // for the first edit.
                    if (addUndo) dm.addUndoItem(item);
                    RectF rect = new RectF();
                    // The item's box is in PDF space and is converted to that page's view space
                    // before its area is redrawn.
                    pdfViewCtrl.convertPdfRectToPageViewRect(item.mBBox, rect, item.mPageIndex);
                    pdfViewCtrl.refresh(item.mPageIndex, AppDmUtil.rectFToRect(rect));
                }
                // Reached on failure too, so a caller hears back exactly once per event.
                if (callback != null) callback.result(e, success);
            }
        }));
    }

    /** The strokes as one path; a single point becomes a tiny segment so it stays visible. */
    public static Path pathOf(ArrayList<ArrayList<PointF>> strokes) {
        Path path = new Path();
        if (strokes == null) return path;
        for (ArrayList<PointF> points : strokes) {
            // Example: one point (10, 20) gives moveTo(10, 20) then lineTo(10.1, 20.1); an empty
            // stroke adds nothing, and a null list gives an empty path.
            if (points.size() == 1) {
                path.moveTo(AppUtil.toFxPointF(points.get(0)));
                path.lineTo(new com.zaltero.sdk.common.fxcrt.PointF(points.get(0).x + 0.1f, points.get(0).y + 0.1f));
                continue;
            }
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) path.moveTo(AppUtil.toFxPointF(points.get(i)));
                else path.lineTo(AppUtil.toFxPointF(points.get(i)));
            }
        }
        return path;
    }

    /** The strokes' box in PDF space (top above bottom), widened by margin. */
    public static RectF boundsOf(ArrayList<ArrayList<PointF>> strokes, float margin) {
        RectF box = null;
        for (ArrayList<PointF> points : strokes) {
            for (PointF p : points) {
                // The first point seeds the box; PDF y grows upward, so top takes the largest y
                // and bottom the smallest.
                if (box == null) box = new RectF(p.x, p.y, p.x, p.y);
                box.left = Math.min(box.left, p.x);
                box.right = Math.max(box.right, p.x);
                box.top = Math.max(box.top, p.y);
                box.bottom = Math.min(box.bottom, p.y);
            }
        }
        if (box == null) return new RectF();
        // Example: points (10, 50) and (30, 20) with margin 2 give left 8, top 52, right 32,
        // bottom 18; with no points at all, an empty RectF is returned.
        return new RectF(box.left - margin, box.top + margin, box.right + margin, box.bottom - margin);
    }

    /**
     * One ink edit. It runs the change of its own type whichever of add, modify or delete is
     * called, so a group of mixed edits run under one type still does each.
     */
    public static class InkEvent extends EditAnnotEvent {
        private final Path path;
        private final RectF bbox;

        InkEvent(int type, AnnotUndoItem item, Annot annot, Path path, RectF bbox) {
            this.mType = type;
            this.mUndoItem = item;
            this.mAnnot = annot;
            this.path = path;
            this.bbox = bbox;
        }

        private boolean apply() {
            try {
                if (mType == EVENTTYPE_DELETE) {
                    // A delete removes the annotation from its own page and returns whatever the
                    // page reports.
                    return mAnnot.getPage().removeAnnot(mAnnot);
                }
                Ink ink = (Ink) mAnnot;
                // Only an add stamps the undo item's id on the ink, so the id that undo and redo
                // later look it up by matches the one the item holds.
                if (mType == EVENTTYPE_ADD) ink.setUniqueID(mUndoItem.mNM);
                ink.setInkList(path);
                // With no box the strokes are replaced but the ink is not moved.
                if (bbox != null) ink.move(AppUtil.toFxRectF(bbox));
                return true;
            } catch (PDFException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public boolean add() {
            return apply();
        }

        @Override
        public boolean modify() {
            return apply();
        }

        @Override
        public boolean delete() {
            return apply();
        }
    }
}
