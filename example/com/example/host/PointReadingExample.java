/*
 * Starts the point-reading SDK against the given server. All four API base URLs point at the
 * server, and three host literals are redirected to it through NsApi.HOST_REDIRECTS.
 * FileDownloader is then set up, initData stores the user and app credentials, and initsdk is
 * called with a listener whose message is polled on the main looper. PointReadingBookExample
 * relies on this started SDK.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.minobex.ns.service.NsApi;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.PointReadingService;
import standin.StubServer;

/**
 * The point-reading SDK's start, as a host calls it: initData with the host's user and app
 * credentials, then initsdk, which signs in and hands back the user's uuid.
 */
final class PointReadingExample {
    private PointReadingExample() {
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        // settings: the service's base URLs, and the hosts of the URL literals in the code
        NsApi.API_URL = NsApi.CDN_URL = NsApi.LOG_URL = NsApi.STAT_URL = server.baseUrl();
        for (String literalHost : new String[]{"https://log.example", "https://cdn.example", "https://cdn.books.example"}) {
            // Each literal host maps to the server's base URL, so the three keys share one value.
            NsApi.HOST_REDIRECTS.put(literalHost, server.baseUrl());
        }

        // FileDownloader asks its host app to set it up once (Application.onCreate in a real app)
        FileDownloader.setup(host.getApplication());
        NewStandantSdkForThirdManager sdk = NewStandantSdkForThirdManager.getInstance();
        sdk.initData(host.getApplication(), "example-user", PointReadingService.APP_ID, PointReadingService.APP_SECRET,
                "example", true);
        // Either callback sets the message, so the loop below ends on success and on failure
        // alike.
        AtomicReference<String> result = new AtomicReference<>();
        sdk.initsdk(new InitAndOpenBookListener() {
            @Override
            public void onSuccess(String msg, String userId) {
                result.set("signed in, uuid " + userId);
            }

            @Override
            public void onFailure(String code, String msg) {
                result.set("init failed: " + code + " " + msg);
            }
        });
        // Unlike waitFor elsewhere, a timeout throws nothing: after 30 s the loop just ends and
        // "null" is printed as the result.
        long end = System.currentTimeMillis() + 30_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // the SDK's answers arrive on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real-time sleep gives the SDK's own threads time to answer between looper steps.
            Thread.sleep(50);
        }
        System.out.println("[host] point-reading SDK " + result.get());
    }
}
