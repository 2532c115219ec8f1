/*
 * Undo record for one eraser action that groups several ink undo steps and replays them as a
 * single edit. undo walks undoItems from last to first and redo from first to last, sending
 * modification items to applyModification and ink actions to their own undo or redo.
 * resultCallback gathers each successful EditAnnotEvent into events, which both methods clear
 * first. finishUndoRedo then wraps those events in one EditAnnotGroupEvent task and, once the task
 * succeeds, notifies the document manager and repaints the union of the events' rects.
 */
package app.pdf.eraser;

import android.graphics.RectF;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.uiextensions.DocumentManager;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.annots.AnnotUndoItem;
import com.zaltero.uiextensions.annots.common.EditAnnotEvent;
import com.zaltero.uiextensions.annots.common.EditAnnotTask;
import com.zaltero.uiextensions.utils.AppDmUtil;
import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.Event;

import java.util.ArrayList;
import java.util.Iterator;

public class EraserUndoItem extends AnnotUndoItem {
    /**
     * Filled only through resultCallback and read by finishUndoRedo and notifyDocumentManager; the
     * group event built there shares this same list.
     */
    public ArrayList<EditAnnotEvent> events = new ArrayList<>();
    public Event.Callback resultCallback = new Event.Callback() {
        @Override
        public void result(Event event, boolean success) {
            // Failed results and events of other classes are dropped, so they are neither notified
            // nor counted in the repaint rect.
            if (success && (event instanceof EditAnnotEvent)) {
                EraserUndoItem.this.events.add((EditAnnotEvent) event);
            }
        }
    };
    /**
     * redo replays these in list order and undo in reverse, so the step at the end of the list is
     * reverted first.
     */
    public ArrayList<InkUndoItemBase> undoItems;

    public EraserUndoItem(PDFViewCtrl pdfViewCtrl) {
        this.mPdfViewCtrl = pdfViewCtrl;
        this.undoItems = new ArrayList<>();
    }

    @Override
    public boolean undo() {
        this.events.clear();
        // Stays -1 if no item matches either class. Because the loop runs backwards, the value
        // left is that of the lowest-index matching item.
        int type = -1;
        for (int index = this.undoItems.size() - 1; index >= 0; index--) {
            InkUndoItemBase inkUndoItemBase = this.undoItems.get(index);
            if (inkUndoItemBase instanceof AnnotModifyUndoItem) {
                type = EditAnnotEvent.EVENTTYPE_MODIFY;
                ((AnnotModifyUndoItem) inkUndoItemBase).applyModification(true, this.resultCallback);
            } else if (inkUndoItemBase instanceof InkUndoAction) {
                // Ink actions count as additions on undo, and as deletions on redo.
                type = EditAnnotEvent.EVENTTYPE_ADD;
                ((InkUndoAction) inkUndoItemBase).undo(this.resultCallback);
            }
        }
        finishUndoRedo(type);
        return true;
    }

    @Override
    public boolean redo() {
        this.events.clear();
        // Here the loop runs forwards, so the value left comes from the highest-index matching
        // item.
        int type = -1;
        Iterator<InkUndoItemBase> it = this.undoItems.iterator();
        while (it.hasNext()) {
            InkUndoItemBase next = it.next();
            if (next instanceof AnnotModifyUndoItem) {
                type = EditAnnotEvent.EVENTTYPE_MODIFY;
                ((AnnotModifyUndoItem) next).applyModification(false, this.resultCallback);
            } else if (next instanceof InkUndoAction) {
                type = EditAnnotEvent.EVENTTYPE_DELETE;
                ((InkUndoAction) next).redo(this.resultCallback);
            }
        }
        finishUndoRedo(type);
        return true;
    }

    // Runs the collected events as one task and refreshes the union of their page-view rects.
    public final void finishUndoRedo(final int type) {
        // Stays null if reading an annotation rect throws; with no events, bounds remains the
        // empty rect at the origin.
        RectF unionRect = null;
        try {
            RectF bounds = new RectF();
            Iterator<EditAnnotEvent> it = this.events.iterator();
            int count = 0;
            while (it.hasNext()) {
                EditAnnotEvent next = it.next();
                RectF annotRect = AppUtil.toRectF(next.mAnnot.getRect());
                // Each rect is converted in place, using the page of the event's own undo item.
                this.mPdfViewCtrl.convertPdfRectToPageViewRect(annotRect, annotRect, next.mUndoItem.mPageIndex);
                // The first rect seeds the bounds and later ones widen it; for example, page-view
                // rects (10,10,50,50) and (40,40,90,60) give (10,10,90,60).
                if (count == 0) {
                    bounds.set(annotRect);
                } else {
                    bounds.union(annotRect);
                }
                count++;
            }
            unionRect = bounds;
        } catch (PDFException e) {
            e.printStackTrace();
        }
        // The group holds this very list, so the next undo or redo's clear also empties it.
        EditAnnotGroupEvent editAnnotGroupEvent = new EditAnnotGroupEvent(type, this.events);
        // A final copy, so the anonymous callback can capture it.
        final RectF refreshRect = unionRect;
        Event.Callback refreshCallback = new Event.Callback() {
            @Override
            public void result(Event event, boolean success) {
                // A failed task skips both the notification and the repaint.
                if (!success) {
                    return;
                }
                try {
                    EraserUndoItem.notifyDocumentManager(EraserUndoItem.this, type);
                    // The repaint targets this item's own mPageIndex, and happens only while that
                    // page is visible.
                    if (EraserUndoItem.this.mPdfViewCtrl.isPageVisible(EraserUndoItem.this.mPageIndex)) {
                        EraserUndoItem.this.mPdfViewCtrl.refresh(EraserUndoItem.this.mPageIndex, AppDmUtil.rectFToRect(refreshRect));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.mPdfViewCtrl.addTask(new EditAnnotTask(editAnnotGroupEvent, refreshCallback));
    }

    // type: 1 = added, 2 = modified, 3 = deleted
    public static void notifyDocumentManager(EraserUndoItem eraserUndoItem, int type) {
        try {
            // The outer catch covers a failed cast or lookup here, which ends notification for
            // every event.
            DocumentManager documentManager = ((UIExtensionsManager) eraserUndoItem.mPdfViewCtrl.getUIExtensionsManager()).getDocumentManager();
            for (int i = 0; i < eraserUndoItem.events.size(); i++) {
                try {
                    // A PDFException while getting one event's page skips only that event, and the
                    // loop continues with the rest.
                    PDFPage page = eraserUndoItem.mPdfViewCtrl.getDoc().getPage(eraserUndoItem.events.get(i).mUndoItem.mPageIndex);
                    // Any other type, including -1 when no step matched, notifies nothing.
                    if (type != EditAnnotEvent.EVENTTYPE_ADD) {
                        if (type != EditAnnotEvent.EVENTTYPE_MODIFY) {
                            if (type == EditAnnotEvent.EVENTTYPE_DELETE) {
                                documentManager.onAnnotDeleted(page, eraserUndoItem.events.get(i).mAnnot);
                            }
                        } else {
                            documentManager.onAnnotModified(page, eraserUndoItem.events.get(i).mAnnot);
                        }
                    } else {
                        documentManager.onAnnotAdded(page, eraserUndoItem.events.get(i).mAnnot);
                    }
                } catch (PDFException ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
