/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. The open document's annotation bookkeeping: find an annotation by id, and the undo and redo stacks.
 */
package com.zaltero.uiextensions;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.annots.AnnotUndoItem;

import java.util.ArrayList;

public class DocumentManager {
    private final ArrayList<AnnotUndoItem> undoItems = new ArrayList<>();
    private final ArrayList<AnnotUndoItem> redoItems = new ArrayList<>();

    /** The annotation with this unique id on the page, or null. */
    public Annot getAnnot(PDFPage page, String nm) {
        if (page == null || nm == null) return null;
        try {
            for (int i = 0; i < page.getAnnotCount(); i++) {
                Annot annot = page.getAnnot(i);
                if (nm.equals(annot.getUniqueID())) return annot;
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onAnnotAdded(PDFPage page, Annot annot) {
    }

    public void onAnnotModified(PDFPage page, Annot annot) {
    }

    public void onAnnotDeleted(PDFPage page, Annot annot) {
    }

    public void addUndoItem(AnnotUndoItem item) {
        undoItems.add(item);
        redoItems.clear();
    }

    public boolean canUndo() {
        return !undoItems.isEmpty();
    }

    public boolean canRedo() {
        return !redoItems.isEmpty();
    }

    public void undo() {
        if (!canUndo()) return;
        AnnotUndoItem item = undoItems.remove(undoItems.size() - 1);
        item.undo();
        redoItems.add(item);
    }

    public void redo() {
        if (!canRedo()) return;
        AnnotUndoItem item = redoItems.remove(redoItems.size() - 1);
        item.redo();
        undoItems.add(item);
    }
}
