/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. An annotation edit; its type says which of add, modify or delete EditAnnotTask runs.
 */
package com.zaltero.uiextensions.annots.common;

import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.annots.AnnotUndoItem;
import com.zaltero.uiextensions.utils.Event;

public abstract class EditAnnotEvent extends Event {
    public static final int EVENTTYPE_ADD = 1;
    public static final int EVENTTYPE_MODIFY = 2;
    public static final int EVENTTYPE_DELETE = 3;

    public Annot mAnnot;
    public AnnotUndoItem mUndoItem;

    public abstract boolean add();

    public abstract boolean modify();

    public abstract boolean delete();
}
