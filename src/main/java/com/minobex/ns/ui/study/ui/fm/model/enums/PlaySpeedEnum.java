/*
 * Maps a stored speed level to a playback rate and back.
 */
package com.minobex.ns.ui.study.ui.fm.model.enums;

/** The FM player's three speeds; the value is the speed icon's level. */
public enum PlaySpeedEnum {
    /**
     * For example, level 2 plays at 1.25 times, so a 60 s track takes 48 s.
     */
    SLOW(0, 0.75f), NORMAL(1, 1f), FAST(2, 1.25f);

    private final int value;
    private final float speed;

    PlaySpeedEnum(int value, float speed) {
        this.value = value;
        this.speed = speed;
    }

    public static PlaySpeedEnum valueOf(int value) {
        for (PlaySpeedEnum s : values()) {
            if (s.value == value) return s;
        }
        // An unknown level, such as 5, falls back to NORMAL at rate 1.
        return NORMAL;
    }

    public int value() {
        return value;
    }

    public float speed() {
        return speed;
    }
}
