/*
 * Prepares the SDK's static and singleton state before each test and supplies a wait that drives
 * Robolectric's main looper. start must run first: it makes a new StubServer, points the SDK at
 * it, clears state left by earlier tests in the same JVM, opens this test's database and brings
 * FileDownloader up in process. initData then configures the SDK with a chosen secret, and waitFor
 * lets looper callbacks run while a test polls.
 */
package com.minobex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.NsData;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PointReadingService;
import standin.StandIn;
import standin.StubServer;

/**
 * Test helper for the point-reading SDK: a fresh stand-in with the SDK pointed at it, the
 * SDK's statics reset, FileDownloader's service reachable in-process, and waiting that runs the
 * main looper (where the SDK's http and download callbacks arrive).
 */
public final class NStandIn {
    private NStandIn() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StandIn.start();
        pointAt(server);
        // The static book json would otherwise keep an earlier test's book list.
        NsData.bookJson = "";
        // Undo the init flag and auid that an earlier test's init left on these singletons.
        NewStandantSdkForThirdManager.getInstance().setHasInit(false);
        UniNseSDK.getInstance().setAuid(null);
        Application app = RuntimeEnvironment.getApplication();
        // the module rows in this test's own database, not the one an earlier test opened
        DBManager.get().init(app);
        connectDownloader(app);
        return server;
    }

    /**
     * FileDownloader in this process, as a host's filedownloader.properties with
     * process.non-separate=true sets it (Robolectric reads no such asset), and its service
     * started (Robolectric starts no service by itself).
     */
    private static void connectDownloader(Application app) throws Exception {
        FileDownloadHelper.holdContext(app);
        // The field is private, so it is set by reflection; if it were renamed, start would fail
        // with NoSuchFieldException.
        Field shared = FileDownloadProperties.class.getDeclaredField("processNonSeparate");
        shared.setAccessible(true);
        shared.setBoolean(FileDownloadProperties.getImpl(), true);
        // Skipped once a service is connected, so later starts don't create a second one.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 0);
        }
    }

    /** The settings a host uses to point the SDK at the stand-in. */
    public static void pointAt(StubServer server) {
        // The chained assignment gives all four endpoints one base URL, so API, CDN, log and
        // statistics calls all reach the same server.
        NsApi.API_URL = NsApi.CDN_URL = NsApi.LOG_URL = NsApi.STAT_URL = server.baseUrl();
        // HOST_REDIRECTS is static and outlives a test; put replaces the previous test's server
        // address for each of these hosts.
        for (String host : new String[]{"https://log.example", "https://cdn.example", "https://cdn.books.example"}) {
            NsApi.HOST_REDIRECTS.put(host, server.baseUrl());
        }
    }

    /**
     * Always user-1, PointReadingService.APP_ID and channel test; only the secret changes, so a
     * test can pass a wrong one.
     */
    public static void initData(String secret) {
        NewStandantSdkForThirdManager.getInstance().initData(RuntimeEnvironment.getApplication(), "user-1",
                PointReadingService.APP_ID, secret, "test", true);
    }

    public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling first each round runs pending callbacks before the check; idleFor also moves
            // Robolectric's clock 20 ms, so delayed main-thread tasks come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // The deadline is 20 seconds of real time, and the message names what was awaited.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // The sleep gives background download threads real time between rounds.
            Thread.sleep(20);
        }
    }
}
