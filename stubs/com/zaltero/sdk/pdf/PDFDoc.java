/*
 * Stand-in for the closed PDF SDK: a PDF file's pages and their sizes, read with Apache PDFBox.
 * Annotations added later are kept in memory only.
 */
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PDFDoc {
    private final String path;
    private final ArrayList<PDFPage> pages = new ArrayList<>();
    private boolean loaded;

    public PDFDoc(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Returns 0 once the pages are read, else a PDFException error code. */
    public int load(byte[] password) {
        File file = new File(path);
        if (!file.isFile()) return PDFException.e_ErrFile;
        String pwd = password == null ? "" : new String(password);
        try (PDDocument doc = Loader.loadPDF(file, pwd)) {
            pages.clear();
            for (PDPage p : doc.getPages()) {
                PDRectangle box = p.getMediaBox();
                boolean turned = p.getRotation() % 180 != 0;
                float w = turned ? box.getHeight() : box.getWidth();
                float h = turned ? box.getWidth() : box.getHeight();
                pages.add(new PDFPage(this, pages.size(), w, h, p.hasContents()));
            }
            loaded = true;
            return 0;
        } catch (IOException e) {
            return PDFException.e_ErrFormat;
        }
    }

    public int getPageCount() throws PDFException {
        return pages.size();
    }

    public PDFPage getPage(int index) throws PDFException {
        if (!loaded || index < 0 || index >= pages.size()) {
            throw new PDFException(PDFException.e_ErrParam, "no page " + index);
        }
        return pages.get(index);
    }
}
