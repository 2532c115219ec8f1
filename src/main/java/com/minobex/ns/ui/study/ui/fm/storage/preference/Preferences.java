/*
 * Remembers the FM player's settings across launches in the private preference file minobex_fm,
 * which is separate from the SDK's minobex_nse file. All methods are static. Calling init is
 * optional, because prefs() falls back to the context from AppContext when init was never called.
 */
package com.minobex.ns.ui.study.ui.fm.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.minobex.ns.ui.study.ui.fm.model.enums.PlayModeEnum;
import com.minobex.ns.ui.study.ui.fm.model.enums.PlaySpeedEnum;

/** The FM player's saved settings: the track position in the list, the play mode and speed. */
public class Preferences {
    /**
     * The index of the track in the play list; it defaults to 0, the first track.
     */
    private static final String PLAY_POSITION = "play_position";
    private static final String PLAY_MODE = "play_mode";
    private static final String PLAY_SPEED = "play_speed";
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static int getPlayPosition() {
        return prefs().getInt(PLAY_POSITION, 0);
    }

    public static void savePlayPosition(int position) {
        // apply updates the in-memory value at once and writes the file in the background, so a
        // get right after this returns the new position.
        prefs().edit().putInt(PLAY_POSITION, position).apply();
    }

    public static int getPlayMode() {
        // Mode and speed are stored as the ints returned by their enums' value(), with LOOP and
        // NORMAL returned when nothing has been saved yet.
        return prefs().getInt(PLAY_MODE, PlayModeEnum.LOOP.value());
    }

    public static void savePlayMode(int mode) {
        prefs().edit().putInt(PLAY_MODE, mode).apply();
    }

    public static int getPlaySpeed() {
        return prefs().getInt(PLAY_SPEED, PlaySpeedEnum.NORMAL.value());
    }

    public static void savePlaySpeed(int speed) {
        prefs().edit().putInt(PLAY_SPEED, speed).apply();
    }

    /**
     * The preferences object is looked up on every call; only the context needs to be set once.
     */
    private static SharedPreferences prefs() {
        if (sContext == null) {
            sContext = com.minobex.ns.AppContext.getInstance().getApplicationContext();
        }
        return sContext.getSharedPreferences("minobex_fm", Context.MODE_PRIVATE);
    }
}
