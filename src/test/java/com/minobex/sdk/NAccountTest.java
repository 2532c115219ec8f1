/*
 * Robolectric tests of the SDK's account calls against a StubServer: setup starts the server and
 * waits for initsdk's callback. The helpers turn the callback APIs refreshBookPayInfo and
 * getLearningHistory into blocking calls by clearing the shared result, starting the call and
 * waiting until a callback fills it. Tests check those results and the request bodies the server
 * received under an action name such as nse-action, nse-log or nse-procedure.
 */
package com.minobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minobex.ns.AppContext;
import com.minobex.ns.model.study.RespMyBookList;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.service.TextHandler;
import com.minobex.ns.ui.UIHelper;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.listener.LearningHistoryListener;
import com.minobex.sdk.listener.RefreshBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import standin.PointReadingService;
import standin.StubServer;

/** Pay state, learning history and progress, and the logs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NAccountTest {
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One reference serves every async call; it must be null before each call, since every wait is
     * for it to become non-null.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = NStandIn.start();
        NStandIn.initData(PointReadingService.APP_SECRET);
        NewStandantSdkForThirdManager.getInstance().initsdk(new InitAndOpenBookListener() {
            public void onSuccess(String msg, String userId) { result.set(userId); }
            public void onFailure(String code, String msg) { result.set("fail"); }
        });
        NStandIn.waitFor(() -> result.get() != null, "init");
        // Cleared after init, so the first helper call cannot mistake init's user id for its own
        // result.
        result.set(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RespMyBookList refresh() throws InterruptedException {
        result.set(null);
        UniNseSDK.getInstance().refreshBookPayInfo(app, "order-7", new RefreshBookListener() {
            public void onSuccess(RespMyBookList myBooks) { result.set(myBooks); }
            public void onFailure(String code, String msg) { result.set(code); }
        });
        NStandIn.waitFor(() -> result.get() != null, "my books");
        // On failure the result holds the code, a String, so this cast throws ClassCastException
        // and the test stops here.
        return (RespMyBookList) result.get();
    }

    @Test
    public void payStateFollowsTheServiceAndThePayLogArrives() throws Exception {
        RespMyBookList unpaid = refresh();
        assertTrue(unpaid.getBooks().isEmpty());
        // With nothing paid, the book list is empty and getDefaultX starts with 1.
        assertEquals(Integer.valueOf(1), unpaid.getDefaultX().get(0));
        // markPaid changes only the server's state, so the second refresh must fetch it anew to
        // show pr1.
        PointReadingService.of(server).markPaid("pr1");
        assertEquals("[pr1]", refresh().getBooks().toString());
        // The pay log arrives separately, so the test waits for an nse-action request naming
        // android_pay_sdk and the order id order-7.
        NStandIn.waitFor(() -> server.received("nse-action").stream()
                .anyMatch(s -> s.contains("android_pay_sdk") && s.contains("order-7")), "the pay log");
    }

    @Test
    public void aBookIdHoldingAnExpiryCodeKeepsTheSession() throws Exception {
        PointReadingService.of(server).markPaid("pr100003");
        assertEquals("[pr100003]", refresh().getBooks().toString());
        // After a refresh with this paid id, the user must still be logged in.
        assertTrue(AppContext.getInstance().isLogin());
    }

    private String history() throws InterruptedException {
        result.set(null);
        // Both ends of the range are today's date in ISO form, as LocalDate.toString writes it.
        String today = LocalDate.now().toString();
        UniNseSDK.getInstance().getLearningHistory(app, today, today, new LearningHistoryListener() {
            public void onSuccess(String json) { result.set(json); }
            public void onFailure(String code, String msg) { result.set(code + ":" + msg); }
        });
        NStandIn.waitFor(() -> result.get() != null, "the history");
        return (String) result.get();
    }

    @Test
    public void readingTimesSentWithSendLogMakeTheLearningHistory() throws Exception {
        // Before any reading log, the call fails and the callback gives the code err with its
        // message.
        assertEquals("err:还没有学习记录", history());
        // A start time 65 000 ms in the past under key 34000000 makes sendLog report 65 seconds of
        // reading.
        AppContext.set("34000000", System.currentTimeMillis() - 65_000);
        UIHelper.sendLog(app, "34000000", "", "pr1");
        NStandIn.waitFor(() -> !server.received("nse-log").isEmpty(), "the reading log");
        // The -1 default would show a removed key; 0 shows the start was reset, so the same
        // stretch cannot be sent twice.
        assertEquals(0L, AppContext.get("34000000", -1L)); // the start time is used up
        JSONObject sum = JSON.parseObject(history());
        // 65 000 ms becomes 65 seconds, counted both under cr and in allTime.
        assertEquals(65, sum.getLongValue("cr"));
        assertEquals(65, sum.getLongValue("allTime"));
    }

    @Test
    public void learningProcessIsReadPerStudyTypeAndNeedsTheLogin() {
        AppContext.set("USER_PROCESS_CACHE_POINT", "pr1", "Unit 2");
        JSONObject all = JSON.parseObject(UniNseSDK.getInstance().getCurrLearningProcess(app, "pr1"));
        // With a unit saved for pr1, the progress JSON holds six entries under pr1, and the first
        // one carries Unit 2.
        assertEquals(6, all.getJSONArray("pr1").size());
        assertEquals("Unit 2", all.getJSONArray("pr1").getJSONObject(0).getString("process"));
        UniNseSDK.getInstance().logout(null);
        // After logout the same call returns an empty JSON object.
        assertEquals("{}", UniNseSDK.getInstance().getCurrLearningProcess(app, "pr1"));
    }

    @Test
    public void aFailedRequestIsReportedToTheProcedureLog() throws Exception {
        // The server answers this unknown book with 404, and the failure must then show up as an
        // nse-procedure log naming android_error_sdk and the status code.
        NsApi.getBookConfig(app, "no-such-book", new TextHandler(app));
        NStandIn.waitFor(() -> server.received("nse-procedure").stream()
                .anyMatch(s -> s.contains("android_error_sdk") && s.contains("statusCode:404")), "the error log");
    }
}
