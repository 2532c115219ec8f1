/*
 * Opens the preferences file also read by Agent, DeviceIds and DeviceInfo, with one shared editor
 * that callers commit.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor = null;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("CobubRazor_SharedPref",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
}
