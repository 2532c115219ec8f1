/*
 * Tests DTCheckFileUtil's check of a book's files. Missing files are downloaded through
 * DTEbookDownloadService from a StubServer, and every answer is counted through the listener's
 * exist() or downloadError(). setUp points the service at the server, deletes the book's local
 * folder, makes the service bindable and sets up the singleton, so each test starts with no local
 * files. tearDown removes the listener before stopping the server. server.received("ebook") lists
 * the request paths and shows what was fetched.
 */
package com.dorlavio.dtedu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dorlavio.dtedu.EbookTestSupport;
import com.dorlavio.dtedu.bean.DTEbookDownLoadBean;
import com.dorlavio.dtedu.callback.DTOnCheckFileIsExistListener;
import com.dorlavio.dtedu.opensourceframework.rxdownload4.RxDownloadKt;
import com.dorlavio.dtedu.opensourceframework.utilcode.util.FileUtils;
import com.dorlavio.dtedu.service.DTEbookDownloadService;
import com.dtedu.booksdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.EbookService;
import standin.StandIn;
import standin.StubServer;

/** A book's missing files are downloaded from the stand-in, and the answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class DTCheckFileUtilTest {

    private static final String BOOK = EbookService.BOOK_ID;
    /**
     * One-element arrays, so the anonymous listener can count into them.
     */
    private final int[] exist = new int[1];
    private final int[] errors = new int[1];
    private final DTOnCheckFileIsExistListener listener = new DTOnCheckFileIsExistListener() {
        @Override
        public void exist() {
            exist[0]++;
        }

        @Override
        public void downloadError() {
            errors[0]++;
        }
    };
    private StubServer server;
    private DTCheckFileUtil check;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        DTEbookDownloadService.host = server.baseUrl();
        // Deleting the folder makes every file start out missing.
        FileUtils.delete(DTConstantsUtil.EBOOK_FILEPATH + BOOK);
        EbookTestSupport.bindable(DTEbookDownloadService.class);
        DTCheckFileUtil.init(RuntimeEnvironment.getApplication());
        check = DTCheckFileUtil.Companion.getInstance();
    }

    @After
    public void tearDown() {
        check.removeListener();
        server.stop();
    }

    /**
     * Grants read and write storage; the test that skips this covers the path with no permission.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void missingFileIsDownloadedAndReported() throws Exception {
        grant();
        check.checkTheFileIsExist(BOOK, EbookService.CONFIG, listener);
        EbookTestSupport.waitFor(() -> exist[0] == 1, "exist()");

        File local = new File(DTConstantsUtil.EBOOK_FILEPATH + BOOK + EbookService.CONFIG);
        // The local file must be byte-for-byte the server's copy under ebook_file/.
        assertArrayEquals(Files.readAllBytes(new File(server.dataDir, "ebook_file/" + BOOK + EbookService.CONFIG).toPath()),
                Files.readAllBytes(local.toPath()));
        assertEquals(0, errors[0]);
        // present now: answered at once, nothing asked of the server
        check.checkTheFileIsExist(BOOK, EbookService.CONFIG, listener);
        // A file that is already present is answered during the call itself, so the count is 2
        // with no wait.
        assertEquals(2, exist[0]);
        // Still one request in total: the second check did not reach the server.
        assertEquals(1, server.received("ebook").size());
    }

    @Test
    public void listModeStripsTheBookFolderAndDownloadsOnlyWhatIsMissing() throws Exception {
        grant();
        File present = new File(DTConstantsUtil.EBOOK_FILEPATH + BOOK + EbookService.M3U8);
        present.getParentFile().mkdirs();
        Files.write(present.toPath(), new byte[]{1});
        // One entry carries the full local prefix. The call rewrites the list in place to bare
        // paths, so it must be a mutable ArrayList.
        List<String> files = new ArrayList<>(Arrays.asList(
                DTConstantsUtil.EBOOK_FILEPATH + BOOK + EbookService.CONFIG, EbookService.PAGES, EbookService.M3U8));

        check.checkTheFileIsExist(BOOK, files, listener);
        // M3U8 already exists, so only two downloads answer.
        EbookTestSupport.waitFor(() -> exist[0] == 2, "exist() for each download");

        assertEquals(Arrays.asList(EbookService.CONFIG, EbookService.PAGES, EbookService.M3U8), files);
        // Only CONFIG and PAGES were requested from the server; the file already present was
        // skipped.
        assertEquals(Arrays.asList("/ebook_file/" + BOOK + EbookService.CONFIG, "/ebook_file/" + BOOK + EbookService.PAGES),
                server.received("ebook"));
    }

    @Test
    public void pauseKeepsTheStateAndDropsTheFilesStillWaiting() throws Exception {
        grant();
        DTDbUtil.initDatabase(RuntimeEnvironment.getApplication());
        // The pause is checked against this row's status.
        DTDbUtil.insertEbook(new DTEbookDownLoadBean(BOOK, DTConstantsUtil.DOWNLOADING));
        check.checkTheFileIsExist(BOOK, new ArrayList<>(Arrays.asList(EbookService.CONFIG, EbookService.PAGES)), listener);
        // Idling lets the first download start before the pause.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        check.pauseDownload();
        // The file already on its way still completes and is reported once.
        EbookTestSupport.waitFor(() -> exist[0] == 1, "the file on its way");
        // The sleep and the idle give a second download time to appear before the counts are
        // checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Pausing set the stored status to DOWNLOAD_PAUSE.
        assertEquals(DTConstantsUtil.DOWNLOAD_PAUSE, DTDbUtil.queryEbookById(BOOK).status);
        assertEquals(1, exist[0]);
        assertEquals(1, server.received("ebook").size());
    }

    @Test
    public void failedDownloadReportsItsErrorAndLeavesNoFile() throws Exception {
        grant();
        // The server does not have this path, so the download fails.
        check.checkTheFileIsExist(BOOK, "/app/data/book/missing.xml", listener);
        EbookTestSupport.waitFor(() -> errors[0] == 1, "downloadError()");

        assertEquals(0, exist[0]);
        assertFalse(new File(DTConstantsUtil.EBOOK_FILEPATH + BOOK + "/app/data/book/missing.xml").exists());
    }

    @Test
    public void fileThatCannotBeSavedReportsAnErrorAndKeepsTheDownload() throws Exception {
        grant();
        File folder = new File(DTConstantsUtil.EBOOK_FILEPATH + BOOK + EbookService.CONFIG).getParentFile();
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[]{1}); // a file where the book's folder belongs
        check.checkTheFileIsExist(BOOK, EbookService.CONFIG, listener);
        // The test waits for either callback, so a wrong outcome fails the assertions and does not
        // time out.
        EbookTestSupport.waitFor(() -> exist[0] + errors[0] == 1, "an answer");

        assertEquals(1, errors[0]);
        // RxDownloadKt.file maps the URL to the download's own file, which is still there although
        // saving it failed.
        assertTrue(RxDownloadKt.file(server.baseUrl() + "/ebook_file/" + BOOK + EbookService.CONFIG).isFile());
        // The blocking file is removed here.
        FileUtils.delete(folder.getPath());
    }

    @Test
    public void withoutStoragePermissionNothingIsDownloaded() throws Exception {
        // No permission is granted in this test.
        check.checkTheFileIsExist(BOOK, EbookService.CONFIG, listener);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Neither callback ran and no request reached the server.
        assertEquals(0, exist[0] + errors[0]);
        assertTrue(server.received("ebook").isEmpty());
    }

    @Test
    public void loadingDialogShowsItsMessageUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message appears in the dialog's tv_msg view.
        DTProgressUtil.show(activity, "正在下载");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在下载", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());

        // dismiss takes no dialog argument and closes the one that show opened.
        DTProgressUtil.dismiss();
        assertFalse(dialog.isShowing());
    }
}
