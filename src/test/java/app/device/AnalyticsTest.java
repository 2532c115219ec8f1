/*
 * Robolectric tests of the analytics agent against a local StubServer that answers token and
 * upload requests and records what it receives. The agent, configuration, log store, database and
 * token manager are process-wide singletons, so setup clears them before each test and points the
 * token URL at the server. Teardown cancels any upload timer and stops the server. The tests cover
 * an event's path into the database and out to the collector, token caching, a batch kept after a
 * failed upload, device id creation without external storage, and page appear and disappear
 * tracking.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.rjsz.frame.hook.InteractionConfig;
import com.rjsz.frame.hook.InteractionHook;
import com.rjsz.frame.hook.handler.HandleResult;
import com.rjsz.frame.hook.interfaces.IHandleListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pep.bigdata.db.DataDb;
import pep.bigdata.db.LogStore;
import pep.bigdata.upload.TokenManager;
import pep.bigdata.upload.TokenResult;
import pep.bigdata.upload.UploadThread;
import standin.Collectors;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // the SDK keeps process-wide singletons; each test starts from a fresh app
        Agent.initialized = false;
        Agent.uploadTask = null;
        AppConfig.instance = null;
        LogStore.instance = null;
        DataDb.instance = null;
        TokenManager.instance = null;
        // Five minutes in milliseconds, 300,000, restored for every test because the field is
        // static.
        AppConfig.uploadInterval = 5 * 60 * 1000;
        TokenManager.getInstance().tokenUrl = server.baseUrl() + Collectors.TOKEN_PATH;
    }

    @After
    public void tearDown() {
        // Cancelling keeps a timer from outliving this test and firing during the next one.
        if (Agent.uploadTimer != null) Agent.uploadTimer.cancel();
        server.stop();
    }

    @Test
    public void eventIsStoredThenUploadedToTheCollector() throws Exception {
        Agent.init(app, "test-key", "store", "1.0", false);
        Agent.onEvent("ev_open", "book-7");

        // The upload runs in the background, so the test polls until the server holds an analytics
        // record.
        StandIn.waitFor(() -> !server.received("analytics").isEmpty(), "the event upload");
        String record = server.received("analytics").get(0);
        // The -1 limit keeps trailing empty fields, so the count stays at 24 even when the last
        // fields are blank.
        String[] fields = record.split("~", -1);
        assertEquals(24, fields.length);
        // the event's name and value in their own fields; the module id keeps its default
        assertEquals("ev_open", fields[11]);
        assertEquals("book-7", fields[18]);
        assertEquals("sys_000000", fields[16]);
        // the accepted batch leaves bigdata.db
        StandIn.waitFor(() -> LogStore.getInstance(app).readBatch().isEmpty(), "the batch to be deleted");
    }

    @Test
    public void emptyAppKeyLeavesTheAgentOff() throws Exception {
        Agent.init(app, "", "store", "1.0", false);
        Agent.onEvent("ev_open", "book-7");
        Agent.postEvent("ev_open", "book-8");

        assertFalse(Agent.initialized);
        // Gives any background save 300 ms to show up before the store is read.
        Thread.sleep(300);
        assertEquals("", LogStore.getInstance(app).readBatch());
    }

    @Test
    public void tokenIsReusedWhileActiveUnlessForced() throws Exception {
        // commit writes synchronously, so the key is in place before fetchToken runs.
        new PrefsStore(app).editor.putString("pre_info_key", "test-key").commit();
        TokenManager tokens = TokenManager.getInstance();

        TokenResult first = tokens.fetchToken(app, true);
        // With force false, the token from the first call is expected back unchanged; the third,
        // forced call must get a different token from the server.
        TokenResult cached = tokens.fetchToken(app, false);
        TokenResult forced = tokens.fetchToken(app, true);

        assertEquals(Collectors.ACCEPTED, first.errorCode);
        assertEquals(first.uploadConfig.accessToken, cached.uploadConfig.accessToken);
        assertNotEquals(first.uploadConfig.accessToken, forced.uploadConfig.accessToken);
        // the reply's settings are kept: seconds become milliseconds, the upload URL is stored
        assertEquals(1000L, new PrefsStore(app).prefs.getLong("sp_uploadInterval", 0));
        assertTrue(new PrefsStore(app).prefs.getString("sp_url", "").startsWith(server.baseUrl()));
    }

    @Test
    public void postedEventWaitsInTheDatabaseWithoutAToken() throws Exception {
        // The server is down before init, so no token can be obtained and the event can only wait
        // in the database.
        server.stop();
        Agent.init(app, "test-key", "store", "1.0", false);
        Agent.postEvent("ev_note", "page-3");

        // the record is saved on the agent's worker thread: wait for what was queued before this
        CountDownLatch saved = new CountDownLatch(1);
        Agent.workerHandler.post(saved::countDown);
        assertTrue(saved.await(20, TimeUnit.SECONDS));
        List<?> rows = DataDb.getInstance(app).query("select * from datainfo", null);
        assertEquals(1, rows.size());
        // The LIKE pattern matches ev_note as a whole tilde-delimited field anywhere in the
        // message.
        assertEquals(1, DataDb.getInstance(app).query("select * from datainfo where message like ?", new String[]{"%~ev_note~%"}).size());
        assertTrue(LogStore.getInstance(app).readBatch().contains("~ev_note~"));
    }

    @Test
    public void batchStaysWhenTheCollectorGivesNoAnswer() throws Exception {
        new PrefsStore(app).editor.putString("pre_info_key", "test-key").commit();
        TokenManager.getInstance().fetchToken(app, true);
        LogStore.getInstance(app).save(new DeviceInfo(app));
        // the collector is gone by the time the batch is posted: no reply
        server.stop();

        // tokenFetched is set by hand because the token was fetched above. run is called directly,
        // so the upload attempt finishes on the test thread before the assert.
        UploadThread upload = new UploadThread(app, null);
        upload.tokenFetched = true;
        upload.run();
        assertFalse(LogStore.getInstance(app).readBatch().isEmpty());
    }

    @Test
    public void deviceIdIsMadeWithoutExternalStorage() {
        // Reports external storage in an unknown state, and the id must still come out 32
        // characters long.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        DeviceIds.appContext = app;
        DeviceIds.cachedUniqueId = "";
        assertEquals(32, DeviceIds.getUniqueId().length());
    }

    @Test
    public void pageTrackingTellsAppearFromDisappear() {
        Agent.init(app, "test-key", "store", "1.0", true);
        List<String> seen = new ArrayList<>();
        // a listener in place of the tracker's empty one, to see what it is told
        InteractionHook.init(app, new IHandleListener() {
            @Override
            public void onHandle(HandleResult result) {
                // The cast expects every result to be a PageTracker.PageResult; des holds the page
                // state it reports.
                seen.add(((PageTracker.PageResult) result).des);
            }
        });
        try {
            // setup takes the activity through create, start and resume, and pause follows. The
            // two reports are expected in that order, with no others.
            Robolectric.buildActivity(Activity.class).setup().pause();
            assertEquals(Arrays.asList("appear", "disappear"), seen);
        } finally {
            // These statics outlive the test, so they are cleared even when the assert fails.
            InteractionConfig.isHandleAccess = false;
            InteractionConfig.isDevMode = false;
        }
    }
}
