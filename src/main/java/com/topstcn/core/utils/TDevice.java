/*
 * Reads device facts through the application context that BaseAppContext supplies: an id sent with
 * logs, whether a network is connected, and the screen width. Each method returns a neutral value
 * ("", false or 0) while that context is not available.
 */
package com.topstcn.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.topstcn.core.BaseAppContext;

/**
 * Device helpers of the maker's core library.
 */
public class TDevice {

    /**
     * The device id sent with logs. Apps may no longer read the IMEI, so this is the
     * Settings.Secure ANDROID_ID, "" before the library has a context.
     */
    public static String getIMEI() {
        Context context = BaseAppContext.context();
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean hasInternet() {
        Context context = BaseAppContext.context();
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static float getScreenWidth() {
        Context context = BaseAppContext.context();
        // The width is in pixels, widened to float.
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }
}
