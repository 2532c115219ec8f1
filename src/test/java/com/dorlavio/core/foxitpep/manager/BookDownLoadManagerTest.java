/*
 * Tests BookDownLoadManager directly, without UI, against the stub server. setUp signs in, binds
 * the downloader and installs a fresh manager. That manager's listener records every status and
 * the highest progress seen with the download and complete statuses. Tests start work through the
 * manager, or by submitting BookDownloadCallable to the serial pool, then wait with
 * Downloads.waitMain for a status in that record. They then check files under pub_cloud, database
 * rows and the manager's queries. Files on the server are deleted or truncated to force failures.
 */
package com.dorlavio.core.foxitpep.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookDownloadCallable;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookUnZipCallable;
import com.dorlavio.core.libcommon.ThreadTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.Downloads;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookDownLoadManagerTest {
    private static final String MATH = "tb_math_7a";

    private StubServer server;
    private BookDownLoadManager manager;
    /**
     * Wait conditions read this list while the listener appends to it, so the list is
     * synchronized.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeping the maximum means a later, lower update cannot hide that 100 was reached.
     */
    private final AtomicInteger maxProgress = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        PepApp.init(app, "test-key", server.baseUrl());
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
        Downloads.bindFileDownloader(app);
        // a fresh manager, its handler on the main looper
        BookDownLoadManager.InnerObject.single = manager = new BookDownLoadManager();
        manager.setOnDownloadListener((bookId, progress, speed, status, total, error) -> {
            statuses.add(status);
            if (status == BookDownloadCallable.BOOK_DOWN_LOAD || status == BookDownloadCallable.BOOK_DOWN_COMPLETE) {
                // Progress is cast to int before the comparison, so 99.9 counts as 99.
                maxProgress.accumulateAndGet((int) progress, Math::max);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File pubCloud(String path) {
        // Resolves paths under the app root's pub_cloud tree, where downloads and unzips land.
        return new File(PepApp.getRootPath() + "/resource/pub_cloud/" + path);
    }

    @Test
    public void wholeBookLeavesThePdfAndUnzippedSectionsWithProgressTo100() throws Exception {
        manager.downLoadBook(MATH);
        // in flight: a second start is ignored and the status says downloading
        assertEquals(BookDownLoadManager.BOOK_STATUS_DOWNLOAD, manager.getBookStatus(null, MATH));
        // Unzip-complete is the last status in the chain, so every file check below follows it.
        Downloads.waitMain(() -> statuses.contains(BookUnZipCallable.BOOK_DOWN_UNZIP_COMPLETE), "the unzip");

        assertTrue(statuses.contains(BookDownloadCallable.BOOK_DOWN_COMPLETE));
        assertEquals(100, maxProgress.get());
        assertTrue(pubCloud("51/" + MATH + ".pdf").length() > 0);
        for (int i = 1; i <= 3; i++) {
            // Each of the three sections unpacks into its own folder holding an index.html.
            assertTrue(pubCloud("21/" + MATH + "/" + MATH + "_s" + i + "/index.html").isFile());
        }
        assertTrue(manager.getBookunZipStatus(MATH));
        assertEquals(BookDownLoadManager.BOOK_STATUS_SUCESS, manager.getBookStatus(null, MATH));
        // A finished book leaves no in-flight entry.
        assertEquals(0, manager.getDownloadProgresses());

        // update check: the shelf's version is current, then an older one is reported as renewable
        AtomicInteger checks = new AtomicInteger();
        // The check runs asynchronously and calls back once per call, which the counter waits on.
        manager.bookUpdateCheck(checks::incrementAndGet);
        Downloads.waitMain(() -> checks.get() == 1, "the update check");
        assertFalse(PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), MATH).renew);
        Book book = PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), MATH);
        // Lowering the stored version to 0 makes the server's version newer, so the second check
        // must set renew.
        book.tbVersion = 0;
        PepApp.getBookDataBase().getBookDao().updateBook(book);
        manager.bookUpdateCheck(checks::incrementAndGet);
        Downloads.waitMain(() -> checks.get() == 2, "the second update check");
        assertTrue(PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), MATH).renew);
    }

    @Test
    public void chosenSectionsOnlyAndTheStatusOfAPausedBook() throws Exception {
        AtomicReference<List<Section>> chapters = new AtomicReference<>();
        // getChapterList delivers the sections through the callback; this book has three.
        manager.getChapterList(MATH, chapters::set);
        Downloads.waitMain(() -> chapters.get() != null, "the chapter list");
        assertEquals(3, chapters.get().size());

        // subList(1, 2) is only the second section, so only its folder may appear.
        manager.downLoadBookSection(MATH, chapters.get().subList(1, 2));
        Downloads.waitMain(() -> statuses.contains(BookUnZipCallable.BOOK_DOWN_UNZIP_COMPLETE), "the unzip");
        assertTrue(pubCloud("21/" + MATH + "/" + MATH + "_s2/index.html").isFile());
        assertFalse(pubCloud("21/" + MATH + "/" + MATH + "_s1").exists());
        assertFalse(pubCloud("21/" + MATH + "/" + MATH + "_s3").exists());
        // A book counts as success once the chosen sections are done.
        assertEquals(BookDownLoadManager.BOOK_STATUS_SUCESS, manager.getBookStatus(null, MATH));

        // a zip still waiting under 30 means not unzipped; a paused section is reported as such
        assertTrue(new File(pubCloud("30/" + MATH), "x.zip").createNewFile());
        assertFalse(manager.getBookunZipStatus(MATH));
        Section paused = PepApp.getBookDataBase().getSectionDao().getSections(MATH).get(0);
        paused.status = 3;
        PepApp.getBookDataBase().getSectionDao().updateSection(paused);
        assertEquals(BookDownLoadManager.BOOK_STATUS_SUCESS_UN_DOWNLOAD_ALL, manager.getBookStatus(null, MATH));
    }

    @Test
    public void aLockedBookFailsVerifyAndPauseAllClearsTheInFlightEntries() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        manager.setOnStartListener(new BookDownLoadManager.OnStartListener() {
            @Override
            public void onStartDownload(String bookId) {
            }

            @Override
            public void onError(String bookId, int errorType) {
                // Recorded as "id:type" so one assertion checks both the book and the error kind.
                error.set(bookId + ":" + errorType);
            }
        });
        manager.downLoadBook("tb_english_7a");
        Downloads.waitMain(() -> error.get() != null, "the refusal");
        assertEquals("tb_english_7a:" + BookDownLoadManager.BOOK_VERIFY_ERROR, error.get());
        // The refused book gains no row and stays un-downloaded.
        assertEquals(BookDownLoadManager.BOOK_STATUS_UN_DOWNLOAD, manager.getBookStatus(null, "tb_english_7a"));

        // addBookDownload registers in-flight entries directly. Removing one of the three leaves
        // two, and pauseAllDownload clears the rest.
        manager.addBookDownload(MATH, null);
        manager.addBookDownload("tb_chinese_7a", null);
        manager.addBookDownload("tb_english_7a", null);
        manager.removeBookDownload("tb_english_7a");
        assertEquals(null, manager.getBookProgress("tb_english_7a"));
        assertEquals(2, manager.getDownloadProgresses());
        manager.pauseAllDownload();
        assertEquals(0, manager.getDownloadProgresses());
        // MATH was never downloaded in this test, so once its entry is cleared it reports
        // un-downloaded.
        assertEquals(BookDownLoadManager.BOOK_STATUS_UN_DOWNLOAD, manager.getBookStatus(null, MATH));
    }

    @Test
    public void aSectionTheFileServerCannotSignFailsTheDownload() throws Exception {
        // the last section's zip is gone from the file server, which refuses to sign its address
        assertTrue(new File(server.dataDir, "textbook/pub_cloud/30/" + MATH + "/" + MATH + "_s3.zip").delete());
        manager.downLoadBook(MATH);
        // The missing zip makes the download end in an error, and complete is never reported.
        Downloads.waitMain(() -> statuses.contains(BookDownloadCallable.BOOK_DOWN_ERROR), "the error");
        assertFalse(statuses.contains(BookDownloadCallable.BOOK_DOWN_COMPLETE));
        // The failed book keeps its progress entry, carrying the error status.
        assertEquals(BookDownloadCallable.BOOK_DOWN_ERROR, manager.getBookProgress(MATH).status);
    }

    @Test
    public void pendingSectionsOfABookWithoutItsRowStillComplete() throws Exception {
        // sections left pending, and no row for the book (deleted while its download was prepared)
        AtomicReference<List<Section>> chapters = new AtomicReference<>();
        manager.getChapterList(MATH, chapters::set);
        Downloads.waitMain(() -> chapters.get() != null, "the chapter list");
        // Every section is marked pending and inserted without any book row. The callable is then
        // submitted as the manager would submit it.
        for (Section section : chapters.get()) {
            section.tbId = MATH;
            section.status = 1;
            section.statusDownload = true;
        }
        PepApp.getBookDataBase().getSectionDao().insertSections(chapters.get().toArray(new Section[0]));
        ThreadTool.executorServiceSingle.submit(new BookDownloadCallable(MATH));
        Downloads.waitMain(() -> statuses.contains(BookUnZipCallable.BOOK_DOWN_UNZIP_COMPLETE), "the unzip");
        assertTrue(statuses.contains(BookDownloadCallable.BOOK_DOWN_COMPLETE));
        assertTrue(pubCloud("21/" + MATH + "/" + MATH + "_s3/index.html").isFile());
        // The callable completes the sections but creates no book row.
        assertNull(PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), MATH));
    }

    @Test
    public void aTruncatedSectionZipIsNotReportedUnzipped() throws Exception {
        File served = new File(server.dataDir, "textbook/pub_cloud/30/" + MATH + "/" + MATH + "_s2.zip");
        byte[] zip = Files.readAllBytes(served.toPath());
        // Halving the zip lets the download finish while the unzip of that section cannot
        // complete.
        Files.write(served.toPath(), Arrays.copyOf(zip, zip.length / 2));
        manager.downLoadBook(MATH);
        Downloads.waitMain(() -> statuses.contains(BookUnZipCallable.BOOK_DOWN_UNZIP_LOAD), "the unzip");
        // the unzip runs on the serial pool: once a later task has run, its messages are all sent
        ThreadTool.executorServiceSingle.submit(() -> null).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(statuses.contains(BookUnZipCallable.BOOK_DOWN_UNZIP_COMPLETE));
        // The half zip stays where it was downloaded, so the manager reports the book as not
        // unzipped.
        assertTrue(pubCloud("30/" + MATH + "/" + MATH + "_s2.zip").isFile());
        assertFalse(manager.getBookunZipStatus(MATH));
    }
}
