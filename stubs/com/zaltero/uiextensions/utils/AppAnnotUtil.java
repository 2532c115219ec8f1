/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. Annotation helpers.
 */
package com.zaltero.uiextensions.utils;

import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.sdk.pdf.annots.Line;

public final class AppAnnotUtil {
    private AppAnnotUtil() {
    }

    /** The annotation as the class of its type, or null when it is not of that type. */
    public static Annot createAnnot(Annot annot, int type) {
        if (annot == null || annot.getType() != type) return null;
        if (type == Annot.e_Ink && !(annot instanceof Ink)) return null;
        if (type == Annot.e_Line && !(annot instanceof Line)) return null;
        return annot;
    }

    /** The space, in page-view pixels, kept between an annotation and its selection box. */
    public static float getAnnotBBoxSpace() {
        return 5f;
    }
}
