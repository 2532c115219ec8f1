/*
 * Shows a PDF from a local path or a URL in a Zaltero PDFViewCtrl with its UIExtensionsManager,
 * under a title bar that slides away and back on each single tap. initView must run before
 * initData, because initData writes to the title text and container that initView looks up.
 * initData then builds the viewer, sets layout and zoom for the current orientation, unloads
 * unwanted modules, opens the document and attaches the content view. Later rotations reset layout
 * and zoom in onConfigurationChanged.
 */
package com.dorlavio.core.foxitpep.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.Module;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.libbase.PEPBaseActivity;

/**
 * 功能: PdfResActivity
 */

public class PdfResActivity extends PEPBaseActivity {
    public PDFViewCtrl pdfViewCtrl;
    public UIExtensionsManager uiExtensionsManager;
    public RelativeLayout container;

    public String docPath;
    public String docTitle;
    public String docUrl;

    public LinearLayout titleBack;
    public TextView titleContent;

    public RelativeLayout titleView;
    /**
     * Tracks whether the title bar is currently on screen and is flipped on every confirmed single
     * tap.
     */
    public boolean titleVisible = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_res;
    }

    @Override
    public void initListener() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        docPath = getIntent().getStringExtra("path");
        getIntent().getStringExtra("bookId");
        docUrl = getIntent().getStringExtra("url");
        docTitle = getIntent().getStringExtra("title");
        titleContent.setText(docTitle);

        // The manager is linked to the view and to this activity before any module is unloaded,
        // because unloadModuleByName does nothing while uiExtensionsManager is null.
        pdfViewCtrl = new PDFViewCtrl(this);
        uiExtensionsManager = new UIExtensionsManager(this, pdfViewCtrl);
        pdfViewCtrl.setUIExtensionsManager(uiExtensionsManager);
        uiExtensionsManager.setAttachedActivity(this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pdfViewCtrl.setPageLayoutMode(1);
            pdfViewCtrl.setZoomMode(2);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            pdfViewCtrl.setPageLayoutMode(1);
            pdfViewCtrl.setZoomMode(1);
        }

        // Remove unnecessary modules
        unloadModuleByName("Stamp Module");
        unloadModuleByName("PDFImage Module");
        unloadModuleByName("Note Module");
        unloadModuleByName("Page Navigation Module");
        unloadModuleByName("TextSelect Module");
        unloadModuleByName("Search Module");

        pdfViewCtrl.registerDoubleTapEventListener(doubleTapListener);
        // Clearing the container first means it holds only the single content view added at the
        // end.
        container.removeAllViews();

        // A non-empty local path wins over the URL; if both are empty, nothing is opened, but the
        // content view is still added below.
        if (docPath != null && !docPath.isEmpty()) {
            uiExtensionsManager.openDocument(docPath, null);
        } else if (docUrl != null && !docUrl.isEmpty()) {
            Uri uri = Uri.parse(docUrl);
            pdfViewCtrl.openDoc(uri, null);
        }

        container.addView(uiExtensionsManager.getContentView());
    }

    @Override
    public void initView() {
        container  = findViewById(R.id.rl_container);

        titleBack  = findViewById(R.id.title_back);
        titleContent  = findViewById(R.id.title_content);

        titleView =findViewById(R.id.rl_tittle_view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pdfViewCtrl.setPageLayoutMode(3);
            pdfViewCtrl.setZoomMode(2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pdfViewCtrl.setPageLayoutMode(1);
            pdfViewCtrl.setZoomMode(1);
        }
    }

    /**
     * 单击pdf切换标题栏的显示与隐藏
     */
    public PDFViewCtrl.IDoubleTapEventListener doubleTapListener = new PDFViewCtrl.IDoubleTapEventListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            pdfViewCtrl.getCurrentPage();

            // Hiding moves the bar up by its own height, so a 120 px bar goes to translationY
            // -120, and showing returns it to 0; only the drawing moves, not the layout slot.
            if (titleVisible) {
                titleView.animate().translationY(-titleView.getHeight()).start();
            } else {
                titleView.animate().translationY(0).start();
            }
            titleVisible = !titleVisible;

            // Returning true marks the single tap as consumed.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            /**
             *  双击事件
             * */
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) { return false; }
    };

    /**
     * Unregisters the named module from the manager and then unloads it; an unknown name, or a
     * call made before the manager exists, does nothing.
     */
    public void unloadModuleByName(String name){
        if (uiExtensionsManager != null){
            Module module = uiExtensionsManager.getModuleByName(name);
            if (module != null){
                uiExtensionsManager.unregisterModule(module);
                module.unloadModule();
            }
        }
    }

}
