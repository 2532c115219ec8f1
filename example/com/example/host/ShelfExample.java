/*
 * Drives the shelf screen with a real MyBookFragment in a bare FragmentActivity, reading each
 * book's state from PepApp's book database for the current user. Downloads go through
 * BookDownLoadManager; the service's fileBytesPerSecond throttles them, and Downloads.waitMain
 * awaits each one. Rows are found by laying out the RecyclerView and asking for the holder at the
 * book's index. The periodical centre is then built by hand from the fetched list with a filter
 * adapter, and one periodical is downloaded, shown on its shelf and deleted. The waits read status
 * 1 as downloading and 2 as downloaded.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.adapter.MyBookAdapter;
import com.dorlavio.core.foxitpep.adapter.MyPeriodicalAdapter;
import com.dorlavio.core.foxitpep.adapter.PeriodicalCenterAdapter;
import com.dorlavio.core.foxitpep.adapter.PeriodicalFilterAdapter;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.foxitpep.fragment.MyBookFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.PeriodicalDownLoadManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookUnZipCallable;
import com.dorlavio.core.foxitpep.model.CenterPeriodicalModel;
import com.dorlavio.core.libnet.PEPHttpManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Downloads;
import standin.StubServer;
import standin.TextbookService;

/**
 * What a host shows on its shelf screen (a FragmentActivity): MyBookFragment with one
 * downloaded and one downloading textbook (live progress, cancel), the update of a renewed book
 * and a delete; then the periodical centre (list, filter), a periodical's download onto the
 * periodical shelf, and its delete. Runs after TextbookExample (signed in) and BookCentreExample.
 */
class ShelfExample {

    /** The host's shelf screen. */
    public static class ShelfActivity extends FragmentActivity {
    }

    /**
     * DONE is downloaded in full first; SLOW is downloaded over a throttled link so it is caught
     * mid-download.
     */
    static final String DONE = "tb_math_7a";
    static final String SLOW = "tb_chinese_7a";

