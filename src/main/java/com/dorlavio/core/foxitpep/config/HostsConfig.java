/*
 * Builds file addresses from the server list in the stored sign-in reply. server looks up a server
 * id in that list. getHostThread joins that server's host, or the service's base URL, with a path,
 * and adds the token query when the server asks for it. getHost runs getHostThread on the shared
 * fixed pool and answers on the main thread. getUrlSignature is a blocking service call that turns
 * a user-file path into a signed upload address. Nothing is cached: each call reads the current
 * sign-in model, so a new sign-in changes every later answer.
 */
package com.dorlavio.core.foxitpep.config;

import android.os.Handler;
import android.os.Looper;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.model.AccessTokenModel;
import com.dorlavio.core.libcommon.ThreadTool;
import com.dorlavio.core.libnet.PEPHttpManager;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * File addresses by server id (10000 textbooks, 10001 tools, 10002 user files, 10003 images).
 * The sign-in reply lists each server's host and whether it is reached with the access token
 * ("signType=1&access_token=..."; callers then trade that for a signed address). A server the
 * reply does not name is the service's own host.
 */
public class HostsConfig {

    /**
     * Called once per getHost call, always on the main thread, with the address or null.
     */
    public interface OnHostUrlListener {
        void onUrl(String url);
    }

    /**
     * A linear search where the first matching entry wins. It returns null when there is no
     * sign-in reply, no server list or no entry with this id. serverId must not be null, because
     * equals is called on it.
     */
    private static AccessTokenModel.ServerBean server(String serverId) {
        AccessTokenModel model = PepApp.getAccessTokenModel();
        if (model == null || model.dataMap == null || model.dataMap.server_list == null) return null;
        for (AccessTokenModel.ServerBean server : model.dataMap.server_list) {
            if (serverId.equals(server.server_id)) return server;
        }
        return null;
    }

    /** The full address of a path on a server. */
    public static String getHostThread(String serverId, String path) {
        AccessTokenModel.ServerBean server = server(serverId);
        // Both a server missing from the list and a listed server with no host fall back to the
        // base URL.
        String host = server != null && server.host != null ? server.host : PepApp.getBaseUrl();
        // Only one trailing slash is cut, and the path always gets a leading one, so host "h/"
        // with path "p" gives "h/p", not "h//p".
        if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        String url = host + (path.startsWith("/") ? path : "/" + path);
        // The token is added only for a listed server with sign_type 1, and only while signed in.
        // Choosing ? or & keeps an existing query, so "h/p?a=1" becomes
        // "h/p?a=1&signType=1&access_token=...".
        if (server != null && server.sign_type == 1 && PepApp.isLogin()) {
            url += (url.contains("?") ? "&" : "?") + "signType=1&access_token="
                    + PepApp.getAccessTokenModel().dataMap.access_token.access_token;
        }
        return url;
    }

    /** getHostThread off the main thread, answered on the main thread; a missing path gives null. */
    public static void getHost(final String serverId, final String path, final OnHostUrlListener listener) {
        // Bound to the main looper, so the answer lands on the main thread whichever thread called
        // getHost.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadTool.executorServiceFixed.execute(new Runnable() {
            @Override
            public void run() {
                // getHostThread dereferences path and would fail on null, so null and empty paths
                // are answered with null instead of being joined.
                final String url = path == null || path.isEmpty() ? null : getHostThread(serverId, path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUrl(url);
                    }
                });
            }
        });
    }

    /** A signed address to upload a user file to (rss/urlSignature.do). */
    public static String getUrlSignature(String filePath) throws IOException, JSONException {
        Map<String, Object> params = new HashMap<>();
        // The path always starts with one slash, the same rule getHostThread applies.
        params.put("filePath", filePath.startsWith("/") ? filePath : "/" + filePath);
        params.put("serverId", "10002");
        // execute() blocks until the reply arrives, so this must run off the main thread. A failed
        // HTTP reply has no body and reaches the null check below.
        JsonObject body = PEPHttpManager.getInstance().getService(PepApiService.class).getUrlSignature(params).execute().body();
        if (body == null) throw new IOException("no signature for " + filePath);
        JSONObject json = new JSONObject(body.toString());
        // Only result code 110 is accepted. Any other code, or a missing one (optInt gives 0),
        // throws with the service's description.
        if (json.optInt("_APP_RESULT_OPT_CODE") != 110) {
            throw new IOException("signature refused: " + json.optString("_APP_RESULT_OPT_DESC"));
        }
        // getString throws JSONException when RESULT_URL is absent, so a success reply without an
        // address never returns null.
        return json.getString("RESULT_URL");
    }
}
