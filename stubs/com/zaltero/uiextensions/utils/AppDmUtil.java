/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. Rectangle rounding and annotation ids.
 */
package com.zaltero.uiextensions.utils;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.UUID;

public final class AppDmUtil {
    private AppDmUtil() {
    }

    public static Rect rectFToRect(RectF rectF) {
        if (rectF == null) return new Rect();
        return new Rect((int) rectF.left, (int) rectF.top, (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
    }

    /** A fresh unique id for an annotation; a non-null prefix goes first. */
    public static String randomUUID(String prefix) {
        String id = UUID.randomUUID().toString();
        return prefix == null ? id : prefix + id;
    }
}
