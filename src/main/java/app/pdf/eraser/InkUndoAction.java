package app.pdf.eraser;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.annots.common.EditAnnotEvent;
import com.zaltero.uiextensions.utils.AppAnnotUtil;
import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.Event;

/**
 * The record of a deleted ink: undo puts the ink back, redo deletes it again. Given a callback,
 * undo and redo only prepare the edit and hand it over for the caller to run; without one they
 * run it at once.
 */
public class InkUndoAction extends InkUndoItemBase {
    public InkUndoAction(InkAnnotManager inkAnnotManager, PDFViewCtrl pdfViewCtrl) {
        super(inkAnnotManager, pdfViewCtrl);
    }

    @Override
    public boolean undo() {
        return undo(null);
    }

    @Override
    public boolean redo() {
        return redo(null);
    }

    public boolean undo(Event.Callback callback) {
        try {
            PDFPage page = this.mPdfViewCtrl.getDoc().getPage(this.mPageIndex);
            Annot annot = AppAnnotUtil.createAnnot(page.addAnnot(Annot.e_Ink, AppUtil.toFxRectF(this.mBBox)), Annot.e_Ink);
            if (!(annot instanceof Ink)) {
                return false;
            }
            // the id goes on at once, so later items of the same undo find the ink
            annot.setUniqueID(this.mNM);
            return handOver(this.inkManager.newEvent(EditAnnotEvent.EVENTTYPE_ADD, this, annot, this.path, this.mBBox), callback);
        } catch (PDFException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean redo(Event.Callback callback) {
        try {
            Annot annot = ((UIExtensionsManager) this.mPdfViewCtrl.getUIExtensionsManager()).getDocumentManager()
                    .getAnnot(this.mPdfViewCtrl.getDoc().getPage(this.mPageIndex), this.mNM);
            if (!(annot instanceof Ink)) {
                return false;
            }
            return handOver(this.inkManager.newEvent(EditAnnotEvent.EVENTTYPE_DELETE, this, annot, this.path, this.mBBox), callback);
        } catch (PDFException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean handOver(EditAnnotEvent event, Event.Callback callback) {
        if (callback != null) {
            callback.result(event, true);
        } else {
            this.inkManager.runEvent(event, this, false, null);
        }
        return true;
    }
}
