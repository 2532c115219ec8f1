/*
 * Gives tests a service that is already created and started, with bindService routed to that
 * instance's binder, plus a polling wait that runs main-looper tasks between checks.
 */
package com.dorlavio.dtedu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric playing the system for the e-book services (start and bind), and
 * waiting while the main looper runs.
 */
public final class EbookTestSupport {

    private EbookTestSupport() {
    }

    /** Creates and starts the service, and has bindService connect to it. */
    public static <T extends Service> T bindable(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // Start flags 0 and start id 1.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // Registers the instance's own onBind result, so a bindService with an equal intent
        // connects to this service and not to a new one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
        return service;
    }

    public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time; after that the wait fails with the
        // description it was given.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Idling before each sleep lets main-thread callbacks, which may set the condition,
            // run during the wait.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
