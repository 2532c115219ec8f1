/*
 * Undoes and redoes a change to an ink's strokes. It finds the ink again by page index and id,
 * then builds a modify event carrying either the old or the new strokes and box. undo and redo run
 * that event at once through InkAnnotManager.runEvent, while applyModification can instead hand it
 * to a callback for the caller to run.
 */
package app.pdf.eraser;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.annots.common.EditAnnotEvent;
import com.zaltero.uiextensions.utils.Event;

import java.util.ArrayList;

/**
 * The record of an ink whose strokes changed: the strokes and box before (old*) and after
 * (inkPoints, mBBox). As with InkUndoAction, a callback gets the prepared edit to run.
 */
public class AnnotModifyUndoItem extends InkUndoItemBase {
    public ArrayList<ArrayList<PointF>> oldInkPoints;
    public RectF oldBBox;

    public AnnotModifyUndoItem(InkAnnotManager inkAnnotManager, PDFViewCtrl pdfViewCtrl) {
        super(inkAnnotManager, pdfViewCtrl);
    }

    @Override
    public boolean undo() {
        return applyModification(true, null);
    }

    @Override
    public boolean redo() {
        return applyModification(false, null);
    }

    /** undo: back to the old strokes; else on to the new ones. */
    public boolean applyModification(boolean undo, Event.Callback callback) {
        try {
            // The ink is looked up by page and id on every call rather than kept; anything that is
            // not an Ink, including a missing one, makes the step return false.
            Annot annot = ((UIExtensionsManager) this.mPdfViewCtrl.getUIExtensionsManager()).getDocumentManager()
                    .getAnnot(this.mPdfViewCtrl.getDoc().getPage(this.mPageIndex), this.mNM);
            if (!(annot instanceof Ink)) {
                return false;
            }
            ArrayList<ArrayList<PointF>> points = undo ? this.oldInkPoints : this.inkPoints;
            EditAnnotEvent event = this.inkManager.newEvent(EditAnnotEvent.EVENTTYPE_MODIFY, this, annot,
                    InkAnnotManager.pathOf(points), undo ? this.oldBBox : this.mBBox);
            if (callback != null) {
                callback.result(event, true);
            } else {
                // addUndo is false because replaying an undo or redo step must not push another
                // undo item; with a null callback the result is not reported to anyone.
                this.inkManager.runEvent(event, this, false, null);
            }
            return true;
        } catch (PDFException e) {
            e.printStackTrace();
            // A failed page or annotation lookup reports false and leaves the ink unchanged.
            return false;
        }
    }
}
