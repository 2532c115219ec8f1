package app.pdf.eraser;

import android.graphics.PointF;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.common.Path;
import com.zaltero.uiextensions.annots.AnnotUndoItem;

import java.util.ArrayList;

/**
 * What the ink undo items share: the manager that applies them and the ink's strokes, as points
 * in PDF space and as the path built from them.
 */
public abstract class InkUndoItemBase extends AnnotUndoItem {
    public InkAnnotManager inkManager;
    public ArrayList<ArrayList<PointF>> inkPoints;
    public Path path;

    public InkUndoItemBase(InkAnnotManager inkAnnotManager, PDFViewCtrl pdfViewCtrl) {
        this.inkManager = inkAnnotManager;
        this.mPdfViewCtrl = pdfViewCtrl;
    }
}
