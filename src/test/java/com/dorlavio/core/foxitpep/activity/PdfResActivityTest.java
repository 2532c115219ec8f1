/*
 * Opens PdfResActivity either with a "path" extra pointing to a local PDF or with a "url" extra
 * pointing to the StubServer; a "title" extra fills the title bar. The test checks the pages held
 * by the PDF view control. PdfViews.idle runs after building, so the view's pending work is done
 * before any assertion. The second test also loads and renders the last page through PdfUtil.
 */
package com.dorlavio.core.foxitpep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import app.device.Agent;
import app.device.AppConfig;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.util.PdfUtil;
import com.zaltero.sdk.pdf.PDFPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pep.bigdata.db.DataDb;
import pep.bigdata.db.LogStore;
import pep.bigdata.upload.TokenManager;
import standin.PdfFiles;
import standin.PdfViews;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PdfResActivityTest {
    /**
     * Each test gets its own folder, which is deleted afterwards, so generated PDFs do not pile
     * up.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PdfResActivity open(Intent intent) {
        PdfResActivity activity = Robolectric.buildActivity(PdfResActivity.class, intent).setup().get();
        PdfViews.idle();
        return activity;
    }

    @Test
    public void opensALocalPdfWithItsTitleAndATapTogglesTheTitleBar() throws Exception {
        // Two pages are made: the first is 595 by 842, the second is turned to 842 by 595, which
        // is what the width check on page index 1 relies on.
        File pdf = PdfFiles.make(new File(tmp.getRoot(), "res.pdf"), "Resource", new float[]{595, 842}, new float[]{842, 595});
        PdfResActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PdfResActivity.class)
                .putExtra("path", pdf.getPath()).putExtra("title", "Unit 1 worksheet"));

        assertEquals("Unit 1 worksheet", activity.titleContent.getText().toString());
        assertEquals(2, activity.pdfViewCtrl.getPageCount());
        // getPage takes a zero-based index, so 1 is the landscape second page, 842 wide.
        assertEquals(842f, activity.pdfViewCtrl.getDoc().getPage(1).getWidth(), 0.01f);
        assertTrue(activity.pdfViewCtrl.isShown());

        // A tap slides the title bar up by its own measured height; for example, a height of 56
        // gives a translationY of -56, and a second tap returns it to 0.
        int height = activity.titleView.getHeight();
        assertTrue(height > 0);
        PdfViews.tap(activity.pdfViewCtrl, 100, 200);
        assertEquals(-height, activity.titleView.getTranslationY(), 0.01f);
        PdfViews.tap(activity.pdfViewCtrl, 100, 200);
        assertEquals(0f, activity.titleView.getTranslationY(), 0.01f);
    }

    @Test
    public void opensARemotePdfFromTheTextbookServiceAndPdfUtilRendersItsPages() throws Exception {
        StubServer server = StandIn.start();
        try {
            // Clears static singletons left by earlier tests in the same JVM, so PepApp.init below
            // builds them again for this server.
            Agent.initialized = false;
            Agent.uploadTask = null;
            AppConfig.instance = null;
            LogStore.instance = null;
            DataDb.instance = null;
            TokenManager.instance = null;
            TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
            PepApp.init(RuntimeEnvironment.getApplication(), "test-key", server.baseUrl());
            StandIn.waitFor(PepApp::isLogin, "the sign-in");
            // The URL carries the signed-in access token as a query, so it can only be built after
            // the sign-in wait above.
            String url = server.baseUrl() + "/pub_cloud/51/tb_math_7a/tb_math_7a.pdf?access_token="
                    + PepApp.getAccessTokenModel().dataMap.access_token.access_token;

            PdfResActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PdfResActivity.class)
                    .putExtra("url", url).putExtra("title", "Maths 7A"));
            // Each poll idles the PDF views before checking getDoc, so work posted after the
            // download finishes gets to run.
            StandIn.waitFor(() -> {
                PdfViews.idle();
                return activity.pdfViewCtrl.getDoc() != null;
            }, "the downloaded PDF");
            assertEquals(6, activity.pdfViewCtrl.getPageCount());

            // Index 5 is the sixth and last page of the downloaded document.
            PDFPage page = PdfUtil.loadPage(activity, activity.pdfViewCtrl.getDoc(), 5, 0);
            assertTrue(page.isParsed());
            Bitmap bitmap = PdfUtil.renderPage(activity, activity.pdfViewCtrl.getDoc(), 5);
            // The rendered bitmap is 300 by 400 pixels.
            assertEquals(300, bitmap.getWidth());
            assertEquals(400, bitmap.getHeight());
        } finally {
            // Cancels the upload timer that init may have started, and stops the server even when
            // an assertion fails.
            if (Agent.uploadTimer != null) Agent.uploadTimer.cancel();
            server.stop();
        }
    }
}
