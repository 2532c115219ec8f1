/*
 * Stand-in for the closed PDF SDK: an annotation kept in memory on its page. Types follow the PDF
 * annotation subtypes in the SDK's numbering (4 line, 9 highlight, 15 ink, 21 screen).
 */
package com.zaltero.sdk.pdf.annots;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFPage;

public class Annot {
    public static final int e_Line = 4;
    public static final int e_Highlight = 9;
    public static final int e_Ink = 15;
    public static final int e_Screen = 21;

    private final PDFPage page;
    private final int type;
    private RectF rect;
    private String content = "";
    private String uniqueID = "";
    private int flags;

    public Annot(PDFPage page, int type, RectF rect) {
        this.page = page;
        this.type = type;
        this.rect = new RectF(rect.left, rect.bottom, rect.right, rect.top);
    }

    public int getType() {
        return type;
    }

    public PDFPage getPage() {
        return page;
    }

    public RectF getRect() throws PDFException {
        return new RectF(rect.left, rect.bottom, rect.right, rect.top);
    }

    public boolean move(RectF rect) throws PDFException {
        this.rect = new RectF(rect.left, rect.bottom, rect.right, rect.top);
        return true;
    }

    public String getContent() throws PDFException {
        return content;
    }

    public void setContent(String content) throws PDFException {
        this.content = content == null ? "" : content;
    }

    public String getUniqueID() throws PDFException {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) throws PDFException {
        this.uniqueID = uniqueID == null ? "" : uniqueID;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Draws the plain look of the annotation in PDF space; only ink and lines have one here. */
    public void draw(Canvas canvas, Paint paint) {
    }
}
