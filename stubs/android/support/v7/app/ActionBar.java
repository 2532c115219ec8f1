/*
 * Stand-in for the old support library's ActionBar, which JiaoZi 6.4.1 names (see
 * AppCompatActivity here): the members the player calls.
 */
package android.support.v7.app;

public abstract class ActionBar {
    public abstract void show();

    public abstract void hide();

    public abstract void setShowHideAnimationEnabled(boolean enabled);
}
