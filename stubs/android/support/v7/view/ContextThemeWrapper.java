/*
 * Stand-in for the old support library's ContextThemeWrapper, which JiaoZi 6.4.1 names when it
 * looks for the activity behind a context (a Gradle host's Jetifier maps it to androidx).
 */
package android.support.v7.view;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * No theme of its own, unlike the support class, so theme calls fall through to the base context.
 */
public class ContextThemeWrapper extends ContextWrapper {
    public ContextThemeWrapper(Context base) {
        super(base);
    }
}
