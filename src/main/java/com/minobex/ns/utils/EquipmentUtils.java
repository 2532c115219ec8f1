/*
 * Collects device facts into a map for the logs: brand, model, Android release and API level, plus
 * the screen size when a context is given.
 */
package com.minobex.ns.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone facts sent with the SDK's logs.
 */
public class EquipmentUtils {

    public static Map<String, Object> getPhoneInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("release", Build.VERSION.RELEASE);
        // The API level is stored as an Integer; the other entries are strings.
        info.put("sdk", Build.VERSION.SDK_INT);
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The pixel size as width x height, e.g. "1080x2340". It follows the current
            // orientation.
            info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        }
        return info;
    }
}
