/*
 * The static flags hold for the whole process, unlike the instance fields, which change only when
 * InteractionHook is handed a new config object.
 */
package com.rjsz.frame.hook;

/**
 * What the interaction hook watches. The two static flags are read at each event.
 */
public class InteractionConfig {

    public static boolean isDevMode = false;
    public static boolean isHandleAccess = false;

    public boolean installFocusHandler = false;
    public boolean handleFocusEnable = false;
}
