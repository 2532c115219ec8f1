/*
 * Gathers the string keys under which AppContext stores sign-in properties, the server result code
 * for an expired resource token, and a cache time.
 */
package com.minobex.ns;

/**
 * Keys of the SDK's stored properties, and fixed values.
 */
public class Constants {
    public static final String USER_TOKEN = "user.token";
    public static final String U_SESSION_ID = "user.session.id";
    public static final String OBS_TOKEN = "user.obs.token";
    public static final String USER_ID = "user.uid";
    public static final String APP_ID_USER = "app.id.user";
    public static final String APP_ID_RES = "app.id.res";
    public static final String APP_KEY_RES = "app.key.res";
    public static final String LOGIN_CHANNEL = "login.channel";

    /** The result code of an answer whose resource token has expired. */
    public static final String RES_TOKEN_EXPIRE = "100006";

    /**
     * In seconds: 5 * 60 = 300.
     */
    public static final int CACHE_TIME_5MIN = 5 * 60;
}
