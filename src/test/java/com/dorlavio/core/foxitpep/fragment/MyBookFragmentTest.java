/*
 * Drives the book-shelf fragment under Robolectric against a local stub server. setUp clears the
 * process-wide singletons, signs in through PepApp.init and waits for it, binds the file
 * downloader and builds a bare host activity. Each test first creates shelf rows by downloading
 * through the BookDownLoadManager singleton, then adds the fragment with showShelf and inspects
 * rows through row(). Downloads finish on other threads, so every check that depends on them goes
 * through Downloads.waitMain with a condition and a label. TextbookService settings on the server
 * (throttle, renew, deleted files) shape each scenario.
 */
package com.dorlavio.core.foxitpep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.device.Agent;
import app.device.AppConfig;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.adapter.MyBookAdapter;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pep.bigdata.db.DataDb;
import pep.bigdata.db.LogStore;
import pep.bigdata.upload.TokenManager;
import standin.Downloads;
import standin.StandIn;
import standin.StubServer;
import standin.TextbookService;

@RunWith(RobolectricTestRunner.class)
public class MyBookFragmentTest {

    private StubServer server;
    private FragmentActivity activity;
    private MyBookFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Static instances outlive a test in the same JVM, so they are nulled before init so that
        // each test builds fresh ones instead of reusing state from an earlier test.
        Agent.initialized = false;
        Agent.uploadTask = null;
        AppConfig.instance = null;
        LogStore.instance = null;
        DataDb.instance = null;
        TokenManager.instance = null;
        // The token fetch is aimed at a path on the stub server, so its requests stay local.
        TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
        // A new manager replaces the singleton so progress entries and listeners from an earlier
        // test are not reused.
        BookDownLoadManager.InnerObject.single = new BookDownLoadManager();
        PepApp.init(RuntimeEnvironment.getApplication(), "test-key", server.baseUrl());
        // Sign-in finishes asynchronously. Blocking here ensures that PepApp.getCurrentUserId,
        // used by book(), refers to a signed-in user.
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
        Downloads.bindFileDownloader(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed to it at once.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cancelling the upload timer, when init started one, keeps it from firing after the test.
        if (Agent.uploadTimer != null) Agent.uploadTimer.cancel();
        server.stop();
    }

