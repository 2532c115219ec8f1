/*
 * Every helper goes through getHttpClient, which builds the single client on first use and
 * attaches the persistent cookie store once a context is at hand, so cookies from one response go
 * out with later requests and outlast a restart. The helpers log the request, then hand it with
 * its response handler to that client. cleanCookie empties the same store.
 */
package com.topstcn.core.services.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.topstcn.core.utils.TLog;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The maker's core http client: one android-async-http client with a persistent cookie store.
 */
public class ApiHttpClient {
    private static AsyncHttpClient client;
    private static PersistentCookieStore cookieStore;

    /**
     * Synchronized so concurrent first calls end up with one client and one store.
     */
    public static synchronized AsyncHttpClient getHttpClient(Context context) {
        if (client == null) {
            client = new AsyncHttpClient() {
                // the library hands one HttpContext to all requests at once, and a request reads its
                // connection from it: a request then met another's released connection ("Connection has
                // been shut down"). Each request gets its own context over the shared one (cookies).
                @Override
                protected RequestHandle sendRequest(DefaultHttpClient http, HttpContext shared, HttpUriRequest request,
                                                    String contentType, ResponseHandlerInterface handler, Context context) {
                    return super.sendRequest(http, new BasicHttpContext(shared), request, contentType, handler, context);
                }
            };
            // Timeout in milliseconds, here 20 seconds.
            client.setTimeout(20_000);
        }
        // Until some call passes a non-null context, the client runs without the persistent store;
        // once attached, the store is never replaced.
        if (cookieStore == null && context != null) {
            cookieStore = new PersistentCookieStore(context.getApplicationContext());
            client.setCookieStore(cookieStore);
        }
        return client;
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // GET logs the full query, parameters included.
        TLog.log("GET " + url + (params == null ? "" : "?" + params));
        getHttpClient(context).get(context, url, params, handler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // POST logs only the url, not the parameters.
        TLog.log("POST " + url);
        getHttpClient(context).post(context, url, params, handler);
    }

    public static void postJson(Context context, String url, String json, AsyncHttpResponseHandler handler) {
        // The whole JSON body goes to the log.
        TLog.log("POST " + url + " " + json);
        StringEntity entity = new StringEntity(json, "UTF-8");
        // The entity is sent as UTF-8 text with this JSON content type.
        getHttpClient(context).post(context, url, entity, "application/json;charset=UTF-8", handler);
    }

    /** Drops every stored cookie. */
    public static void cleanCookie() {
        // Does nothing while no context has created the store yet.
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }
}