    static void run(HostActivity host, StubServer server) throws Exception {
        TextbookService service = TextbookService.of(server);
        FragmentActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        String user = PepApp.getCurrentUserId();
        Downloads.bindFileDownloader(host.getApplication());

        // one textbook downloaded, a second one downloading over a slow link
        if (status(DONE) != 2) BookDownLoadManager.getInstance().downLoadBook(DONE);
        // Finished means both status 2 and no progress entry left in the manager.
        Downloads.waitMain(() -> status(DONE) == 2 && BookDownLoadManager.getInstance().getBookProgress(DONE) == null, "the first download");
        // At 300 bytes per second the second book stays in flight long enough to show progress and
        // cancel it.
        service.fileBytesPerSecond = 300;
        BookDownLoadManager.getInstance().downLoadBook(SLOW);
        Downloads.waitMain(() -> status(SLOW) == 1, "the second download to start");

        MyBookFragment fragment = new MyBookFragment();
        // commitNow attaches the fragment synchronously, so rvMyBook exists before row() lays it
        // out.
        shelf.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // row() can be null before the book's row is laid out, so it is checked before the
        // progress is read.
        Downloads.waitMain(() -> row(fragment, SLOW) != null && row(fragment, SLOW).progressBar.getProgress() > 0, "live progress");
        for (Book book : fragment.books) {
            MyBookAdapter.BookViewHolder row = row(fragment, book.bookId);
            System.out.println("[host] my textbooks: " + book.bookId + " status " + book.status
                    + (row.progressBar.getVisibility() == View.VISIBLE ? ", downloading " + row.progressBar.getProgress() + "% at " + row.progressText.getText() : ", downloaded"));
        }
        // The download is cancelled from its row's dismiss button.
        row(fragment, SLOW).dismissButton.performClick();
        // The rate is reset to 0 before the restart, and the wait below expects the restarted
        // download to complete.
        service.fileBytesPerSecond = 0;
        // In flight is true while the manager still holds a progress entry for the book.
        System.out.println("[host] cancelled " + SLOW + ": in flight " + (BookDownLoadManager.getInstance().getBookProgress(SLOW) != null)
                + ", start button shown " + (row(fragment, SLOW).startLayout.getVisibility() == View.VISIBLE));
        row(fragment, SLOW).startLayout.performClick();
        Downloads.waitMain(() -> status(SLOW) == 2 && BookDownLoadManager.getInstance().getBookProgress(SLOW) == null, "the restarted download");
        System.out.println("[host] started " + SLOW + " again: status " + status(SLOW));

        // a new edition of the downloaded book: the update check marks it, its button updates it
        service.renew(DONE);
        // The service renews the book first, so the update check run by autoRefresh has a new
        // edition to find.
        fragment.autoRefresh();
        // contentEquals compares the button's CharSequence text with the literal directly, without
        // a toString.
        Downloads.waitMain(() -> "更新".contentEquals(row(fragment, DONE).dismissButton.getText()), "the update check");
        row(fragment, DONE).dismissButton.performClick();
        // The update counts as done when the stored book reaches tbVersion 2 and its renew flag is
        // cleared.
        Downloads.waitMain(() -> book(DONE).tbVersion == 2 && !book(DONE).renew, "the update");
        File pdf = new File(PepApp.getRootPath() + "/resource/pub_cloud/51/" + DONE + ".pdf");
        System.out.println("[host] updated " + DONE + " to version " + book(DONE).tbVersion + ", PDF " + pdf.length() + " bytes");

        // delete mode: delete the book, confirm
        fragment.tvEdit.performClick();
        row(fragment, DONE).dismissButton.performClick();
        confirm(shelf, "CommonDialogFragmentBook");
        Downloads.waitMain(() -> !pdf.exists(), "the book's files to go");
        System.out.println("[host] deleted " + DONE + ": row " + (book(DONE) != null) + ", PDF " + pdf.exists()
                + "; shelf now " + fragment.books.size() + " book(s)");

        // the periodical centre, its filter, a download onto the periodical shelf, a delete
        List<CenterPeriodicalModel> all = PEPHttpManager.getInstance().getService(PepApiService.class)
                .getCenterPeriodicals(HostsConfig.getHostThread("10000", "/pub_cloud/100/periodicals.json")).execute().body();
        // shown is a separate list the centre adapter displays. The filter rewrites it from all,
        // so all stays complete.
        List<CenterPeriodicalModel> shown = new ArrayList<>(all);
        PeriodicalCenterAdapter centre = new PeriodicalCenterAdapter(shelf, shown);
        List<String> labels = new ArrayList<>(Arrays.asList("全部"));
        for (CenterPeriodicalModel model : all) labels.add(model.name);
        PeriodicalFilterAdapter filter = new PeriodicalFilterAdapter(shelf, labels.get(0), labels);
        // The first label matches every model, and any other label keeps only models whose name
        // equals it. The adapter is then notified.
        filter.listener = label -> {
            shown.clear();
            for (CenterPeriodicalModel model : all) {
                if (label.equals("全部") || label.equals(model.name)) shown.add(model);
            }
            centre.notifyDataSetChanged();
        };
        LinearLayout screen = new LinearLayout(shelf);
        screen.setOrientation(LinearLayout.VERTICAL);
        RecyclerView filters = list(shelf, filter);
        RecyclerView centreList = list(shelf, centre);
        screen.addView(filters);
        screen.addView(centreList);
        shelf.setContentView(screen);
        layout(screen);
        System.out.println("[host] periodical centre: " + names(centreList));
        // Position 2 is labels[2], the second periodical's name, since position 0 is the first
        // label, so the centre narrows to that name.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(screen);
        System.out.println("[host] filter \"" + filter.selected + "\": " + names(centreList));

        // The first model left after the filter is the one downloaded.
        CenterPeriodicalModel model = shown.get(0);
        // the issue is finished once its resources are unzipped: its shelf row hears that status too
        AtomicBoolean unzipped = new AtomicBoolean();
        // The listener is added before the download starts, so the unzip-complete status cannot be
        // missed.
        PeriodicalDownLoadManager.getInstance().addOnDownloadListener(model.id, (id, progress, speed, status) -> {
            if (status == BookUnZipCallable.BOOK_DOWN_UNZIP_COMPLETE) unzipped.set(true);
        }, "ShelfExample");
        ((PeriodicalCenterAdapter.CenterViewHolder) centreList.findViewHolderForAdapterPosition(0)).dismissButton.performClick();
        Downloads.waitMain(unzipped::get, "the periodical download and unzip");
        // The book dao is asked for this user's books with the flag true, and the list is read
        // once for the shelf adapter.
        List<Book> periodicals = PepApp.getBookDataBase().getBookDao().getBooks(user, true);
        MyPeriodicalAdapter myPeriodicals = new MyPeriodicalAdapter(periodicals, shelf);
        RecyclerView shelfList = list(shelf, myPeriodicals);
        shelf.setContentView(shelfList);
        layout(shelfList);
        File periodicalPdf = new File(PepApp.getRootPath() + "/resource/pub_cloud/51/" + model.id + ".pdf");
        System.out.println("[host] periodical shelf: " + periodicals.size() + " issue(s), " + model.id + " PDF " + periodicalPdf.length() + " bytes");
        // Setting editing and notifying rebinds the rows in edit mode, so the dismiss button then
        // asks to delete.
        myPeriodicals.editing = true;
        myPeriodicals.notifyDataSetChanged();
        layout(shelfList);
        ((MyPeriodicalAdapter.BookViewHolder) shelfList.findViewHolderForAdapterPosition(0)).dismissButton.performClick();
        // The confirm dialog carries the tag CommonDialogFragmentPeriodical.
        confirm(shelf, "CommonDialogFragmentPeriodical");
        Downloads.waitMain(() -> !periodicalPdf.exists(), "the periodical's files to go");
        System.out.println("[host] deleted " + model.id + ": row " + (book(model.id) != null) + ", PDF " + periodicalPdf.exists()
                + "; periodical shelf now " + periodicals.size() + " issue(s)");
    }

