/*
 * Builds every request of the service from four mutable base URLs plus fixed paths and hands it to
 * ApiHttpClient, whose handler gets the reply text. User calls add the signed-in token and session
 * through userParams. Each URL is concatenated at call time, so changing a base URL affects only
 * calls made afterwards.
 */
package com.minobex.ns.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.minobex.ns.AppContext;
import com.minobex.ns.Constants;
import com.minobex.ns.model.log.ClientActionLogRequest;
import com.minobex.ns.model.log.ClientActionProduceLogRequest;
import com.topstcn.core.services.api.ApiHttpClient;
import com.topstcn.core.utils.http.RequestParams;
import com.topstcn.core.utils.http.TextHttpResponseHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The point-reading service's calls. The base URLs are settings (a host or a test points them at
 * another server); absolute URLs written in the code (the log, sort-data and CDN literals) stay as
 * they are and go through {@link #url(String)}, which swaps a host registered in HOST_REDIRECTS.
 */
public class NsApi {
    /** The user centre and book service. */
    public static String API_URL = "https://api.minobex.example";
    /** The CDN with the book list, covers, videos and resource packages. */
    public static String CDN_URL = "https://cdn.minobex.example";
    /** The log gateway. */
    public static String LOG_URL = "https://log.minobex.example";
    /** The learning statistics service. */
    public static String STAT_URL = "https://stat.minobex.example";
    /** "scheme://host" of a URL literal → the base to use instead. */
    public static final Map<String, String> HOST_REDIRECTS = new ConcurrentHashMap<>();

    /**
     * Returns the first redirect whose key is a whole-host prefix of the URL, with the key
     * replaced by its base: with key K mapped to base B, K + "/x/y.zip" becomes B + "/x/y.zip". A
     * null URL stays null, and an unmatched URL is returned unchanged.
     */
    public static String url(String absoluteUrl) {
        if (absoluteUrl == null) return null;
        for (Map.Entry<String, String> e : HOST_REDIRECTS.entrySet()) {
            String from = e.getKey();
            // The character after the key must be '/' or the end, so a key ending in host a does
            // not rewrite a URL on host ab; when two keys match, the map's iteration order
            // decides.
            if (absoluteUrl.startsWith(from) && (absoluteUrl.length() == from.length()
                    || absoluteUrl.charAt(from.length()) == '/')) {
                return e.getValue() + absoluteUrl.substring(from.length());
            }
        }
        return absoluteUrl;
    }

    /** The signed-in user's token and session, for the service's user calls. */
    private static RequestParams userParams() {
        RequestParams params = new RequestParams();
        // Without an app instance the request goes out with neither token nor session.
        if (AppContext.getInstance() != null) {
            params.put("token", AppContext.getInstance().getProperty(Constants.USER_TOKEN));
            params.put("s", AppContext.getInstance().getProperty(Constants.U_SESSION_ID));
        }
        return params;
    }

    /**
     * Joins API_URL and path as is, so path must start with '/'; this does not go through url(),
     * so HOST_REDIRECTS does not apply here.
     */
    public static void baseGet(Context context, String path, RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(context, API_URL + path, params, handler);
    }

    /**
     * Works like baseGet on the CDN base and is likewise not redirected.
     */
    public static void baseCdnGet(Context context, String path, RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(context, CDN_URL + path, params, handler);
    }

    /**
     * Takes a full URL and applies url() first, so a registered redirect reaches the sort-data
     * host.
     */
    public static void baseSortGet(Context context, String absoluteUrl, RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(context, url(absoluteUrl), params, handler);
    }

    /**
     * Uses the application context rather than a caller's, for calls made without one; the URL is
     * redirected as in baseSortGet.
     */
    public static void baseUserGet(String absoluteUrl, RequestParams params, TextHttpResponseHandler handler) {
        ApiHttpClient.get(AppContext.context(), url(absoluteUrl), params, handler);
    }

    /** The user's paid books and module rights (RespMyBookList). */
    public static void getMyBooks(Context context, TextHttpResponseHandler handler) {
        baseGet(context, "/ucenter/api/v1/sdk/mybooks.nse", userParams(), handler);
    }

    /** The same for channels whose books the SDK account holds. */
    public static void getMySdkBooks(Context context, TextHttpResponseHandler handler) {
        baseGet(context, "/ucenter/api/v1/sdk/mysdkbooks.nse", userParams(), handler);
    }

    public static void getBookConfig(Context context, String bookId, TextHttpResponseHandler handler) {
        // Starting from userParams means the config request carries the user's token and session
        // as well as bookid.
        RequestParams params = userParams();
        params.put("bookid", bookId);
        baseGet(context, "/books/api/v1/book/config.nse", params, handler);
    }

    public static void getBookCatalog(Context context, String bookId, TextHttpResponseHandler handler) {
        RequestParams params = userParams();
        params.put("bookid", bookId);
        baseGet(context, "/books/api/v1/book/catalog.nse", params, handler);
    }

    public static void getPageConfig(Context context, String bookId, Object pageNo, TextHttpResponseHandler handler) {
        RequestParams params = userParams();
        params.put("bookid", bookId);
        // pageNo is an Object so that a number or a page name both work; String.valueOf turns a
        // null into the text "null".
        params.put("pageno", String.valueOf(pageNo));
        baseGet(context, "/books/api/v1/book/pageconfig.nse", params, handler);
    }

    public static void getVideoWords(Context context, String bookId, String name, TextHttpResponseHandler handler) {
        RequestParams params = userParams();
        params.put("bookid", bookId);
        params.put("name", name);
        baseGet(context, "/books/api/v1/book/videowords.nse", params, handler);
    }

    /**
     * The CDN base, read at call time.
     */
    public static String getSurl() {
        return CDN_URL;
    }

    /**
     * Plain concatenation: bookId "b1" and name "l1.mp4" give CDN_URL + "/books/video/b1/l1.mp4".
     */
    public static String getVideoRes(String bookId, String name) {
        return CDN_URL + "/books/video/" + bookId + "/" + name;
    }

    /** A point-reading page's image on the CDN (shown while its module is not downloaded). */
    public static String getPageImage(String bookId, String pageNo) {
        // Page "12" of book "b1" becomes CDN_URL + "/books/page/b1/12.png", and a cover's name is
        // used in the same place.
        return CDN_URL + "/books/page/" + bookId + "/" + pageNo + ".png";
    }

    public static String getRoleRes(String bookId, String path) {
        return CDN_URL + "/books/role/" + bookId + "/" + path;
    }

    /** Learning totals between sdate and edate (params carry users, token and s). */
    public static void getLearningHistory(RequestParams params, TextHttpResponseHandler handler) {
        // Builds no params of its own, so the caller must supply them all.
        ApiHttpClient.get(AppContext.context(), STAT_URL + "/statistics/api/v1/learning/history", params, handler);
    }

    public static void nseClientActionUpload(Context context, ClientActionLogRequest request, TextHttpResponseHandler handler) {
        // Serializes the request with fastjson and posts it as a JSON body; LOG_URL is not passed
        // through url().
        ApiHttpClient.postJson(context, LOG_URL + "/loggateway/log/client/action/record", JSON.toJSONString(request), handler);
    }

    public static void nseClientProduceUpload(Context context, ClientActionProduceLogRequest request, TextHttpResponseHandler handler) {
        ApiHttpClient.postJson(context, LOG_URL + "/loggateway/log/client/procedure/record", JSON.toJSONString(request), handler);
    }
}
