/*
 * All state is static: one config, replaced whole through updateConfig, and one listener set by
 * init. notify forwards a result only while that listener exists and access handling is switched
 * on.
 */
package com.rjsz.frame.hook;

import android.app.Application;

import com.rjsz.frame.hook.handler.HandleResult;
import com.rjsz.frame.hook.interfaces.IHandleListener;

/**
 * Holds the interaction config and hands every notified interaction to the listener given at init.
 */
public class InteractionHook {

    private static InteractionConfig config = new InteractionConfig();
    private static IHandleListener listener;

    public static InteractionConfig getConfig() {
        return config;
    }

    /**
     * The application argument is not stored; each init call replaces the listener.
     */
    public static void init(Application app, IHandleListener handleListener) {
        listener = handleListener;
    }

    public static void updateConfig(InteractionConfig newConfig) {
        config = newConfig;
    }

    /**
     * The held config's instance fields are not consulted here; only the static isHandleAccess
     * flag gates delivery, and results sent before init are dropped.
     */
    public static void notify(HandleResult result) {
        if (listener != null && InteractionConfig.isHandleAccess) {
            listener.onHandle(result);
        }
    }
}