    static Book book(String id) {
        // Looks the book up by the current user and ID, returning null when no row exists.
        return PepApp.getBookDataBase().getBookDao().getBook(PepApp.getCurrentUserId(), id);
    }

    static int status(String id) {
        Book book = book(id);
        // -1 marks a missing book, so it never equals the statuses 1 or 2 that the waits test.
        return book == null ? -1 : book.status;
    }

    static RecyclerView list(FragmentActivity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        return list;
    }

    static void layout(View view) {
        // Idling first applies pending adapter updates before the forced pass.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact specs of 1080 × 4000 make the RecyclerView bind every row that fits, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each holder is cast without a null check, so every item must be laid out;
            // layout(screen) runs before each call.
            names.add(((PeriodicalCenterAdapter.CenterViewHolder) list.findViewHolderForAdapterPosition(i)).name.getText().toString());
        }
        return names.toString();
    }

    static MyBookAdapter.BookViewHolder row(MyBookFragment fragment, String id) {
        // Lays out first so the holders match the current books list, whose index is the adapter
        // position.
        layout(fragment.rvMyBook);
        for (int i = 0; i < fragment.books.size(); i++) {
            if (fragment.books.get(i).bookId.equals(id)) {
                return (MyBookAdapter.BookViewHolder) fragment.rvMyBook.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    static void confirm(FragmentActivity activity, String tag) {
        // Idling lets the dialog fragment be added, so findFragmentByTag can return it; its
        // tv_left view is the button clicked to confirm.
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialogFragment dialog = (CommonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(R.id.tv_left).performClick();
    }

}
