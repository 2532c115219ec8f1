/*
 * Exercises the SDK's sign-in against StubServer, with NStandIn.start giving each test a fresh
 * server and reset statics. initData must come before initsdk, and result keeps the last listener
 * outcome as ok:<userId> or fail:<code>. The tests check login state, the token and init flag on
 * AppContext and the manager, and the action log on the server. They cover a refused secret
 * followed by a good one with the CDN unreachable, a failing sign-in with no listener, and a call
 * after the server expires sessions, which must send the com.minobex.ns.sdk.login broadcast.
 */
package com.minobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minobex.ns.AppContext;
import com.minobex.ns.Constants;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.listener.RefreshBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.PointReadingService;
import standin.StubServer;

/** The SDK's start: init signs in through the stand-in, logout ends it, an expired session asks to re-login. */
@RunWith(RobolectricTestRunner.class)
public class NStartTest {
    private StubServer server;
    /**
     * An AtomicReference, so an answer set on another thread is seen by the test thread; null
     * means no answer yet.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = NStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns once either callback sets result, so result must be null on entry or the wait ends
     * at once on an old answer.
     */
    private void initsdk() throws InterruptedException {
        NewStandantSdkForThirdManager.getInstance().initsdk(new InitAndOpenBookListener() {
            @Override
            public void onSuccess(String msg, String userId) {
                result.set("ok:" + userId);
            }

            @Override
            public void onFailure(String code, String msg) {
                result.set("fail:" + code);
            }
        });
        NStandIn.waitFor(() -> result.get() != null, "init");
    }

    @Test
    public void initSignsInAndLogoutEndsTheSession() throws Exception {
        NStandIn.initData(PointReadingService.APP_SECRET);
        initsdk();
        // The user id after ok: must be all digits.
        assertTrue(result.get(), result.get().matches("ok:\\d+"));
        AppContext ctx = AppContext.getInstance();
        assertTrue(ctx.isLogin());
        // substring(3) drops the ok: prefix, leaving the user id to compare with the logged-in
        // uid.
        assertEquals(result.get().substring(3), ctx.getLoginUid());
        assertNotNull(AppContext.getAppResKey());
        assertTrue(NewStandantSdkForThirdManager.getInstance().isHasInit());
        // The init log is polled for on nse-action, and its JSON must carry the channel test that
        // initData passed.
        NStandIn.waitFor(() -> server.received("nse-action").stream()
                .anyMatch(s -> s.contains("android_init_sdk") && s.contains("\"channel\":\"test\"")), "the init log with initData's channel");

        // No wait follows logout, so it must clear login, the init flag and the token before it
        // returns.
        NewStandantSdkForThirdManager.getInstance().logoutNewStandtansSdk();
        assertFalse(ctx.isLogin());
        assertFalse(NewStandantSdkForThirdManager.getInstance().isHasInit());
        // The token property must be null, so an emptied string would fail.
        assertEquals(null, ctx.getProperty(Constants.USER_TOKEN));
    }

    @Test
    public void aWrongSecretIsRefusedAndTheSavedBookListServesWhenTheCdnIsDown() throws Exception {
        NStandIn.initData("not-the-secret");
        initsdk();
        // A refused secret must come back as 100001 and leave no login behind.
        assertEquals("fail:100001", result.get());
        assertFalse(AppContext.getInstance().isLogin());

        // With bookJson cleared and the CDN at /down, a path that answers Not Found here, the book
        // list cannot come from the CDN.
        com.minobex.ns.service.NsData.bookJson = "";
        com.minobex.ns.service.NsApi.CDN_URL = server.baseUrl() + "/down";
        // Cleared so initsdk waits for this second answer instead of returning on the failure.
        result.set(null);
        NStandIn.initData(PointReadingService.APP_SECRET);
        initsdk();
        assertTrue(result.get(), result.get().startsWith("ok:"));
        // pr1 still resolves by id to its show name, so the book list came from a saved copy and
        // not from the CDN.
        assertEquals("Point Reading 1", com.minobex.ns.service.NsData.getBook("pr1").getShowName());
    }

    @Test
    public void aSignInThatFailsWithNoListenerIsOnlyLogged() throws Exception {
        // API_URL at /down makes the sign-in request fail with Not Found, which the wait below
        // finds in the log.
        com.minobex.ns.service.NsApi.API_URL = server.baseUrl() + "/down";
        // A null listener leaves the action log as the only trace of the failure, and the call
        // must not throw.
        UniNseSDK.getInstance().init(RuntimeEnvironment.getApplication(), "user-1", PointReadingService.APP_ID,
                PointReadingService.APP_SECRET, "test", true, null);
        NStandIn.waitFor(() -> server.received("nse-action").stream()
                .anyMatch(s -> s.contains("android_init_sdk") && s.contains("Not Found")), "the failed init's log");
        assertFalse(AppContext.getInstance().isLogin());
    }

    @Test
    public void anExpiredSessionSendsTheReLoginBroadcast() throws Exception {
        NStandIn.initData(PointReadingService.APP_SECRET);
        initsdk();
        AtomicReference<String> broadcast = new AtomicReference<>();
        Context app = RuntimeEnvironment.getApplication();
        // Registered before the sessions expire so the broadcast cannot be missed;
        // LocalBroadcastManager delivers on the main looper, which waitFor runs.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.set(intent.getAction());
            }
        }, new IntentFilter("com.minobex.ns.sdk.login"));

        // After this, the test expects the server to reject the session that init created.
        PointReadingService.of(server).expireSessions();
        UniNseSDK.getInstance().refreshBookPayInfo(app, "order-1", new RefreshBookListener() {
            @Override
            public void onSuccess(RespMyBookList myBooks) {
                result.set("books");
            }

            @Override
            public void onFailure(String code, String msg) {
                result.set("fail:" + code);
            }
        });
        // The test treats the broadcast, not a listener callback, as the sign of the expired
        // session.
        NStandIn.waitFor(() -> broadcast.get() != null, "the re-login broadcast");
        assertFalse(AppContext.getInstance().isLogin());
        assertFalse(NewStandantSdkForThirdManager.getInstance().isHasInit());
        assertEquals("ok:", result.get().substring(0, 3)); // the listener is skipped: still init's result
    }
}
