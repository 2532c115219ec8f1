/*
 * Runs the SDK's module download against StubServer under Robolectric, turning each
 * DownLoadListener callback into a string in events and polling with NStandIn.waitFor, which also
 * runs the main looper where those callbacks arrive. The first test holds the package back to
 * catch a download in progress and stop it. It then lets a second run finish and checks the
 * unpacked PNG, the cache and pending lists, a repeat call answering 1001 where a fresh download
 * answered 1002, and deletion. The second test truncates the package on the server so unpacking
 * must fail with 1003, and the third fetches sort data through NsData itself.
 */
package com.minobex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minobex.sdk.listener.DeleteBookListener;
import com.minobex.sdk.listener.DownLoadListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.ns.service.NsData;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.utils.download.DlSimpleCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PointReadingService;
import standin.StubServer;

/** The SDK's download calls: downloadBookRes fetches and unpacks a module; stop, the lists and delete follow it. */
@RunWith(RobolectricTestRunner.class)
public class NDownloadTest {
    private StubServer server;
    /**
     * Thread-safe because the test thread reads it inside waitFor conditions while callbacks may
     * add to it from other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = NStandIn.start();
        NStandIn.initData(PointReadingService.APP_SECRET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Codes and messages go into the strings so that a test can tell one success code from another
     * and a failure shows its reason in assertion messages.
     */
    private final DownLoadListener listener = new DownLoadListener() {
        public void onDownloadStart() { events.add("start"); }
        public void onDownloadProgress(int current, int total) { events.add("progress"); }
        public void onPause() { events.add("pause"); }
        public void onUnzipStart() { events.add("unzip"); }
        public void onUnzipProgress() { events.add("unzipProgress"); }
        public void onSuccess(String code, String msg, String bookId, int cateType) { events.add("success:" + code); }
        public void onFailure(String code, String msg) { events.add("fail:" + code + ":" + msg); }
    };

    @Test
    public void downloadsUnpacksStopsListsAndDeletes() throws Exception {
        // With packageDelayMillis at 3000, the test expects the download to still be pending when
        // it reads the list and calls stopDownBookRes.
        PointReadingService.of(server).packageDelayMillis = 3000;
        NewStandantSdkForThirdManager.getInstance().downloadBookRes(app, "pr1", 0, listener);
        // Waiting for the package request to reach the server makes sure the download has really
        // started before the pending list is read.
        NStandIn.waitFor(() -> !server.received("nse-download").isEmpty(), "the package request");
        assertEquals(1, UniNseSDK.getInstance().getBookDownloadList(app, "pr1").size());
        UniNseSDK.getInstance().stopDownBookRes("pr1", 0);
        NStandIn.waitFor(() -> events.contains("pause"), "the pause " + events);

        // Delay back to 0 and events cleared, so the next run is judged only by its own callbacks.
        PointReadingService.of(server).packageDelayMillis = 0;
        events.clear();
        NewStandantSdkForThirdManager.getInstance().downloadBookRes(app, "pr1", 0, listener);
        // Ends on either outcome, so a failure shows at once in the next assertion's message
        // rather than as a timeout.
        NStandIn.waitFor(() -> events.contains("success:1002") || events.toString().contains("fail"), "the download");
        // containsAll ignores order and repeats, so progress may fire any number of times.
        assertTrue(events.toString(), events.containsAll(List.of("start", "progress", "unzip", "unzipProgress", "success:1002")));
        File page = new File(DlManager.getInstance(app).getDownLoadLocPathByBookId("pr1"), "0_1/page/1.png");
        byte[] head = new byte[4];
        // Only the first four bytes are compared with the PNG signature, 0x89 then P, N, G, which
        // shows a real image was unpacked and not just an empty file.
        System.arraycopy(Files.readAllBytes(page.toPath()), 0, head, 0, 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        assertEquals("pr1", UniNseSDK.getInstance().getBookCacheList(app).get(0).getBookId());
        // The pending list that held one entry during the stopped run must now be empty.
        assertTrue(UniNseSDK.getInstance().getBookDownloadList(app, "pr1").isEmpty());

        events.clear();
        // A module already on disk is requested again, and this time through UniNseSDK.
        UniNseSDK.getInstance().downBookRes(app, "pr1", 0, listener);
        NStandIn.waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("success"), "the second call");
        assertEquals("success:1001", events.get(events.size() - 1));

        // No wait follows, so deleteBookRes is expected to call its listener before it returns.
        UniNseSDK.getInstance().deleteBookRes(app, "pr1", new DeleteBookListener() {
            public void onSuccess() { events.add("deleted"); }
            public void onFailure(String code, String msg) { events.add("fail:" + code); }
        });
        assertTrue(events.contains("deleted"));
        // page is the same File checked above, so the unpacked page itself must be gone from disk.
        assertFalse(page.exists());
        assertTrue(UniNseSDK.getInstance().getBookCacheList(app).isEmpty());
    }

    @Test
    public void aPackageCutShortFailsAndIsNotReportedDone() throws Exception {
        // The server's copy of the package; keeping only its first half cuts the zip's data short.
        File pack = new File(server.dataDir, "pointreading/res/pr1/0_1.zip");
        byte[] whole = Files.readAllBytes(pack.toPath());
        Files.write(pack.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        NewStandantSdkForThirdManager.getInstance().downloadBookRes(app, "pr1", 0, listener);
        NStandIn.waitFor(() -> events.toString().contains("fail:1003"), "the failed unzip " + events);
        // An extra second of looper-running wait gives any late success callback time to arrive
        // after the failure.
        long settled = System.currentTimeMillis() + 1000;
        NStandIn.waitFor(() -> System.currentTimeMillis() > settled, "the unzip task's end");
        assertFalse(events.toString(), events.contains("success:1002"));
    }

    @Test
    public void theSortDataReportsSuccessOnceUnpacked() throws Exception {
        // Sort data for dd1 comes through NsData directly, not through the SDK manager.
        NsData.downLoadTouchSortResObjZip(app, "dd1", new DlSimpleCallback() {
            public void success(long totalBytes) { events.add("sorted"); }
        });
        NStandIn.waitFor(() -> events.contains("sorted"), "the sort data");
        // The unpacked json under click_read_res must exist once success has been reported.
        assertTrue(new File(DlManager.getInstance(app).getDownLoadLocPathByBookId("dd1"), "click_read_res/dd1ClickReadSort/1.json").isFile());
    }
}
