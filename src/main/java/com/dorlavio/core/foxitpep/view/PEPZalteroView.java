package com.dorlavio.core.foxitpep.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorlavio.core.foxitpep.handler.ink.EraserToolHandler;
import com.dorlavio.core.foxitpep.handler.ink.InkToolHandler;
import com.dorlavio.core.foxitpep.handler.line.LineModule;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.UIExtensionsManager;

import app.annot.resource.PropertyBarPopup;
import app.pdf.eraser.InkAnnotManager;

/**
 * The textbook reader's page view: the PDF view with its UI extensions, on which it registers the
 * pen, the eraser (with its bar at the bottom) and the line module.
 */
public class PEPZalteroView extends FrameLayout {
    public PDFViewCtrl pdfViewCtrl;
    public UIExtensionsManager uiExtensionsManager;
    public InkAnnotManager inkAnnotManager;
    public InkToolHandler inkToolHandler;
    public EraserToolHandler eraserToolHandler;
    public LineModule lineModule;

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

        addView(uiExtensionsManager.getContentView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(eraserToolHandler.toolbar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void openDocument(String path) {
        uiExtensionsManager.openDocument(path, null);
    }
}
