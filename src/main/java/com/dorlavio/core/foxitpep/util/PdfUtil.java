/*
 * Converts rectangles between Android and the PDF SDK types, loads and fully parses PDF pages,
 * renders a page into a white-backed bitmap and writes bitmaps to files. renderPage goes through
 * loadPage, so a page is always parsed before it is rendered. Both drive the SDK's progressive
 * jobs to the end by calling resume until the status is no longer e_ToBeContinued. Failures come
 * back as a null or false result, often with a ToastPEP message, rather than as exceptions.
 */
package com.dorlavio.core.foxitpep.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.Renderer;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;

import java.io.File;
import java.io.FileOutputStream;

public class PdfUtil {
    public static RectF getZalteroRectF(android.graphics.RectF rect){
        if(rect == null) return null;

        // The SDK rectangle takes its arguments in left, bottom, right, top order, so the Android
        // top edge goes into the last slot; null input yields null.
        return new RectF(rect.left, rect.bottom, rect.right, rect.top);
    }

    public static android.graphics.RectF getRectF(RectF rect) {

        try {
            // Any exception from the getters, including one from a null argument, is printed and
            // turned into a null result.
            return new android.graphics.RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static android.graphics.RectF getRectF(Annot annot) {
        try {
            // annot must be non-null; a PDFException from getRect is printed and the method falls
            // through to return null.
            RectF rect = annot.getRect();
            return new android.graphics.RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
        } catch (PDFException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得 PDFPage 对象，并且将其解析
     * @param pageIndex  从0开始
     */
    public static PDFPage loadPage(Context context, PDFDoc pdfDoc, int pageIndex, int flag) {

        if (null == pdfDoc) {
            ToastPEP.show("The document is null!");
            return null;
        }
        PDFPage pdfPage = null;

        try {
            // pageIndex is zero-based. A PDFException here or during parsing is toasted, and the
            // method then returns whatever pdfPage holds, which may be null or an unparsed page.
            pdfPage = pdfDoc.getPage(pageIndex);
            if (pdfPage == null) {
                ToastPEP.show("Get Page error");
                return pdfPage;
            }

            //parse page
            if (!pdfPage.isParsed()) {
                // flag selects the parse options. The loop below keeps resuming the same job, so
                // this call blocks the current thread until parsing ends.
                Progressive progressive = pdfPage.startParse(flag, null, false);
                int ret = Progressive.e_ToBeContinued;
                while (ret == Progressive.e_ToBeContinued) {
                    ret = progressive.resume();
                }
                // Only e_Error counts as failure; any other final status returns the parsed page.
                if (ret == Progressive.e_Error) {
                    ToastPEP.show("Parse Page error!");
                    return null;
                }
            }
        } catch (PDFException e) {
            ToastPEP.show("Load Page error. " + e.getMessage());
        }
        return pdfPage;
    }

    public static Rect rectFToRect(android.graphics.RectF rectF) {
        // Each edge is truncated toward zero, so a left of 10.7 becomes 10 and a top of -0.5
        // becomes 0.
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    public static android.graphics.RectF rectToRectF(Rect rect) {
        return new android.graphics.RectF(rect);
    }

    public static Bitmap renderPage(Context context, PDFDoc pdfDoc, int pageIndex) {

        if (null == pdfDoc) {
            return null;
        }
        try {
            if (pageIndex > pdfDoc.getPageCount()) {
                return null;
            }

            // Parse flag 0 is passed here, and loadPage shows its own toast before returning null.
            PDFPage page = loadPage(context, pdfDoc, pageIndex, 0);
            if (null == page || page.isEmpty()) {
                return null;
            }
            //create a bitmap
            Bitmap pdfBitmap = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(), Bitmap.Config.RGB_565);
            //fill the bitmap with a white background
            pdfBitmap.eraseColor(Color.WHITE);

            Renderer pageRenderer = new Renderer(pdfBitmap, true);

            // The matrix maps the whole page onto the bitmap from origin (0,0), at its full size
            // and with rotation 0.
            Matrix2D matrix = page.getDisplayMatrix(0, 0, (int) page.getWidth(), (int) page.getHeight(), 0);

            //start render
            Progressive progressive = pageRenderer.startRender(page, matrix, null);
            int ret = Progressive.e_ToBeContinued;
            while (ret == Progressive.e_ToBeContinued) {
                ret = progressive.resume();
            }

            if (ret == Progressive.e_Error) {
                ToastPEP.show(String.format("Failed to render the page No.%d failed!", pageIndex));
                return null;
            }
            return pdfBitmap;

        } catch (PDFException e) {
            ToastPEP.show(String.format("Failed to render the page No.%d! %s", pageIndex, e.getMessage()));
        }

        return null;
    }

    // save image file to file
    public static boolean saveImageFile(Bitmap bitmap, Bitmap.CompressFormat format, String filePath) {
        File imgFile = new File(filePath);
        try {
            FileOutputStream out = new FileOutputStream(imgFile);
            // Quality 100 is the top setting for JPEG or WEBP and is ignored for PNG. Any
            // exception, such as a missing parent directory, makes the method return false.
            bitmap.compress(format, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
