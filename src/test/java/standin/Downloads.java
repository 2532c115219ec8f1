/*
 * Lets tests drive FileDownloader without a second process. bindFileDownloader builds the
 * separate-process service with Robolectric, takes its binder and registers it with the
 * application's shadow, so the library's own bindService connects to it. waitMain then polls a
 * condition while moving the looper forward.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test and example helper for the textbook downloads: plays the system's part in binding
 * FileDownloader's service (here in the same process), and waits while running the main looper
 * (where download progress and screen updates arrive), moving its clock with real time.
 */
public final class Downloads {

    private Downloads() {
    }

    /** Call after PepApp.init: the first download binds the service, which stays for the JVM. */
    public static void bindFileDownloader(Application app) {
        // Returns at once when already connected, so repeat calls register nothing more.
        if (FileDownloader.getImpl().isServiceConnected()) {
            return;
        }
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // onBind with the same intent gives the binder that the library's client would receive
        // from a real bind.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                .create().get().onBind(intent);
        // Robolectric hands this component and binder to a later bindService whose intent matches
        // this one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    public static void waitMain(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        // Checked before idling, so a condition that is already true returns without running the
        // looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Each round moves the looper clock 50 ms and sleeps 50 ms, keeping the two clocks
            // roughly in step; the deadline is 30 seconds of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
