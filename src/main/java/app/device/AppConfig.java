/*
 * Keeps the analytics settings in one lazily created instance per process backed by PrefsStore,
 * with the upload address, interval and batch size held as mutable statics.
 */
package app.device;

import android.content.Context;

/**
 * The analytics settings: one instance per process over the shared preferences file, plus the
 * upload values that the token reply changes.
 */
public class AppConfig {

    public static String defaultUploadUrl = "https://collect.example/data_collect/collect/service/upload.json";
    public static long uploadInterval = 5 * 60 * 1000;
    public static int batchCount = 300;

    public static AppConfig instance;

    public PrefsStore prefsStore;
    public String channel = "";

    public AppConfig(Context context) {
        prefsStore = new PrefsStore(context);
    }

    /**
     * Synchronized so two first calls cannot build two instances; the application context is
     * preferred so the instance keeps no activity alive, and the context passed on later calls is
     * ignored.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * The app key that Agent.init stored.
     */
    public String getKey() {
        // An empty string when no key was stored.
        return prefsStore.prefs.getString("pre_info_key", "");
    }

    public String getDeviceId() {
        return DeviceIds.getUniqueId();
    }
}
