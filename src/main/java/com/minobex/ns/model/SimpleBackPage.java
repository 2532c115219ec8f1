/*
 * Maps integer page values to fragment class names and loads a class by reflection only when
 * getClz is called. getPageByValue scans every constant in declaration order and returns the first
 * whose value matches.
 */
package com.minobex.ns.model;

/**
 * The SDK's single-fragment pages: the value travels in the intent (BUNDLE_KEY_PAGE) and names
 * the fragment the page activity shows. The fragments are named by class name and loaded when
 * the page opens.
 */
public enum SimpleBackPage {
    TOUCH_VIEW_PAGE(32, "com.minobex.ns.ui.study.ui.touch.TouchLearnViewPageFragment"),
    BATCH_DOWNLOAD(34, "com.minobex.ns.ui.study.ui.touch.BatchDownloadFragment"),
    TOUCH_FM(35, "com.minobex.ns.ui.study.ui.fm.FmFragment"),
    TOUCH_INDEX(36, "com.minobex.ns.ui.study.BookIndexFragment"),
    TOUCH_ANI_PLAYER(37, "com.minobex.ns.ui.study.ui.animation.PlayerFragment"),
    /**
     * Four values share PlayerFragment, so the value, not the class, tells these pages apart.
     */
    TOUCH_SCENE(40, "com.minobex.ns.ui.study.ui.animation.PlayerFragment"),
    TOUCH_VOICE_TEST(41, "com.minobex.ns.ui.study.ui.animation.PlayerFragment"),
    TOUCH_ORAL(42, "com.minobex.ns.ui.study.ui.animation.PlayerFragment");

    private final int value;
    private final String clzName;

    SimpleBackPage(int value, String clzName) {
        this.value = value;
        this.clzName = clzName;
    }

    public int getValue() {
        return value;
    }

    public Class<?> getClz() throws ClassNotFoundException {
        // Throws ClassNotFoundException when the named fragment class is absent at run time.
        return Class.forName(clzName);
    }

    public static SimpleBackPage getPageByValue(int val) {
        for (SimpleBackPage p : values()) {
            if (p.getValue() == val) {
                return p;
            }
        }
        // An unknown value gives null, so callers check before calling getClz.
        return null;
    }
}
