/*
 * Maps the stored play mode number to a mode and back.
 */
package com.minobex.ns.ui.study.ui.fm.model.enums;

/** The FM player's modes: loop through the list, or repeat one track. */
public enum PlayModeEnum {
    LOOP(0), SINGLE(1);

    private final int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    public static PlayModeEnum valueOf(int value) {
        // Only 1 gives SINGLE; every other number falls back to LOOP.
        return value == SINGLE.value ? SINGLE : LOOP;
    }

    public int value() {
        return value;
    }
}
