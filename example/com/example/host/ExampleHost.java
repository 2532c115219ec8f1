/*
 * Runs the whole example as one JUnit test under RobolectricTestRunner, startable also through
 * main. run starts the StubServer with a temporary data folder and opens HostActivity pointed at
 * its base URL. It waits until the server has received both an analytics and a log record, then
 * calls each module's example in turn with the same host and server. Later steps build on state
 * the earlier ones leave, and the finally block stops the server even when a step throws.
 */
package com.example.host;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/**
 * The README's example (not a surefire test: its name does not end in Test). It starts the
 * stand-in back end on 127.0.0.1, opens the host screen under Robolectric, and prints what the
 * stand-in receives from each module.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        // JUnitCore honours the RunWith runner, so main gets the same Robolectric sandbox as a
        // test run; the exit code is 0 only when every test passed.
        Result result = JUnitCore.runClasses(ExampleHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        // Every module is given this server's base URL rather than a fixed address.
        StubServer server = StubServer.start(0, data);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                    .putExtra(HostActivity.EXTRA_STANDIN, server.baseUrl());
            HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();

            // Both records are sent by HostActivity's onCreate; this waitFor only sleeps and never
            // runs the main looper.
            waitFor(() -> !server.received("analytics").isEmpty(), "an analytics event");
            waitFor(() -> !server.received("xlog").isEmpty(), "an XLog record");
            System.out.println("[host] the stand-in holds " + server.received("analytics").size()
                    + " analytics record(s) and " + server.received("xlog").size() + " XLog record(s)");

            // each module's example step, as its host would call it: <Module>Example.run(host, server)
            TextbookExample.run(host, server);
            PdfExample.run(host, server);
            ReaderBridgeExample.run(host, server);
            EbookExample.run(host, server);
            PointReadingExample.run(host, server);
            ReaderScreensExample.run(host, server);
            BookCentreExample.run(host, server);
            PointReadingBookExample.run(host, server);
            SyncExample.run(host, server);
            ShelfExample.run(host, server);
            FmExample.run(host, server);
            LessonExample.run(host, server);
        } finally {
            server.stop();
        }
    }

    /**
     * Checks every 100 ms for up to 30 seconds and throws AssertionError on timeout; because it
     * never idles the main looper, it only suits conditions met on other threads.
     */
    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
