package com.dorlavio.core.foxitpep.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** Network state and a hop to the main thread. */
public class NetworkUtils {

    /**
     * Created once on the main looper, so every runnable posted to it runs on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns. From any other thread
        // it is queued and runs later, so the caller cannot assume it has finished on return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
