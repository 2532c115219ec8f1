/*
 * Handles plain-text HTTP replies. On failure it uploads the status code, URL and throwable text
 * to the SDK action log, skipping the log-record and voice URLs. On success it treats an HTML body
 * as no connection and detects expired-token replies. For an expired token it clears the login
 * state and broadcasts a login request when a user is logged in, then marks the SDK uninitialised.
 * Both success cases set quit, which isQuit exposes.
 */
package com.minobex.ns.service;

import android.content.Context;
import android.content.Intent;

import com.minobex.ns.AppContext;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.utils.ToastUtils;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.sdkns.R;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;
import com.topstcn.core.utils.http.TextHttpResponseHandler;

import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

public class TextHandler extends TextHttpResponseHandler {
    private boolean quit;//请求失败,是否退出程序
    /** A reply whose result code is 100003 or 100006, e.g. {"result":"100003",...}. */
    private static final Pattern TOKEN_EXPIRED = Pattern.compile("\"result\"\\s*:\\s*\"?10000[36]\\b");
    Context context;

    /**
     * Only onSuccess sets quit, and only to true; nothing in this class resets it.
     */
    public boolean isQuit() {
        return quit;
    }

    public TextHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        String reqeustUrl = getRequestURI().toString();
        // Failures are not reported for either log-record path, for URLs containing voice.minobex,
        // or when there is no throwable.
        if (reqeustUrl != null && !reqeustUrl.contains("loggateway/log/client/action/record")
                && !reqeustUrl.contains("loggateway/log/client/procedure/record")
                && !reqeustUrl.contains("voice.minobex") && throwable != null) {
            try {
                // For a 500 with a timeout exception this reads "statusCode:500:errordata:" then
                // the exception's toString, ":::" and its message.
                String st ="statusCode:" + statusCode + ":errordata:" + throwable.toString() + ":::" + throwable.getMessage();
                // The catch swallows any exception from the upload, so no upload error escapes
                // onFailure.
                UniNseSDK.getInstance().uploadInitSdkActionLog(context, ChannelUtils.getChanel(), "" + statusCode, getRequestURI().toString(), st);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
        // A body containing "<html" shows the no-internet toast and sets quit, but execution still
        // falls through to the token check below.
        if (responseString != null && responseString.toString().contains("<html")) {
            ToastUtils.show(context, R.string.tip_no_internet);
            quit = true;
        }

        // The expiry check matches result 100003 or 100006, quoted or not, such as "result":
        // 100006. "1000031" does not match, because \b needs a boundary after the last digit. The
        // exact body "auth fail", or any body containing "session expire", also counts.
        TLog.log("TextHandler-->" + responseString);
        //token失效检测
        if ((responseString != null && TOKEN_EXPIRED.matcher(responseString).find())
                || StringUtils.equals(responseString, "auth fail") || StringUtils.contains(responseString, "session expire")) {
            // Only a logged-in session clears its init info and broadcasts the SDK login action;
            // otherwise just a log line is written.
            if (AppContext.getInstance() != null && AppContext.getInstance().isLogin()) {
                AppContext.getInstance().cleanInitInfo();
                Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_LOGIN);
                UIHelper.sendBroadcast(context,intent);
            } else {
                TLog.log("TextHandler--->token失效，刷新匿名Token");
            }
            TLog.log("TextHandler--->token失效，重新登录");
            quit = true;
            // Runs whether or not a user was logged in.
            NewStandantSdkForThirdManager.getInstance().setHasInit(false);
        }
    }
}
