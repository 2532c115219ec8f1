/*
 * Holds one process-wide AppContext in the static self, made by init from an Application, and
 * reads and writes string properties in the preferences file named by PROPERTIES. Other code
 * writes the sign-in data as properties; initLogin reads the stored user id back into the
 * in-memory login flag and uid, and cleanInitInfo removes the stored keys and resets both. The
 * static getters return null until init has run.
 */
package com.minobex.ns;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.topstcn.core.BaseAppContext;
import com.topstcn.core.services.api.ApiHttpClient;
import com.topstcn.core.utils.StringUtils;

/**
 * The SDK's application context (UniNseSDK.init makes it from the host's Application): the
 * sign-in's stored properties (tokens, user id, resource app id and key, channel) and the login
 * state.
 */
public class AppContext extends BaseAppContext {
    private static final String PROPERTIES = "minobex_app_config";

    public static AppContext self;

    private boolean login;
    private String loginUid;

    private AppContext(Context context) {
        super(context);
    }

    public static void init(Application app, Boolean isDebug) {
        // isDebug is not used, and each call replaces self with a new context.
        self = new AppContext(app);
    }

    public static AppContext getInstance() {
        return self;
    }

    private static SharedPreferences properties() {
        return getPreferences(PROPERTIES);
    }

    public void setProperty(String key, String value) {
        properties().edit().putString(key, value).apply();
    }

    public String getProperty(String key) {
        // A missing key reads as null.
        return properties().getString(key, null);
    }

    public void removeProperty(String... keys) {
        SharedPreferences.Editor editor = properties().edit();
        for (String key : keys) editor.remove(key);
        // One editor and one apply for all keys, so they are removed together.
        editor.apply();
    }

    /** Marks the user signed in, with the uuid the sign-in stored. */
    public void initLogin() {
        loginUid = getProperty(Constants.USER_ID);
        // A blank or missing uid leaves the user signed out.
        login = StringUtils.isNotBlank(loginUid);
    }

    public boolean isLogin() {
        return login;
    }

    public String getLoginUid() {
        return loginUid;
    }

    /** Forgets the sign-in: tokens, session, user and resource keys. */
    public void cleanInitInfo() {
        // LOGIN_CHANNEL is not among these keys, so the channel survives a sign-out.
        removeProperty(Constants.USER_TOKEN, Constants.U_SESSION_ID, Constants.OBS_TOKEN, Constants.USER_ID,
                Constants.APP_ID_USER, Constants.APP_ID_RES, Constants.APP_KEY_RES);
        login = false;
        loginUid = null;
    }

    public void cleanCookie() {
        ApiHttpClient.cleanCookie();
    }

    public static String getAppResID() {
        // Checking self means a call before init gets null instead of a NullPointerException.
        return self == null ? null : self.getProperty(Constants.APP_ID_RES);
    }

    public static String getAppResKey() {
        return self == null ? null : self.getProperty(Constants.APP_KEY_RES);
    }

    public static String getChannel() {
        return self == null ? null : self.getProperty(Constants.LOGIN_CHANNEL);
    }
}
