/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. It holds the viewer's modules, tools and annotation handlers: the current tool gets the touches on the pages, a tap on an annotation goes to the handler of its type, and both draw over the pages.
 */
package com.zaltero.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.annots.AnnotHandler;

import java.util.ArrayList;

public class UIExtensionsManager implements PDFViewCtrl.UIExtensionsManager {
    private final Context context;
    private final PDFViewCtrl pdfViewCtrl;
    private final DocumentManager documentManager = new DocumentManager();
    private final ArrayList<Module> modules = new ArrayList<>();
    private final ArrayList<ToolHandler> toolHandlers = new ArrayList<>();
    private final ArrayList<AnnotHandler> annotHandlers = new ArrayList<>();
    private ToolHandler currentToolHandler;
    private Activity attachedActivity;
    private int state = 1;

    public UIExtensionsManager(Context context, PDFViewCtrl pdfViewCtrl) {
        this.context = context;
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public Context getContext() {
        return context;
    }

    public DocumentManager getDocumentManager() {
        return documentManager;
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
        pdfViewCtrl.setAttachedActivity(activity);
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }

    public void openDocument(String path, byte[] password) {
        pdfViewCtrl.openDoc(path, password);
    }

    /** The view to put on screen: the stand-in has no frame around the pages. */
    public View getContentView() {
        return pdfViewCtrl;
    }

    public void registerModule(Module module) {
        if (!modules.contains(module)) modules.add(module);
    }

    public void unregisterModule(Module module) {
        modules.remove(module);
    }

    public Module getModuleByName(String name) {
        for (Module module : modules) {
            if (module.getName().equals(name)) return module;
        }
        return null;
    }

    public void registerToolHandler(ToolHandler handler) {
        if (!toolHandlers.contains(handler)) toolHandlers.add(handler);
    }

    public void unregisterToolHandler(ToolHandler handler) {
        toolHandlers.remove(handler);
        if (currentToolHandler == handler) setCurrentToolHandler(null);
    }

    public void setCurrentToolHandler(ToolHandler handler) {
        if (currentToolHandler == handler) return;
        if (currentToolHandler != null) currentToolHandler.onDeactivate();
        currentToolHandler = handler;
        if (handler != null) handler.onActivate();
        pdfViewCtrl.invalidate();
    }

    public ToolHandler getCurrentToolHandler() {
        return currentToolHandler;
    }

    public void registerAnnotHandler(AnnotHandler handler) {
        unregisterAnnotHandler(getAnnotHandlerByType(handler.getType()));
        annotHandlers.add(handler);
    }

    public void unregisterAnnotHandler(AnnotHandler handler) {
        annotHandlers.remove(handler);
    }

    public AnnotHandler getAnnotHandlerByType(int type) {
        for (AnnotHandler handler : annotHandlers) {
            if (handler.getType() == type) return handler;
        }
        return null;
    }

    public void changeState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean onTouchEvent(int pageIndex, MotionEvent motionEvent) {
        return currentToolHandler != null && currentToolHandler.onTouchEvent(pageIndex, motionEvent);
    }

    @Override
    public boolean onSingleTapConfirmed(int pageIndex, MotionEvent motionEvent) {
        Annot annot = annotAt(pageIndex, new PointF(motionEvent.getX(), motionEvent.getY()));
        AnnotHandler handler = annot == null ? null : getAnnotHandlerByType(annot.getType());
        return handler != null && handler.onSingleTapConfirmed(pageIndex, motionEvent, annot);
    }

    @Override
    public void onDraw(int pageIndex, Canvas canvas) {
        for (AnnotHandler handler : new ArrayList<>(annotHandlers)) {
            handler.onDraw(pageIndex, canvas);
        }
        if (currentToolHandler != null) currentToolHandler.onDraw(pageIndex, canvas);
    }

    /** The topmost annotation under a point of the view. */
    private Annot annotAt(int pageIndex, PointF displayPt) {
        PointF pt = new PointF();
        pdfViewCtrl.convertDisplayViewPtToPageViewPt(displayPt, pt, pageIndex);
        pdfViewCtrl.convertPageViewPtToPdfPt(pt, pt, pageIndex);
        try {
            PDFPage page = pdfViewCtrl.getDoc().getPage(pageIndex);
            for (int i = page.getAnnotCount() - 1; i >= 0; i--) {
                Annot annot = page.getAnnot(i);
                RectF r = annot.getRect();
                if (pt.x >= r.left && pt.x <= r.right && pt.y >= r.bottom && pt.y <= r.top) return annot;
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }
        return null;
    }
}