    /**
     * Returns null when the signed-in user has no row for this id, which the wait conditions below
     * rely on.
     */
    private Book book(String id) {
        return PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), id);
    }

    private void download(String id) throws Exception {
        BookDownLoadManager.getInstance().downLoadBook(id);
        // All three conditions must hold: the row exists, its status is 2, and the manager no
        // longer holds a progress entry. This keeps the caller from seeing a book whose status is
        // set while the manager still tracks it.
        Downloads.waitMain(() -> book(id) != null && book(id).status == 2 && BookDownLoadManager.getInstance().getBookProgress(id) == null, id);
    }

    private MyBookAdapter.BookViewHolder row(String id) {
        // A fixed 1080x4000 measure and layout before every lookup gives the RecyclerView bound
        // holders without a drawn frame; the tall height keeps every row laid out.
        fragment.rvMyBook.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        fragment.rvMyBook.layout(0, 0, 1080, 4000);
        for (int i = 0; i < fragment.books.size(); i++) {
            if (fragment.books.get(i).bookId.equals(id)) {
                return (MyBookAdapter.BookViewHolder) fragment.rvMyBook.findViewHolderForAdapterPosition(i);
            }
        }
        // Reached when the id is not in fragment.books, so callers get null rather than a holder
        // for another row.
        return null;
    }

    private void showShelf() {
        fragment = new MyBookFragment();
        // commitNow attaches the fragment synchronously, so its views and list are ready when this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void shelfShowsDownloadedAndDownloadingBooksWithLiveProgressAndCancelStopsIt() throws Exception {
        download("tb_chinese_7a");
        // At 300 bytes per second the second book is still downloading when the shelf opens.
        TextbookService.of(server).fileBytesPerSecond = 300;
        BookDownLoadManager.getInstance().downLoadBook("tb_math_7a");
        // Waiting only for the row, not for completion, is what lets the shelf show one finished
        // and one running book.
        Downloads.waitMain(() -> book("tb_math_7a") != null, "the second book's row");
        showShelf();
        assertEquals(2, fragment.books.size());
        // The finished book's row hides its button area.
        assertEquals(View.GONE, row("tb_chinese_7a").buttonRoot.getVisibility());

        // A progress text ending in "/s" shows that the speed is being rendered while the download
        // runs.
        Downloads.waitMain(() -> row("tb_math_7a").progressBar.getVisibility() == View.VISIBLE
                && row("tb_math_7a").progressText.getText().toString().endsWith("/s"), "live progress");
        row("tb_math_7a").dismissButton.performClick();
        TextbookService.of(server).fileBytesPerSecond = 0;
        assertNull(BookDownLoadManager.getInstance().getBookProgress("tb_math_7a"));
        assertEquals(View.VISIBLE, row("tb_math_7a").startLayout.getVisibility());
        File pdf = new File(PepApp.getRootPath() + "/resource/pub_cloud/51/tb_math_7a.pdf");
        // Sleeping in real time and then draining the main looper lets any late write or posted
        // message land before the checks. The PDF must still be absent and the row must keep
        // status 1.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pdf.exists());
        assertEquals(1, book("tb_math_7a").status);

        // start again: the row downloads the rest
        row("tb_math_7a").startLayout.performClick();
        // Clicking the start area again makes the row continue. The wait covers both the stored
        // status and the file on disk before checking that the row hides its buttons.
        Downloads.waitMain(() -> book("tb_math_7a").status == 2 && pdf.exists(), "the restarted download");
        Downloads.waitMain(() -> row("tb_math_7a").buttonRoot.getVisibility() == View.GONE, "the finished row");
    }

    @Test
    public void renewedBookUpdatesAndDeleteRemovesItsFilesAndRows() throws Exception {
        download("tb_chinese_7a");
        // renew gives the book a newer edition on the server. The shelf's update check then flags
        // the row and relabels its dismiss button with the text the wait compares.
        TextbookService.of(server).renew("tb_chinese_7a");
        showShelf();
        Downloads.waitMain(() -> book("tb_chinese_7a").renew && "更新".equals(row("tb_chinese_7a").dismissButton.getText().toString()),
                "the update check");

        row("tb_chinese_7a").dismissButton.performClick();
        File pdf = new File(PepApp.getRootPath() + "/resource/pub_cloud/51/tb_chinese_7a.pdf");
        // The same button now runs the update. Done means tbVersion 2 with the renew flag cleared.
        Downloads.waitMain(() -> book("tb_chinese_7a").tbVersion == 2 && !book("tb_chinese_7a").renew, "the update");
        // Decoding as ISO-8859-1 maps every byte to one char, so the "edition 2" marker can be
        // found in binary PDF content.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("edition 2"));

        // In edit mode the same dismiss button asks for deletion through a dialog tagged
        // "CommonDialogFragmentBook"; idling the looper lets that dialog transaction run.
        fragment.tvEdit.performClick();
        row("tb_chinese_7a").dismissButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialogFragment dialog = (CommonDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CommonDialogFragmentBook");
        dialog.getView().findViewById(R.id.tv_left).performClick();
        // The list entry and the book row go at once. The file and the section rows go later,
        // hence the wait below.
        assertTrue(fragment.books.isEmpty());
        assertNull(book("tb_chinese_7a"));
        Downloads.waitMain(() -> !pdf.exists() && PepApp.getBookDataBase().getSectionDao().getSections("tb_chinese_7a").isEmpty(),
                "the files to go");
    }

    @Test
    public void anUpdateWhosePdfTheFileServerCannotSignEndsAndFreesTheRow() throws Exception {
        download("tb_chinese_7a");
        TextbookService.of(server).renew("tb_chinese_7a");
        // the new edition's PDF is not on the file server, which refuses to sign its address
        assertTrue(new File(server.dataDir, "textbook/pub_cloud/51/tb_chinese_7a/tb_chinese_7a.pdf").delete());
        showShelf();
        Downloads.waitMain(() -> book("tb_chinese_7a").renew && "更新".equals(row("tb_chinese_7a").dismissButton.getText().toString()),
                "the update check");

        row("tb_chinese_7a").dismissButton.performClick();
        // The failed update must leave no progress entry and hide the progress bar. renew stays
        // true, so the row still offers the update.
        Downloads.waitMain(() -> BookDownLoadManager.getInstance().getBookProgress("tb_chinese_7a") == null
                && row("tb_chinese_7a").progressBar.getVisibility() == View.GONE, "the failed update");
        assertTrue(book("tb_chinese_7a").renew);
    }
}
