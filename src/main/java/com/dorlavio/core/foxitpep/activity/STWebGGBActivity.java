/*
 * A full-screen WebView screen that loads the "url" extra with script, file access, storage,
 * caching and zoom enabled, then shows a toast if no network is available. The WebView's timers
 * and state follow the activity through onPause and onResume. onDestroy deletes a generated HTML
 * file under the SubjectToolsManager path and then detaches and destroys the WebView, leaving
 * webView null so the later callbacks skip it.
 */
package com.dorlavio.core.foxitpep.activity;

import app.device.Agent;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.manager.SubjectToolsManager;

import java.io.File;

public class STWebGGBActivity extends Activity {
    public String url;
    public WebView webView;
    public RelativeLayout rootContainer;

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView so the layout is
        // inflated into a full-screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_ggb_activity);

        backButton = findViewById(R.id.back_iv);
        rootContainer = findViewById(R.id.ggb_root_container);
        webView = findViewById(R.id.ggb_web);

        assert(savedInstanceState != null);

        url = getIntent().getStringExtra("url");

        WebSettings siteSettings = webView.getSettings();
        siteSettings.setJavaScriptEnabled(true);
        // File access, together with access from file URLs, lets a page loaded from a file URL
        // reach other local files through script.
        siteSettings.setAllowFileAccess(true);
        siteSettings.setAllowFileAccessFromFileURLs(true);
        siteSettings.setMediaPlaybackRequiresUserGesture(false);
        siteSettings.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);//禁用水平滚动条
        webView.setVerticalScrollBarEnabled(true); //启用垂直滚动条
        siteSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  //根据cache-control决定是否从网络上取数据。
        siteSettings.setDomStorageEnabled(true);  //DOM Storage

        siteSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        siteSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        siteSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        siteSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        siteSettings.setBuiltInZoomControls(true);  //启用内置缩放控件
        siteSettings.setSupportMultipleWindows(false); //不支持多窗口
        siteSettings.setAppCacheEnabled(true); //启用或禁用 H5 (AppCache) 缓存功能
        siteSettings.setGeolocationEnabled(true); //启用地理定位
        siteSettings.setLoadWithOverviewMode(true); //加载进来后，页面自适应手机屏幕
        siteSettings.setAppCacheMaxSize(Long.MAX_VALUE); //缓存最大容量


        // The cache, database and geolocation stores go to separate directories from getDir, which
        // creates them on demand inside the app's private data area.
        siteSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        siteSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        siteSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        siteSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        siteSettings.setSaveFormData(true); //保存表单数据
        siteSettings.setSupportZoom(true); //启动缩放功能
        siteSettings.setDisplayZoomControls(true);
        siteSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= 21) {
            siteSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // Only the standard low, medium and high densities (120, 160 and 240 dpi) pick a default
        // zoom; any other density, such as 320 or 480, keeps the WebView default.
        if (densityDpi == 120) {
            siteSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == 160) {
            siteSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 240) {
            siteSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        // Fixes text scaling at 100 percent so the system font-size setting does not enlarge page
        // text.
        siteSettings.setTextZoom(100);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        // Loading starts before the network check, so the toast below only warns and never stops
        // the page from loading.
        webView.loadUrl(url);

        // 检查网络是否可用
        Context context = Agent.getContext();
        boolean ok;
        // Connectivity is read through Agent.getContext(); if that context is null, or there is no
        // active network, ok is false and the toast is shown.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo nw = manager.getActiveNetworkInfo();
            if (nw == null)
                ok = false;
            else
                ok = nw.isAvailable();
        } else {
            ok = false;
        }
        if (!ok) {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STWebGGBActivity.this.finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Removes this generated HTML file, if it exists, every time the activity is destroyed.
        File htmlFile = new File(SubjectToolsManager.getSTpath() + "resource/pub_cloud/110/data/ggb_index_show.html");
        if (htmlFile.exists()) {
            htmlFile.delete();
        }
        if (webView != null) {
            // The WebView is detached from its parent before destroy(), and the field is cleared
            // so that onPause and onResume, which test for null, leave it alone.
            rootContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

    }
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // pauseTimers applies to every WebView in the process, not just this one; onResume
            // undoes it with resumeTimers.
            webView.pauseTimers();//暂停所有WebView的定时器
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();//恢复pause()之前的状态。
        }
    }

}
