/*
 * Stand-in for the closed PDF SDK's view (the SDK is a renderer and is not rebuilt). It opens a
 * PDF file (a local path, or an http(s) URL it downloads first), lays its pages out one under the
 * other at the view's width, draws them as plain white sheets with their ink and line
 * annotations, scrolls, converts between PDF, page-view and display coordinates, and hands
 * touches to the UI extensions (tools and annotation handlers) and taps to its listeners.
 */
package com.zaltero.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zaltero.sdk.l0.RmsOpener;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PDFViewCtrl extends FrameLayout {

    /** What the UI extensions get from the view: touches, taps and drawing, per page. */
    public interface UIExtensionsManager {
        boolean onTouchEvent(int pageIndex, MotionEvent motionEvent);

        boolean onSingleTapConfirmed(int pageIndex, MotionEvent motionEvent);

        void onDraw(int pageIndex, Canvas canvas);
    }

    public interface IDoubleTapEventListener {
        boolean onSingleTapConfirmed(MotionEvent motionEvent);

        boolean onDoubleTap(MotionEvent motionEvent);

        boolean onDoubleTapEvent(MotionEvent motionEvent);
    }

    public interface IDocEventListener {
        /** errCode 0: opened; else a PDFException error code. */
        void onDocOpened(PDFDoc doc, int errCode);
    }

    private static final int PAGE_GAP = 8;

    private PDFDoc doc;
    private UIExtensionsManager uiExtensionsManager;
    private Activity attachedActivity;
    private final ArrayList<IDoubleTapEventListener> doubleTapListeners = new ArrayList<>();
    private final ArrayList<IDocEventListener> docEventListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint pagePaint = new Paint();
    private final GestureDetector gestureDetector;

    public PDFViewCtrl(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.GRAY);
        pagePaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int page = getPageIndex(new PointF(e.getX(), e.getY()));
                if (page >= 0 && PDFViewCtrl.this.uiExtensionsManager != null
                        && PDFViewCtrl.this.uiExtensionsManager.onSingleTapConfirmed(page, e)) {
                    return true;
                }
                for (IDoubleTapEventListener l : new ArrayList<>(doubleTapListeners)) {
                    if (l.onSingleTapConfirmed(e)) return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (IDoubleTapEventListener l : new ArrayList<>(doubleTapListeners)) {
                    if (l.onDoubleTap(e)) return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                for (IDoubleTapEventListener l : new ArrayList<>(doubleTapListeners)) {
                    if (l.onDoubleTapEvent(e)) return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                int max = Math.max(0, contentHeight() - getHeight());
                scrollTo(0, (int) Math.max(0, Math.min(max, getScrollY() + dy)));
                return true;
            }
        });
    }

    public void setUIExtensionsManager(UIExtensionsManager manager) {
        uiExtensionsManager = manager;
    }

    public UIExtensionsManager getUIExtensionsManager() {
        return uiExtensionsManager;
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }

    /** The stand-in lays pages out one under another at the view's width, whatever the mode. */
    public void setPageLayoutMode(int mode) {
    }

    /** As setPageLayoutMode: pages fit the view's width. */
    public void setZoomMode(int mode) {
    }

    public void registerDoubleTapEventListener(IDoubleTapEventListener listener) {
        doubleTapListeners.add(listener);
    }

    public void registerDocEventListener(IDocEventListener listener) {
        docEventListeners.add(listener);
    }

    // ---- documents

    public void openDoc(String path, byte[] password) {
        if (RmsOpener.isRightsManaged(path)) {
            // rights-managed files go through the rights-management handler first
            RmsOpener.open(this, path);
            return;
        }
        PDFDoc newDoc = new PDFDoc(path);
        int err = newDoc.load(password);
        if (err == 0) {
            doc = newDoc;
            scrollTo(0, 0);
            invalidate();
        }
        onDocOpened(err == 0 ? newDoc : null, err);
    }

    /** A file or content path opens at once; an http(s) URL is downloaded to the cache first. */
    public void openDoc(final Uri uri, final byte[] password) {
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            openDoc(uri.getPath(), password);
            return;
        }
        final File file = new File(getContext().getCacheDir(), "pdf-" + Integer.toHexString(uri.toString().hashCode()) + ".pdf");
        new Thread(() -> {
            boolean ok = download(uri.toString(), file);
            mainHandler.post(() -> {
                if (ok) openDoc(file.getPath(), password);
                else onDocOpened(null, PDFException.e_ErrFile);
            });
        }, "pdf-download").start();
    }

    private static boolean download(String url, File to) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != 200) return false;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                    in.transferTo(out);
                }
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Tells the doc listeners how an open ended (also used by the rights-management handler). */
    public void onDocOpened(PDFDoc opened, int errCode) {
        for (IDocEventListener l : new ArrayList<>(docEventListeners)) {
            l.onDocOpened(opened, errCode);
        }
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public int getPageCount() {
        try {
            return doc == null ? 0 : doc.getPageCount();
        } catch (PDFException e) {
            return 0;
        }
    }

    // ---- layout: pages one under the other, each as wide as the view

    private PDFPage page(int index) {
        try {
            return doc == null ? null : doc.getPage(index);
        } catch (PDFException e) {
            return null;
        }
    }

    private float scale(int pageIndex) {
        PDFPage page = page(pageIndex);
        if (page == null) return 1f;
        return getWidth() > 0 ? getWidth() / page.getWidth() : 1f;
    }

    public int getPageViewWidth(int pageIndex) {
        PDFPage page = page(pageIndex);
        return page == null ? 0 : Math.round(page.getWidth() * scale(pageIndex));
    }

    public int getPageViewHeight(int pageIndex) {
        PDFPage page = page(pageIndex);
        return page == null ? 0 : Math.round(page.getHeight() * scale(pageIndex));
    }

    private int pageTop(int pageIndex) {
        int top = 0;
        for (int i = 0; i < pageIndex; i++) top += getPageViewHeight(i) + PAGE_GAP;
        return top;
    }

    private int contentHeight() {
        int count = getPageCount();
        return count == 0 ? 0 : pageTop(count) - PAGE_GAP;
    }

    /** The page under a point of the view, or -1. */
    public int getPageIndex(PointF displayPoint) {
        float y = displayPoint.y + getScrollY();
        for (int i = 0; i < getPageCount(); i++) {
            int top = pageTop(i);
            if (y >= top && y < top + getPageViewHeight(i)) return i;
        }
        return -1;
    }

    public int getCurrentPage() {
        for (int i = 0; i < getPageCount(); i++) {
            if (pageTop(i) + getPageViewHeight(i) > getScrollY()) return i;
        }
        return getPageCount() == 0 ? -1 : 0;
    }

    public boolean isPageVisible(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) return false;
        int top = pageTop(pageIndex) - getScrollY();
        int height = getHeight() > 0 ? getHeight() : Integer.MAX_VALUE / 2;
        return top < height && top + getPageViewHeight(pageIndex) > 0;
    }

    public void refresh(int pageIndex, Rect rect) {
        invalidate();
    }

    public void addTask(Task task) {
        task.execute();
        task.finish();
    }

    // ---- coordinates: PDF space (points, y up), page view (pixels from the page's top left),
    // display (pixels in this view)

    public boolean convertPdfRectToPageViewRect(RectF pdfRect, RectF pvRect, int pageIndex) {
        PDFPage page = page(pageIndex);
        if (page == null) return false;
        float s = scale(pageIndex);
        float h = page.getHeight();
        pvRect.set(pdfRect.left * s, (h - pdfRect.top) * s, pdfRect.right * s, (h - pdfRect.bottom) * s);
        pvRect.sort();
        return true;
    }

    /** The result has top above bottom, as PDF rectangles do. */
    public boolean convertPageViewRectToPdfRect(RectF pvRect, RectF pdfRect, int pageIndex) {
        PDFPage page = page(pageIndex);
        if (page == null) return false;
        float s = scale(pageIndex);
        float h = page.getHeight();
        float top = h - Math.min(pvRect.top, pvRect.bottom) / s;
        float bottom = h - Math.max(pvRect.top, pvRect.bottom) / s;
        pdfRect.set(Math.min(pvRect.left, pvRect.right) / s, top, Math.max(pvRect.left, pvRect.right) / s, bottom);
        return true;
    }

    public boolean convertPageViewPtToPdfPt(PointF pvPt, PointF pdfPt, int pageIndex) {
        PDFPage page = page(pageIndex);
        if (page == null) return false;
        float s = scale(pageIndex);
        pdfPt.set(pvPt.x / s, page.getHeight() - pvPt.y / s);
        return true;
    }

    public boolean convertDisplayViewPtToPageViewPt(PointF displayPt, PointF pvPt, int pageIndex) {
        pvPt.set(displayPt.x, displayPt.y + getScrollY() - pageTop(pageIndex));
        return true;
    }

    // ---- touch and drawing

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (doc == null) return super.onTouchEvent(event);
        int page = getPageIndex(new PointF(event.getX(), event.getY()));
        if (page >= 0 && uiExtensionsManager != null && uiExtensionsManager.onTouchEvent(page, event)) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < getPageCount(); i++) {
            if (!isPageVisible(i)) continue;
            PDFPage page = page(i);
            float s = scale(i);
            canvas.save();
            canvas.translate(0, pageTop(i));
            canvas.drawRect(0, 0, getPageViewWidth(i), getPageViewHeight(i), pagePaint);
            canvas.save();
            canvas.scale(s, -s);
            canvas.translate(0, -page.getHeight());
            page.drawAnnots(canvas, 1.5f);
            canvas.restore();
            if (uiExtensionsManager != null) uiExtensionsManager.onDraw(i, canvas);
            canvas.restore();
        }
    }
}
