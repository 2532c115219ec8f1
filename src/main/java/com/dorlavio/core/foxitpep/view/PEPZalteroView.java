package com.dorlavio.core.foxitpep.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorlavio.core.foxitpep.handler.ink.EraserToolHandler;
import com.dorlavio.core.foxitpep.handler.ink.InkToolHandler;
import com.dorlavio.core.foxitpep.handler.line.LineModule;
import com.dorlavio.core.foxitpep.model.AnnotContentModel;
import com.google.gson.Gson;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.utils.AppDmUtil;

import app.annot.resource.PropertyBarPopup;
import app.annot.resource.ResourceAnnotHandler;
import app.pdf.eraser.InkAnnotManager;
import app.pdf.support.AnnotPlacement;

/**
 * The textbook reader's page view: the PDF view with its UI extensions, on which it registers the
 * pen, the eraser (with its bar at the bottom), the line module and the handler of resource
 * annotations (a tap on one goes to resourceAnnotHandler.listener).
 */
public class PEPZalteroView extends FrameLayout {
    public PDFViewCtrl pdfViewCtrl;
    public UIExtensionsManager uiExtensionsManager;
    public InkAnnotManager inkAnnotManager;
    public InkToolHandler inkToolHandler;
    public EraserToolHandler eraserToolHandler;
    public LineModule lineModule;
    public ResourceAnnotHandler resourceAnnotHandler;

    /** A resource annotation's side, in points. */
    public static final float RES_ANNOT_SIZE = 20;

    public PEPZalteroView(Context context) {
        this(context, null);
    }

    public PEPZalteroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pdfViewCtrl = new PDFViewCtrl(context);
        uiExtensionsManager = new UIExtensionsManager(context, pdfViewCtrl);
        pdfViewCtrl.setUIExtensionsManager(uiExtensionsManager);
        if (context instanceof Activity) {
            uiExtensionsManager.setAttachedActivity((Activity) context);
        }

        inkAnnotManager = new InkAnnotManager(context, pdfViewCtrl);
        inkToolHandler = new InkToolHandler(context, pdfViewCtrl, inkAnnotManager);
        eraserToolHandler = new EraserToolHandler(context, pdfViewCtrl, uiExtensionsManager, inkAnnotManager, new PropertyBarPopup());
        uiExtensionsManager.registerToolHandler(inkToolHandler);
        uiExtensionsManager.registerToolHandler(eraserToolHandler);
        lineModule = new LineModule(context, pdfViewCtrl, uiExtensionsManager);
        lineModule.loadModule();
        resourceAnnotHandler = new ResourceAnnotHandler(context, pdfViewCtrl);
        resourceAnnotHandler.drawEnabled = true;
        uiExtensionsManager.registerAnnotHandler(resourceAnnotHandler);

        addView(uiExtensionsManager.getContentView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(eraserToolHandler.toolbar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void openDocument(String path) {
        uiExtensionsManager.openDocument(path, null);
    }

    /**
     * Puts a resource annotation on the page at the first free spot around nearRect (PDF space,
     * top above bottom), its content the resource as JSON.
     */
    public Annot addResourceAnnot(int pageIndex, RectF nearRect, AnnotContentModel content) throws PDFException {
        PDFPage page = pdfViewCtrl.getDoc().getPage(pageIndex);
        RectF pageRect = new RectF(0, page.getHeight(), page.getWidth(), 0);
        PointF point = AnnotPlacement.findFreePoint(nearRect, page, pageRect, 0);
        float half = RES_ANNOT_SIZE / 2;
        Annot annot = page.addAnnot(Annot.e_Screen, new com.zaltero.sdk.common.fxcrt.RectF(
                point.x - half, point.y - half, point.x + half, point.y + half));
        annot.setUniqueID(AppDmUtil.randomUUID(null));
        annot.setContent(new Gson().toJson(content));
        uiExtensionsManager.getDocumentManager().onAnnotAdded(page, annot);
        pdfViewCtrl.invalidate();
        return annot;
    }
}
