/*
 * WebViewClient for the HanziPlayer page. Requests whose URL contains "/20/" are answered with the
 * response HanziPlayer.loadJsResponse returns. Navigation to any URL containing "pepdata.html" is
 * stopped by returning true. The older String overloads and the WebResourceRequest overloads apply
 * the same checks, so the result is the same whichever one the WebView calls. Both error callbacks
 * only pass through to the superclass.
 */
package app.ui.bookdetail.listeners;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlavio.core.foxitpep.activity.HanziPlayer;

public class HanziWebViewClient extends WebViewClient {

    private final HanziPlayer player;

    public HanziWebViewClient(HanziPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Any URL containing "../20/" also contains "/20/", so the second test never changes the
        // outcome.
        if (url.contains("/20/") || url.contains("../20/")) {
            // The WebView calls shouldInterceptRequest off the UI thread, so loadJsResponse runs
            // on that background thread too.
            return HanziPlayer.loadJsResponse(player, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL is handled, so the page does not navigate to
        // it.
        if (url.contains("pepdata.html")) return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String uri = request.getUrl().toString();
        if (uri.contains("pepdata.html")) return true;
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String uri = request.getUrl().toString();
        if (uri.contains("/20/") || uri.contains("../20/")) {
            return HanziPlayer.loadJsResponse(player, uri);
        }
        return super.shouldInterceptRequest(view, request);
    }

}
