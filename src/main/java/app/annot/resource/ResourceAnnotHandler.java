/*
 * Draws and handles image-type annotations whose content is JSON describing a resource. When
 * drawEnabled is set, onDraw outlines each qualifying annotation on the page before the inherited
 * drawing runs; otherwise it only defers to the parent. Touch events are left unconsumed. A
 * confirmed single tap parses the annotation's content and passes it to the registered
 * ResourceListener.
 */
package app.annot.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.annots.multimedia.screen.image.PDFImageAnnotHandler;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorlavio.core.foxitpep.model.AnnotContentModel;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.libcommon.PEPLog;

public class ResourceAnnotHandler extends PDFImageAnnotHandler {


    public Paint borderPaint;
    public ResourceListener listener;
    /**
     * Off by default; while it is false, onDraw skips the outline pass entirely.
     */
    public boolean drawEnabled = false;

    /**
     * Callback set by the host; of its methods, this class only ever calls onOpenRes.
     */
    public interface ResourceListener {
        void onOpenRes(AnnotContentModel contentModel, Annot annot);

        void onDeleteRes(AnnotContentModel contentModel);

        void onModifyAnnot(Annot annot, int pageIndex);
    }


    public ResourceAnnotHandler(Context context, PDFViewCtrl pdfViewCtrl) {
        super(context, pdfViewCtrl);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(1.5f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#ED7000"));
    }

    @Override
    public void onDraw(int pageIndex, Canvas canvas) {
        if (!drawEnabled) {
            super.onDraw(pageIndex, canvas);
            return;
        }

        //只绘制资源批注
        try {
            // Walks every annotation on the page and outlines those whose content has restype 7, 2
            // or 9. The outlines are drawn first, so the parent's drawing lands over them.
            PDFPage page = mPdfViewCtrl.getDoc().getPage(pageIndex);
            int count = page.getAnnotCount();
            if (count > 0) {
                RectF bbox = new RectF(0, 0, 0, 0);
                for (int index = 0; index < count; index++) {
                    Annot annot = page.getAnnot(index);
                    // Highlights and annotations whose flags equal 32 are skipped.
                    if (Annot.e_Highlight == annot.getType()) {
                        continue;
                    }
                    if (annot.getFlags() == 32) {
                        continue;
                    }

                    // A null or empty content string parses to a null model, so that annotation is
                    // passed over without an outline.
                    Gson gSon = new Gson();
                    try {
                        AnnotContentModel annotContentModel = gSon.fromJson(annot.getContent(), AnnotContentModel.class);
                        if (annotContentModel != null && (7 == annotContentModel.restype ||
                                2 == annotContentModel.restype
                                || 9 == annotContentModel.restype
                        )) {
                            com.zaltero.sdk.common.fxcrt.RectF pdfRect = annot.getRect();
                            // Moves each side inward by half a unit in PDF space, where top is
                            // greater than bottom, so the outline sits just inside the
                            // annotation's rectangle. The result is then mapped to page-view
                            // pixels in place.
                            bbox.set((float) (pdfRect.getLeft() + 0.5), (float) (pdfRect.getTop() - 0.5), (float) (pdfRect.getRight() - 0.5), (float) (pdfRect.getBottom() + 0.5));

                            mPdfViewCtrl.convertPdfRectToPageViewRect(bbox, bbox, pageIndex);
                            canvas.drawRect(bbox, borderPaint);
                        }
                    } catch (Exception e) {
                        // skip annotations whose content cannot be parsed or drawn
                    }
                }
            }
        } catch (PDFException e) {
            // A page read failure abandons the outline pass but still falls through to the parent
            // drawing below.
            e.printStackTrace();
        }
        super.onDraw(pageIndex, canvas);

    }


    /**
     * Returning false leaves every touch event for other handlers.
     */
    @Override
    public boolean onTouchEvent(int pageIndex, MotionEvent motionEvent, Annot annot) {
        return false;
    }


    /**
     * Always reports the tap as handled, even when parsing fails or no listener is set. A null
     * model, such as from empty content, shows an error toast instead of reaching the listener.
     */
    @Override
    public boolean onSingleTapConfirmed(int pageIndex, MotionEvent motionEvent, Annot annot) {

        try {
            Gson gSon = new Gson();
            AnnotContentModel annotContentModel = gSon.fromJson(annot.getContent(), AnnotContentModel.class);

            if (annotContentModel == null) {
                ToastPEP.show("内容错误");
                return true;
            }
            if (listener != null) {
                listener.onOpenRes(annotContentModel, annot);
            }

            PEPLog.i(ResourceAnnotHandler.class, annot.getContent());

        } catch (PDFException | JsonSyntaxException e) {
            e.printStackTrace();
        }


        return true;
    }
}
