/*
 * Static path builders and stored-key constants for the subject tool packages. Every directory is
 * PepApp.getRootPath() plus a fixed relative path under resource/pub_cloud.
 */
package com.dorlavio.core.foxitpep.manager;

import com.dorlavio.core.foxitpep.PepApp;

/**
 * Where the subject tool packages live (every path ends in "/") and the keys of their stored
 * versions. TYPE_* tells BookJsCallable and STTask how a downloaded package is unpacked.
 */
public class SubjectToolsManager {
    public static final byte TYPE_NORMAL = 0;
    public static final byte TYPE_HANZI = 1;
    public static final byte TYPE_VOICE_EVA = 2;

    /**
     * Keys for stored version strings; the GGB and voice evaluation tools share getEvaDir but keep
     * separate keys.
     */
    public static final String JS_VERSION = "_js_version";
    public static final String GGB_VERSION = "st_ggb_version";
    public static final String HANZI_VERSION = "st_hanzi_version";
    public static final String VOICE_EVA_VERSION = "st_voice_eva_version";

    /** The SDK folder the tool paths hang from. */
    public static String getSTpath() {
        // Thanks to the trailing slash, the paths below append their relative part without a
        // separator.
        return PepApp.getRootPath() + "/";
    }

    /** The page scripts, served to the players for ".../20/<name>" requests. */
    public static String getJsPath() {
        return getSTpath() + "resource/pub_cloud/20/";
    }

    /** Voice evaluation and GGB tool data (booklist.json, ggb_index_show.html). */
    public static String getEvaDir() {
        return getSTpath() + "resource/pub_cloud/110/data/";
    }

    /** The Chinese character card tool. */
    public static String getHanziCardDir() {
        return getSTpath() + "resource/pub_cloud/110/hanzi/";
    }
}
