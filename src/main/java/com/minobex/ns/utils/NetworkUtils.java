/*
 * Answers two questions about the active network: is it connected, and is it a mobile data
 * network.
 */
package com.minobex.ns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetworkUtils {

    private static NetworkInfo active(Context context) {
        // A null context or a missing service counts as no active network, so both checks return
        // false.
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileType(Context context) {
        NetworkInfo info = active(context);
        // Only the type is checked, not isConnected, so isNetworkConnected is needed as well when
        // a live link matters.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
