/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. One undoable annotation change, kept by DocumentManager.
 */
package com.zaltero.uiextensions.annots;

import android.graphics.RectF;

import com.zaltero.sdk.PDFViewCtrl;

public abstract class AnnotUndoItem {
    public PDFViewCtrl mPdfViewCtrl;
    public int mPageIndex;
    /** The annotation's unique id. */
    public String mNM;
    /** Its rectangle in PDF space (top above bottom). */
    public RectF mBBox;

    public abstract boolean undo();

    public abstract boolean redo();
}
