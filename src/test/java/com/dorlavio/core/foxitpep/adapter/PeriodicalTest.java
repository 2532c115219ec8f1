/*
 * Covers the periodical screens. PeriodicalCenterAdapter lists issues from the server's
 * periodicals.json. PeriodicalFilterAdapter reports the chosen label, and MyPeriodicalAdapter
 * shows shelf rows with download progress and deletes them. PeriodicalDownLoadManager writes an
 * issue to disk and to the database. setUp resets static singletons, replaces both download
 * managers, signs in and binds the file downloader; show() sets an adapter as the activity's
 * content and lays it out so holders can be found.
 */
package com.dorlavio.core.foxitpep.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.Agent;
import app.device.AppConfig;
import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.PeriodicalDownloadCallable;
import com.dorlavio.core.foxitpep.model.MessageData;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.libnet.PEPHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import pep.bigdata.db.DataDb;
import pep.bigdata.db.LogStore;
import pep.bigdata.upload.TokenManager;
import standin.Downloads;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PeriodicalTest {

    private StubServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Clears static state left by earlier tests, so PepApp.init builds it again against this
        // server.
        Agent.initialized = false;
        Agent.uploadTask = null;
        AppConfig.instance = null;
        LogStore.instance = null;
        DataDb.instance = null;
        TokenManager.instance = null;
        TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
        // A fresh periodical manager, so listeners and progress from earlier tests do not carry
        // over.
        PeriodicalDownLoadManager.InnerObject.single = new PeriodicalDownLoadManager();
        // a session that downloads a periodical before any textbook: the first caller of
        // BookDownLoadManager is the unzip worker, a thread with no looper
        FutureTask<BookDownLoadManager> firstCall = new FutureTask<>(BookDownLoadManager::new);
        new Thread(firstCall).start();
        // That thread-built instance becomes the singleton that later calls will use.
        BookDownLoadManager.InnerObject.single = firstCall.get();
        PepApp.init(RuntimeEnvironment.getApplication(), "test-key", server.baseUrl());
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
        Downloads.bindFileDownloader(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (Agent.uploadTimer != null) Agent.uploadTimer.cancel();
        server.stop();
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        return relayout(list);
    }

    /**
     * Idles the main looper first, so posted updates reach the views, then lays the list out at an
     * exact 1080 by 4000, tall enough for every row used here.
     */
    static RecyclerView relayout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private List<CenterPeriodicalModel> centre() throws Exception {
        // The address comes from HostsConfig.getHostThread, and the call is executed
        // synchronously.
        return PEPHttpManager.getInstance().getService(PepApiService.class)
                .getCenterPeriodicals(HostsConfig.getHostThread("10000", "/pub_cloud/100/periodicals.json")).execute().body();
    }

    @Test
    public void centreListsPeriodicalsAndTheFilterReportsTheChosenLabel() throws Exception {
        List<CenterPeriodicalModel> periodicals = centre();
        RecyclerView list = show(new PeriodicalCenterAdapter(activity, periodicals));
        // Both periodicals are laid out as rows.
        assertEquals(2, list.getChildCount());
        PeriodicalCenterAdapter.CenterViewHolder row = (PeriodicalCenterAdapter.CenterViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("英语天地", row.name.getText().toString());
        assertEquals("发布时间2024.02.01", row.publishTime.getText().toString());
        // Only the size label's prefix is fixed; the number after it is not checked.
        assertTrue(row.size.getText().toString().startsWith("期刊大小:"));

        List<String> labels = Arrays.asList("全部", "少年科学", "英语天地");
        // the chosen label as a host keeps it (in its settings, say): an equal string, not the list's own
        PeriodicalFilterAdapter filter = new PeriodicalFilterAdapter(activity, new String("全部"), labels);
        List<String> chosen = new ArrayList<>();
        // Collects every label the filter reports, so the check below also shows that one click
        // gives exactly one report.
        filter.listener = chosen::add;
        RecyclerView filters = show(filter);
        assertTrue(filters.findViewHolderForAdapterPosition(0).itemView.isSelected());
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Lays the list out again so the rebound rows show the new selection.
        relayout(filters);
        assertEquals(Arrays.asList("英语天地"), chosen);
        assertTrue(filters.findViewHolderForAdapterPosition(2).itemView.isSelected());
        // Choosing a new label clears the old one, leaving one row selected.
        assertFalse(filters.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    @Test
    public void aShelfRowShownAgainForAnotherIssueTakesNoProgressOfTheFirst() {
        List<Book> shelf = new ArrayList<>();
        // Three shelf entries with only bookId set, enough for the adapter to bind rows.
        for (String id : new String[]{"qk_science_2024_01", "qk_english_2024_02", "qk_science_2024_03"}) {
            Book book = new Book();
            book.bookId = id;
            shelf.add(book);
        }
        MyPeriodicalAdapter adapter = new MyPeriodicalAdapter(shelf, activity);
        // a list one row high, scrolled down row by row: the first row's holder comes back for the third
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With no view cache, a holder that scrolls off goes straight to the recycled pool and is
        // reused for the next row.
        list.setItemViewCacheSize(0);
        list.setAdapter(adapter);
        RecyclerView.ViewHolder first = null;
        for (int position = 0; position < 3; position++) {
            list.scrollToPosition(position);
            // An exact height of 1 fits a single row. Scrolling to positions 0, 1 and 2 in turn
            // with a layout each time recycles the holder first bound to row 0 for row 2.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1);
            // Keeps the holder bound to row 0 on the first pass, to compare it later.
            if (first == null) first = list.findViewHolderForAdapterPosition(0);
        }
        MyPeriodicalAdapter.BookViewHolder row = (MyPeriodicalAdapter.BookViewHolder) first;
        // Identity check: the same holder object is now bound to position 2.
        assertTrue(row == list.findViewHolderForAdapterPosition(2));

        // the first issue reports its download
        PeriodicalDownLoadManager.getInstance().handler.obtainMessage(PeriodicalDownloadCallable.BOOK_DOWN_LOAD,
                new MessageData("qk_science_2024_01", 40, "12KB/s")).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // The holder now shows the third issue, so the first issue's speed must not appear on it.
        assertFalse("12KB/s".contentEquals(row.progressText.getText()));
    }

    @Test
    public void periodicalDownloadsShowsOnTheShelfAndDeletes() throws Exception {
        CenterPeriodicalModel model = centre().get(0);
        // centre() is called a second time, so the adapter gets its own fresh list while model
        // stays fixed for the checks below; clicking the first row's button starts the download.
        RecyclerView centre = show(new PeriodicalCenterAdapter(activity, centre()));
        ((PeriodicalCenterAdapter.CenterViewHolder) centre.findViewHolderForAdapterPosition(0)).dismissButton.performClick();

        String user = PepApp.getCurrentUserId();
        File pdf = new File(PepApp.getRootPath() + "/resource/pub_cloud/51/" + model.id + ".pdf");
        File unzipped = new File(PepApp.getRootPath() + "/resource/pub_cloud/21/" + model.id);
        // Waits until the database row has status 2, the PDF's length equals model.bookSize, and
        // the unzipped folder has entries. list() returns null for a missing folder, so that is
        // checked before its length.
        Downloads.waitMain(() -> {
            Book book = PepApp.getBookDataBase().getBookDao().getBook(user, model.id);
            return book != null && book.status == 2 && pdf.length() == model.bookSize
                    && unzipped.list() != null && unzipped.list().length > 0;
        }, "the periodical's files");
        assertEquals(2, PepApp.getBookDataBase().getSectionDao().getSections(model.id).size());
        // Once the download finishes, no progress entry is kept for the issue.
        assertNull(PeriodicalDownLoadManager.getInstance().getPeriodicalProgress(model.id));

        // The same list object is given to the adapter, so the isEmpty check below shows the
        // adapter removes the deleted book from the caller's list.
        List<Book> shelf = PepApp.getBookDataBase().getBookDao().getBooks(user, true);
        MyPeriodicalAdapter adapter = new MyPeriodicalAdapter(shelf, activity);
        // In editing mode the row button reads "删除" and opens the delete dialog.
        adapter.editing = true;
        RecyclerView list = show(adapter);
        assertEquals(2, list.getChildCount());
        MyPeriodicalAdapter.BookViewHolder row = (MyPeriodicalAdapter.BookViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("删除", row.dismissButton.getText().toString());
        row.dismissButton.performClick();
        // Idles the looper so the confirmation dialog's transaction commits before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialogFragment dialog = (CommonDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CommonDialogFragmentPeriodical");
        dialog.getView().findViewById(R.id.tv_left).performClick();

        assertTrue(shelf.isEmpty());
        // The database row is gone at once, but the files and sections are removed later, which is
        // why the next check polls.
        assertNull(PepApp.getBookDataBase().getBookDao().getBook(user, model.id));
        Downloads.waitMain(() -> !pdf.exists() && !unzipped.exists()
                && PepApp.getBookDataBase().getSectionDao().getSections(model.id).isEmpty(), "the files to go");
    }

    @Test
    public void aPeriodicalWhosePdfCannotBeSignedFailsWithoutBeingMarkedDownloaded() throws Exception {
        CenterPeriodicalModel model = centre().get(0);
        // the issue's PDF is not on the file server, which refuses to sign its address
        assertTrue(new File(server.dataDir, "textbook/pub_cloud/100/51/" + model.id + "/" + model.id + ".pdf").delete());
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
        // The listener is registered under the issue's id with the tag "test" and records every
        // status it receives.
        PeriodicalDownLoadManager.getInstance().addOnDownloadListener(model.id, (id, progress, speed, status) -> statuses.add(status), "test");
        PeriodicalDownLoadManager.getInstance().downLoadPeriodical(model, false);
        Downloads.waitMain(() -> statuses.contains(PeriodicalDownloadCallable.BOOK_DOWN_ERROR), "the error");
        assertFalse(statuses.contains(PeriodicalDownloadCallable.BOOK_DOWN_COMPLETE));
        // A failed download must not leave the book at status 2, the value the shelf test waits on
        // for a finished issue.
        assertTrue(PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), model.id).status != 2);
    }
}
