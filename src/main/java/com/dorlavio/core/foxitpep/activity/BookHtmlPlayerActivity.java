package com.dorlavio.core.foxitpep.activity;

import app.ui.bookdetail.listeners.PermissionResultListener;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.libbase.PEPBaseActivity;
import com.dorlavio.core.libcommon.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BookHtmlPlayerActivity extends PEPBaseActivity {

    /**
     * Created in code in initView rather than inflated, so it is null before then and after
     * onDestroy.
     */
    public WebView webView;
    public LinearLayout llWebBase;
    public LinearLayout llClose;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_html_player;
    }

    public WebResourceResponse getResponse(String url) {
        try {
            String fileName = url.split("/20/")[1];
            if (fileName.contains("?")) {
                String[] split = fileName.split("\\?");
                fileName = split[0];
            }
            String filePath = getRootPath() + "/resource/pub_cloud/20/" + fileName;
            File file = new File(filePath);
            // The check runs on the resolved path, so a name such as "../x.js" is refused before
            // any stream is opened.
            if (!isWithin(new File(getRootPath() + "/resource/pub_cloud/20"), file)) {
                return null;
            }
            InputStream localCopy = new FileInputStream(file);
            return new WebResourceResponse("application/x-javascript", "utf-8", localCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getRootPath() {
        return PepApp.getRootPath();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator added to the
     * prefix keeps a sibling such as /root/20b from counting as inside /root/20, while the base
     * itself does count. A failure to resolve either path counts as outside.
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
    public void initData() {
        // Read first but used only at the end; both a page URL and a local file path are accepted.
        String url = getIntent().getStringExtra("htmlUrl");
        // Settings must be applied to the WebView created in initView before any page loads.
        webSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A null from getResponse, such as for a missing local file, lets the WebView
                // fetch the URL itself.
                if (url.contains("/20/") || url.contains("../20/")) {
                    WebResourceResponse response = getResponse(url);
                    if(null != response){
                        return response;
                    }else{
                        return super.shouldInterceptRequest(view, url);
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("pepdata.html")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String u = request.getUrl().toString();
                if (u.contains("pepdata.html")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (url.contains("/20/") || url.contains("../20/")) {
                    WebResourceResponse response = getResponse(url);
                    if(null != response){
                        return response;
                    }else{
                        return super.shouldInterceptRequest(view, request);
                    }
                }

                if (url.contains("file://")) {
                    String path = url.replace("file://", "");

                    try {
                        File localFile = new File(path);
                        if (!isWithin(new File(getRootPath()), localFile)) {
                            return super.shouldInterceptRequest(view, request);
                        }
                        InputStream is = new FileInputStream(localFile);
                        // The MIME type comes from the extension and can be null for an unknown
                        // one. Only FileNotFoundException is caught, so a missing file also falls
                        // through to the default request.
                        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        return new WebResourceResponse(mimeType, "UTF-8", is);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // A prompt whose default value is "init" acts as a permission handshake. With
                // storage and recording already granted, the page's xfyunRecordJurisdictionResult
                // function is called with 'true'; otherwise the request starts and its result goes
                // to PermissionResultListener.
                if ("init".equals(defaultValue)) {
                    if (PermissionUtils.isGranted(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO)) {
                        webView.loadUrl("javascript:xfyunRecordJurisdictionResult('" + true + "')");
                    } else {
                        requestPermissions(BookHtmlPlayerActivity.this);
                    }
                }
                // Every prompt, including the handshake, still goes through the default prompt
                // handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                // Web content asking for media resources is granted everything it requested once
                // the app holds both audio permissions; otherwise the user is asked first through
                // the dialog.
                if (PermissionUtils.isGranted(getApplicationContext(), Manifest.permission.RECORD_AUDIO,Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                    // PermissionRequest.grant exists only from Lollipop, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        permissionRequest.grant(permissionRequest.getResources());
                    }
                } else {
                    //授权
                    CommonDialogFragment fragment = new CommonDialogFragment("情景对话功能,需要授权麦克风权限","去授权","取消");
                    fragment.show(getSupportFragmentManager(), "CommonDialogFragmentRes");
                    fragment.setOnSelectListener(new CommonDialogFragment.OnSelectListener() {
                        @Override
                        public void onLeftSelected() {
                            PermissionUtils.permission(getApplicationContext(),Manifest.permission.RECORD_AUDIO,Manifest.permission.MODIFY_AUDIO_SETTINGS).callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> permissionsGranted) {
                                    // Granting happens only when both requested permissions came
                                    // back; with just one granted, the web request is left
                                    // unanswered.
                                    if (permissionsGranted.size() == 2) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            permissionRequest.grant(permissionRequest.getResources());
                                        }
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    // Only a permanently denied permission leads to the toast and
                                    // the app settings screen; a plain denial does nothing
                                    // further.
                                    if (permissionsDeniedForever.size() > 0) {
                                        //选择禁止之后 ，跳转到 设置页面，手动打开权限
                                        Toast.makeText(BookHtmlPlayerActivity.this,
                                                "必须打开" + permissionsDeniedForever.get(0) + "授权,才能正常使用该功能",
                                                Toast.LENGTH_SHORT).show();
                                        PermissionUtils.launchAppDetailsSettings(getApplicationContext());
                                    }
                                }
                            }).request();
                        }

                        @Override
                        public void onRightSelected() {

                        }
                    });
                }
            }
        });
        if (url.contains("http")) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file://" + url.replaceAll("\\\\", "/"));
        }
    }

    @Override
    public void initView() {
        llWebBase = findViewById(R.id.ll_web_base);
        llClose = findViewById(R.id.ll_close);
        // Built in code on a context derived from an empty Configuration and added to ll_web_base,
        // so the WebView exists only after initView.
        webView = new WebView(createConfigurationContext(new Configuration()));
        llWebBase.addView(webView);
        // addView gave the child LinearLayout parameters, which is why this cast holds; they are
        // then changed to fill the height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        params.weight = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(params);
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookHtmlPlayerActivity.this.finish();
            }
        });
    }

    /**
     * Requests storage and recording together, with the result delivered to a
     * PermissionResultListener bound to the given activity.
     */
    public static void requestPermissions(BookHtmlPlayerActivity playerActivity){
        PermissionUtils.permission(playerActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO).callback(new PermissionResultListener(playerActivity)).request();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Starts this screen with the page URL or local path that initData reads from the "htmlUrl"
     * extra.
     */
    public static void invoke(Context context,String htmlUrl){
        Intent intent = new Intent(context,BookHtmlPlayerActivity.class);
        intent.putExtra("htmlUrl",htmlUrl);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching from ll_web_base before destroy and then nulling the field makes the pause and
        // resume guards skip the destroyed view.
        if (webView != null) {
            llWebBase.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // pauseTimers acts on all WebViews in the process, so it is paired with resumeTimers
            // in onResume.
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

    /**
     * Must run after initView has created webView; initData calls it before installing the clients
     * and loading the page.
     */
    public void webSettings() {
        WebSettings mWebSettings = webView.getSettings();

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(true);

        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        //设置此属性，可任意比例缩放
        mWebSettings.setUseWideViewPort(true);

        //和setUseWideViewPort(true)一起解决网页自适应问题
        mWebSettings.setLoadWithOverviewMode(true);

        // 使用localStorage则必须打开
        mWebSettings.setDomStorageEnabled(true);

        //是否允许js打开新的窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //这个是webview加载图片无法加载的原因
        mWebSettings.setLoadsImagesAutomatically(true);

        //编码格式
        mWebSettings.setDefaultTextEncodingName("utf-8");

        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //设置缩放
        mWebSettings.setBuiltInZoomControls(true);

        //是否支持多窗口
        mWebSettings.setSupportMultipleWindows(false);

        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //开启应用程序缓存 默认关闭
        mWebSettings.setAppCacheEnabled(true);

        //开启地理定位，默认开启
        mWebSettings.setGeolocationEnabled(true);

        //加载进来后就充满整个屏幕
        mWebSettings.setLoadWithOverviewMode(true);

        //AppCache最大缓存大小，默认是无限大，
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir returns an app-private directory and creates it if needed, so each store gets its
        // own folder.
        mWebSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());

        //DataBase数据库,默认开启
        mWebSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());

        //GeoLocation 地理定位,默认开启
        mWebSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());

        //WebView 标识按需加载,插件按需启动,插件的style :WebSettings.PluginState
        //ON：(默认值)一旦检测到网页中有插件的引用就直接生效
        //ON_DEMAND:检测到需要插件时,申请创建
        //OFF:不启动插件
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //文字的缩放,正整数 ,默认100,100%,50:50%
        mWebSettings.setTextZoom(100);
    }
}
