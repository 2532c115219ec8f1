/*
 * Undo record for creating an ink annotation. undo finds the annotation by mNM on the recorded
 * page and deletes it, passing a new InkUndoAction that carries copied strokes and a path. redo
 * adds a fresh ink annotation over mBBox and hands this item to addInkAnnot. Both methods turn
 * inkPoints into a Path the same way: each stroke starts with moveTo, continues with lineTo, and a
 * one-point stroke becomes a tiny segment.
 */
package app.pdf.eraser;

import android.graphics.PointF;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.common.Path;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.utils.AppAnnotUtil;
import com.zaltero.uiextensions.utils.AppUtil;

import java.util.ArrayList;

public class InkCreateUndoItem extends InkUndoItemBase {
    public InkCreateUndoItem(InkAnnotManager inkAnnotManager, PDFViewCtrl pdfViewCtrl) {
        super(inkAnnotManager, pdfViewCtrl);
    }

    @Override
    public boolean undo() {
        InkUndoAction inkUndoAction = new InkUndoAction(this.inkManager, this.mPdfViewCtrl);
        // The name, page, strokes and path are set on the action before it is passed to
        // deleteInkAnnot.
        inkUndoAction.mNM = this.mNM;
        inkUndoAction.mPageIndex = this.mPageIndex;
        // The action gets new lists and points, so later edits to either side do not reach the
        // other.
        inkUndoAction.inkPoints = InkPointUtil.copyPoints(this.inkPoints);
        try {
            inkUndoAction.path = new Path();
            // Example: a stroke (1,1),(5,5),(9,2) gives moveTo(1,1), lineTo(5,5), lineTo(9,2), and
            // a one-point stroke (3,4) gives moveTo(3,4), lineTo(3.1,4.1).
            for (int i = 0; i < this.inkPoints.size(); i++) {
                ArrayList<PointF> points = this.inkPoints.get(i);
                int size = points.size();
                if (size == 1) {
                    // a single point is drawn as a tiny segment so it stays visible
                    inkUndoAction.path.moveTo(AppUtil.toFxPointF(points.get(0)));
                    inkUndoAction.path.lineTo(new com.zaltero.sdk.common.fxcrt.PointF(points.get(0).x + 0.1f, points.get(0).y + 0.1f));
                } else {
                    // An empty stroke adds nothing to the path.
                    for (int j = 0; j < size; j++) {
                        if (j == 0) {
                            inkUndoAction.path.moveTo(AppUtil.toFxPointF(points.get(j)));
                        } else {
                            inkUndoAction.path.lineTo(AppUtil.toFxPointF(points.get(j)));
                        }
                    }
                }
            }
            Annot annot = ((UIExtensionsManager) this.mPdfViewCtrl.getUIExtensionsManager()).getDocumentManager().getAnnot(this.mPdfViewCtrl.getDoc().getPage(this.mPageIndex), this.mNM);
            // A missing or non-ink annotation ends the undo with false, and nothing is deleted.
            if (!(annot instanceof Ink)) {
                return false;
            }
            this.inkManager.deleteInkAnnot(annot, inkUndoAction, false, null);
            return true;
        } catch (PDFException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean redo() {
        try {
            // The new annotation's rect comes from mBBox, converted to the SDK rect type.
            Annot addAnnot = this.mPdfViewCtrl.getDoc().getPage(this.mPageIndex).addAnnot(Annot.e_Ink, AppUtil.toFxRectF(this.mBBox));
            Annot createAnnot = AppAnnotUtil.createAnnot(addAnnot, Annot.e_Ink);
            if (this.inkPoints == null) {
                return false;
            }
            // Rebuilt on this item itself, just as undo builds the path on the action.
            this.path = new Path();
            for (int i = 0; i < this.inkPoints.size(); i++) {
                ArrayList<PointF> points = this.inkPoints.get(i);
                int size = points.size();
                if (size == 1) {
                    this.path.moveTo(AppUtil.toFxPointF(points.get(0)));
                    this.path.lineTo(new com.zaltero.sdk.common.fxcrt.PointF(points.get(0).x + 0.1f, points.get(0).y + 0.1f));
                } else {
                    for (int j = 0; j < size; j++) {
                        if (j == 0) {
                            this.path.moveTo(AppUtil.toFxPointF(points.get(j)));
                        } else {
                            this.path.lineTo(AppUtil.toFxPointF(points.get(j)));
                        }
                    }
                }
            }
            // This item, now holding the rebuilt path, is what addInkAnnot receives along with the
            // new annotation.
            this.inkManager.addInkAnnot(this.mPageIndex, (Ink) createAnnot, this, false, null);
            return true;
        } catch (PDFException e) {
            e.printStackTrace();
            return false;
        }
    }
}
