/*
 * Checks that BRIDEREL_ebook_ExternalReader_rj stops a download when the rights check is refused.
 * PepPackage is pointed at the stub server and a reader app is registered as installed. The
 * download is then started through a BRIDEREL_ebook_Helper that keeps its list in a JSON file. The
 * result arrives on the main looper, so the test runs that looper until the helper records an
 * error. It then checks the toast, the server's request log and the saved list.
 */
package com.briderel.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briderel.app.Application_helper;
import com.briderel.app.Application_hnszjc;
import com.briderel.external.ExternalAndroidReader_pepTest;
import com.soubw.jarlibrary.PepPackage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BRIDEREL_ebook_ExternalReader_rjTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Application_helper helper = Application_hnszjc.init(RuntimeEnvironment.getApplication());
        helper.m_strPepToken = "token-u1";
        // PepPackage sends its requests to the stub server; tearDown sets this back to null so
        // later tests don't inherit it.
        PepPackage.hostRedirect = server.baseUrl();
    }

    @After
    public void tearDown() {
        PepPackage.hostRedirect = null;
        server.stop();
    }

    @Test
    public void refusedRightsAreReportedAndNothingIsFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Version 2 of the reader is accepted; the other reader test treats version 1 as too old.
        ExternalAndroidReader_pepTest.installReader(2);
        String listPath = new File(app.getFilesDir(), "ebooks.json").getPath();
        BRIDEREL_ebook_Helper ebooks = new BRIDEREL_ebook_Helper(listPath);
        ebooks.addBook("1001");
        BRIDEREL_ebook_ExternalReader_rj rj = new BRIDEREL_ebook_ExternalReader_rj();
        rj.m_BRIDEREL_ebook_Helper = ebooks;
        rj.m_briderel_message_requestx = "request-1";

        // A true result only means the download began, and the refusal comes later on the main
        // looper.
        assertTrue(rj.downloadBook(app, "u1", "1001", null));
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 seconds and runs the main looper each pass, because the error and the
        // toast are posted there.
        while (ebooks.m_strLastError == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The error text is passed as the assertion message, so a failure shows what was recorded.
        assertTrue(ebooks.m_strLastError, ebooks.m_strLastError.startsWith("人教社教材未激活："));
        assertEquals("人教社教材未激活，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("readerbridge").contains("rights check of book 1001: refused"));
        // The package list is not requested once rights are refused.
        assertFalse(server.received("readerbridge").contains("package list of book 1001"));
        // the record marked downloading was saved in the list
        assertEquals(2, new BRIDEREL_ebook_Helper(listPath).getBookinf("1001").bookStatus);
    }
}
