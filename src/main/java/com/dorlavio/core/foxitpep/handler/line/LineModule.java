/*
 * Creates the three line tool handlers and the LineArrowDrawer they share, then registers them and
 * the module with the UI extensions manager. loadModule must run before any handler is used,
 * because each handler reads mDrawer through this module on every call. unloadModule unregisters
 * the handlers but leaves the drawer in place and does not unregister the module.
 */
package com.dorlavio.core.foxitpep.handler.line;

import android.content.Context;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.Module;
import com.zaltero.uiextensions.UIExtensionsManager;

import app.annot.line.LineArrowDrawer;

/**
 * The line tools: plain line, arrow ("LineArrow") and distance ("LineDimension"), sharing one
 * LineArrowDrawer.
 */
public class LineModule implements Module {
    public final Context mContext;
    public final PDFViewCtrl mPdfViewCtrl;
    public final UIExtensionsManager mUiExtensionsManager;
    public LineArrowDrawer mDrawer;
    public LineToolHandler mLineToolHandler;
    public LineToolHandler mArrowToolHandler;
    public LineToolHandler mDistanceToolHandler;

    public LineModule(Context context, PDFViewCtrl pdfViewCtrl, UIExtensionsManager uiExtensionsManager) {
        mContext = context;
        mPdfViewCtrl = pdfViewCtrl;
        mUiExtensionsManager = uiExtensionsManager;
    }

    @Override
    public String getName() {
        return "Line Module";
    }

    @Override
    public boolean loadModule() {
        // The drawer comes first, since the handlers read their type, width, bounds and paths from
        // it through this module.
        mDrawer = new LineArrowDrawer(mContext, this);
        // A null type is the plain line; the other strings become each created line's intent.
        mLineToolHandler = new LineToolHandler(mContext, mPdfViewCtrl, this, null);
        mArrowToolHandler = new LineToolHandler(mContext, mPdfViewCtrl, this, "LineArrow");
        mDistanceToolHandler = new LineToolHandler(mContext, mPdfViewCtrl, this, "LineDimension");
        mUiExtensionsManager.registerToolHandler(mLineToolHandler);
        mUiExtensionsManager.registerToolHandler(mArrowToolHandler);
        mUiExtensionsManager.registerToolHandler(mDistanceToolHandler);
        mUiExtensionsManager.registerModule(this);
        return true;
    }

    @Override
    public boolean unloadModule() {
        mUiExtensionsManager.unregisterToolHandler(mLineToolHandler);
        mUiExtensionsManager.unregisterToolHandler(mArrowToolHandler);
        mUiExtensionsManager.unregisterToolHandler(mDistanceToolHandler);
        return true;
    }
}
