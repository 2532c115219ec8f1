/*
 * Stand-in for the old support library's AppCompatActivity, which JiaoZi 6.4.1 names (a Gradle
 * host's Jetifier maps it to androidx; this Maven build has none). Only the members the player
 * calls. No SDK activity is one, so the player takes its plain-Activity paths.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /**
     * Always null in this stub; the support library returns the bar the activity's theme provides.
     */
    public ActionBar getSupportActionBar() {
        return null;
    }
}
