/*
 * Checks PepApp's start-up against a stub server. init signs in, opens the book database and
 * starts analytics. The tests also cover what happens when a token expires and how HostsConfig
 * builds and signs URLs. Many parts are static singletons, so setup clears them before each init
 * and waits for the sign-in, which finishes asynchronously. Analytics work runs on Agent's worker
 * handler. The tests wait on that handler and then read LogStore directly.
 */
package com.dorlavio.core.foxitpep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.device.AppConfig;
import app.device.Agent;
import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.libnet.PEPHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import pep.bigdata.db.DataDb;
import pep.bigdata.db.LogStore;
import pep.bigdata.upload.TokenManager;
import standin.StandIn;
import standin.StubServer;
import standin.TextbookService;

@RunWith(RobolectricTestRunner.class)
public class PepAppTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The static state is cleared first; otherwise init would reuse singletons and analytics
        // state left by an earlier test.
        Agent.initialized = false;
        Agent.uploadTask = null;
        AppConfig.instance = null;
        LogStore.instance = null;
        DataDb.instance = null;
        TokenManager.instance = null;
        // no collector answers here: posted events stay in bigdata.db
        TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
        PepApp.init(app, "test-key", server.baseUrl());
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
    }

    @After
    public void tearDown() {
        // The upload timer is cancelled so it can't keep running after the server stops.
        if (Agent.uploadTimer != null) Agent.uploadTimer.cancel();
        server.stop();
    }

    @Test
    public void initSignsInOpensTheDatabaseAndStartsAnalytics() throws Exception {
        assertTrue(PepApp.getCurrentUserId().startsWith("u"));
        // The check matches only this exact function string.
        assertTrue(PepApp.isFunctionPermission("BookDownLoadManager.getInstance().downLoadBook"));
        assertFalse(PepApp.isFunctionPermission("something else"));
        assertTrue(PepApp.getAppFilePath().startsWith(PepApp.getRootPath()));

        BookDataBase db = PepApp.getBookDataBase();
        Section section = new Section();
        section.tbId = "b1";
        section.id = "s1";
        db.getSectionDao().insertSections(section);
        assertEquals(1, db.getSectionDao().getSections("b1").size());

        Agent.postEvent("ev_after_init", "b1");
        CountDownLatch saved = new CountDownLatch(1);
        // The worker handler runs posts in order, so when this countdown runs the event posted
        // before it has been stored.
        Agent.workerHandler.post(saved::countDown);
        assertTrue(saved.await(20, TimeUnit.SECONDS));
        assertTrue(LogStore.getInstance(app).readBatch().contains("~ev_after_init~"));
    }

    @Test
    public void expiredTokenReachesTokenExpiredAndSignsInAgain() throws Exception {
        String first = PepApp.getAccessTokenModel().dataMap.access_token.access_token;
        // From now on the server rejects the current token.
        TextbookService.of(server).expireTokens();

        // any reply with status 501095 drops the token and starts a new sign-in
        PEPHttpManager.getInstance().getService(PepApiService.class).getServerTime().execute();

        // The test waits for both a completed sign-in and a token that differs from the first.
        StandIn.waitFor(() -> PepApp.isLogin()
                && !first.equals(PepApp.getAccessTokenModel().dataMap.access_token.access_token), "a new token");
        // With the new token the same call succeeds, returning the result code 110.
        assertEquals(110, PEPHttpManager.getInstance().getService(PepApiService.class)
                .getServerTime().execute().body()._APP_RESULT_OPT_CODE);
    }

    @Test
    public void hostsCarryTheTokenOnlyWhereTheServerAsksAndUploadsStayInTheUsersFolder() throws Exception {
        String token = PepApp.getAccessTokenModel().dataMap.access_token.access_token;
        // Host 10000 adds signType and the current access token to the query string.
        assertEquals(server.baseUrl() + "/pub_cloud/51/b/b.pdf?signType=1&access_token=" + token,
                HostsConfig.getHostThread("10000", "/pub_cloud/51/b/b.pdf"));
        // Host 10003 adds no token; the path given without a leading slash still gets one after
        // the base URL.
        assertEquals(server.baseUrl() + "/pub_cloud/10/b/cover.png", HostsConfig.getHostThread("10003", "pub_cloud/10/b/cover.png"));

        // The path is inside the signed-in user's upload folder, so it may be signed.
        String own = PepApp.getUploadBookPath("b") + "TextBookAnnot.json";
        String url = HostsConfig.getUrlSignature(own);
        int code = PEPHttpManager.getInstance().getService(PepApiService.class).putFile(new HashMap<>(), url,
                RequestBody.create(MediaType.parse("application/octet-stream"), "[]")).execute().code();
        assertEquals(200, code);
        // The file uploaded with "[]" is read back through host 10002 with the same contents.
        assertEquals("[]", PEPHttpManager.getInstance().getService(PepApiService.class)
                .getFdfList(HostsConfig.getHostThread("10002", own)).execute().body().toString());
        // Signing a path in another user's folder throws IOException instead of returning a URL.
        try {
            HostsConfig.getUrlSignature("pub_cloud/user/someone-else/b/x.fdf");
            fail("signed another user's folder");
        } catch (IOException expected) {
        }
    }
}
