/*
 * Runs a full-screen, immersive WebView player for the page named by the "url" extra, either
 * remote or local. onCreate builds and configures the WebView, installs HanziWebViewClient, loads
 * the page and wires the cancel button. loadJsResponse maps script URLs containing "/20/" to files
 * under the shared jsPath, guarded by the same containment check as BookHtmlPlayerActivity. The
 * lifecycle methods pause, resume and tear down the WebView.
 */
package com.dorlavio.core.foxitpep.activity;

import app.ui.bookdetail.listeners.HanziWebViewClient;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.manager.SubjectToolsManager;
import com.dorlavio.core.foxitpep.view.AndroidBug5497Workaround;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HanziPlayer extends Activity {
    /**
     * Read once when the class loads, so all instances and loadJsResponse share one base path.
     * File names are joined to it by plain concatenation, so it needs a trailing separator for
     * them to land inside it.
     */
    public static String jsPath = SubjectToolsManager.getJsPath();

    public WebView webView;
    public String url;
    public RelativeLayout playerLayout;

    /**
     * The part after the first "/20/", cut at any "?", is appended to jsPath, so
     * ".../20/hz.js?t=1" reads jsPath + "hz.js". A URL without "/20/" throws here uncaught. A
     * response is always returned: when the file is outside jsPath or missing, its stream is null
     * and it carries no data.
     */
    public static WebResourceResponse loadJsResponse(HanziPlayer context, String url) {
        InputStream localCopy = null;
        String fileName = url.split("/20/")[1];
        if (fileName.contains("?")) {
            String[] split = fileName.split("\\?");
            fileName = split[0];
        }
        File file = new File(jsPath + fileName);
        try {
            if (isWithin(new File(jsPath), file)) {
                localCopy = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return new WebResourceResponse("application/x-javascript", "utf-8", localCopy);
    }

    /**
     * Same canonical-path containment test as in BookHtmlPlayerActivity. The separator-terminated
     * prefix keeps sibling folders out, and any resolution failure counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen window flags are set before setContentView.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hanzi_pep);
        playerLayout = findViewById(R.id.rl_player);

        webView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added at index 0 so it sits below the other children of rl_player and they draw on top
        // of it.
        playerLayout.addView(webView, 0, params);

        WebSettings mWebSettings = webView.getSettings();

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(true);

        //自动播放
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        //设置此属性，可任意比例缩放
        mWebSettings.setUseWideViewPort(true);

        //和setUseWideViewPort(true)一起解决网页自适应问题
        mWebSettings.setLoadWithOverviewMode(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);

        //缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Using localStorage must open
        mWebSettings.setDomStorageEnabled(true);

        //Does JS allow new windows
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //Whether to automatically load pictures
        mWebSettings.setLoadsImagesAutomatically(true);
        //encoding
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //缩放
        mWebSettings.setBuiltInZoomControls(true);
        //Multi window support
        mWebSettings.setSupportMultipleWindows(false);
        //Open application cache, close by default
        mWebSettings.setAppCacheEnabled(true);
        //Enable geolocation, open by default
        mWebSettings.setGeolocationEnabled(true);
        //Full screen
        mWebSettings.setLoadWithOverviewMode(true);
        //AppCache maximum cache size, infinity by default
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        //DataBase DataBase, open by default
        mWebSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        //GeoLocation geo location, open by default
        mWebSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());

        //WebView identifies on-demand loading, plug-ins on-demand startup, plug-in style: webSetting Plug-in
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //Text zoom, positive integer, default 100:100%, 50: 50%
        mWebSettings.setTextZoom(100);

        // From here on, page loading goes through HanziWebViewClient, created with this activity.
        webView.setWebViewClient(new HanziWebViewClient(this));

        url = getIntent().getStringExtra("url");
        if (url.contains("http")) {
            webView.loadUrl(url);
        } else {
            url = url.replace("//", "/");
            webView.loadUrl("file://" + url);
        }

        AndroidBug5497Workaround.assistActivity(this);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Immersive sticky mode needs API 19; it hides both the status and navigation bars, which
        // reappear briefly on a swipe.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing and destroying the view, then nulling the field, keeps onPause and onResume
        // from touching it afterwards.
        if (webView != null) {
            playerLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers is process-wide for WebViews, so it is matched by resumeTimers in onResume.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }
}
