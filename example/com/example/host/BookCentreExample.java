/*
 * Drives the textbook centre screen under Robolectric and prints what each step shows. run builds
 * BookCentreScreen and waits on the main looper until three books and the filter adapter have
 * arrived. It then lays the lists out by hand so RecyclerView binds its rows. A tap on the second
 * filter entry narrows the query to one book, and a tap on that book's cover yields a recorded
 * intent that is rebuilt into BookDetailActivity. The whole-book download is watched through a
 * listener registered on BookDownLoadManager before the click, and a second detail screen for a
 * locked book submits a code and prints the resulting toast.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.adapter.BookFilterAdapter;
import com.dorlavio.core.foxitpep.fragment.SelectDownloadDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookUnZipCallable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Downloads;
import standin.StubServer;

/**
 * After TextbookExample's start: the host's centre screen (BookCentreScreen) lists the
 * stand-in's books and narrows them by a subject; a tap on a cover opens the SDK's detail screen,
 * whose 'whole book' download leaves the PDF and the unzipped sections on disk; an activation
 * code for the locked book is refused.
 */
class BookCentreExample {

    static void run(HostActivity host, StubServer server) throws Exception {
        // Done once on the host's application, before any screen is built and ahead of the
        // whole-book download further down.
        Downloads.bindFileDownloader(host.getApplication());
        BookCentreScreen centre = Robolectric.buildActivity(BookCentreScreen.class).setup().get();
        // The query answers through a Retrofit callback and the filter adapter through the
        // metadata callback, so both are polled together; the condition expects exactly 3 rows
        // before anything is read.
        Downloads.waitMain(() -> centre.adapter.getItemCount() == 3 && centre.filterAdapter != null, "the centre");
        // RecyclerView creates view holders only after measure and layout, and nothing lays it out
        // here, so without this row() would return null.
        layout(centre.bookList);
        for (int i = 0; i < centre.adapter.getItemCount(); i++) {
            BookCenterAdapter.BookViewHolder row = row(centre, i);
            System.out.println("[host] centre row " + i + ": " + row.nameText.getText() + " | " + row.gradeText.getText()
                    + " | " + row.bookSizeText.getText() + " | button " + row.dismissButton.getText());
        }

        // the subject filter: tap 数学
        layout(centre.filterList);
        // Position 1 is the second subject, and the cast holds because filterList's adapter is a
        // BookFilterAdapter; the click runs the listener set in BookCentreScreen, which writes the
        // subject id into the shared filter and queries again.
        BookFilterAdapter.Holder math = (BookFilterAdapter.Holder) centre.filterList.findViewHolderForAdapterPosition(1);
        math.text.performClick();
        // The narrowed answer is applied through runOnUiThread, so the count is polled until only
        // one book is left.
        Downloads.waitMain(() -> centre.adapter.getItemCount() == 1, "the filtered list");
        // notifyDataSetChanged drops the bound rows, so the list is laid out again before
        // row(centre, 0) is used.
        layout(centre.bookList);
        System.out.println("[host] filter " + math.text.getText() + " leaves " + centre.adapter.getItemCount()
                + " book: " + centre.adapter.bookList.get(0).name);

        // a tap on the cover opens the detail screen
        row(centre, 0).bookImage.performClick();
        // Robolectric records startActivity rather than launching anything, so the intent is taken
        // from the shadow and the activity is built from it.
        Intent detailIntent = shadowOf(centre).getNextStartedActivity();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, detailIntent).setup().get();
        // The detail fields fill from a network answer, so the wait lasts until both title and
        // publisher are non-empty.
        Downloads.waitMain(() -> detail.bookTitle.getText().length() > 0 && detail.publisher.getText().length() > 0, "the detail");
        System.out.println("[host] detail: " + detail.bookTitle.getText() + " | " + detail.bookEdition.getText() + " | "
                + detail.publisher.getText() + " | " + detail.bookSize.getText() + " | " + detail.resSize.getText()
                + " | " + detail.resCount.getText() + " | " + detail.isbn.getText());

        // 'whole book'
        AtomicInteger progress = new AtomicInteger();
        AtomicInteger unzipped = new AtomicInteger();
        // Registered before the click so no event is missed; a completed unzip bumps the counter,
        // and any other event only raises the stored progress, never lowering it.
        BookDownLoadManager.getInstance().addOnDownloadListener(detail.bookId, (id, p, speed, status, total, e) -> {
            if (status == BookUnZipCallable.BOOK_DOWN_UNZIP_COMPLETE) unzipped.incrementAndGet();
            else if (p > progress.get()) progress.set((int) p);
        }, "example");
        detail.downloadButton.performClick();
        // Running the looper lets the click's dialog fragment commit; otherwise findFragmentByTag
        // below would find nothing.
        shadowOf(detail.getMainLooper()).idle();
        SelectDownloadDialogFragment choice = (SelectDownloadDialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag("SelectDownloadDialogFragment");
        choice.getView().findViewById(R.id.tv_download_all).performClick();
        // Only the unzip-complete status ends the wait; progress events alone do not.
        Downloads.waitMain(() -> unzipped.get() > 0, "the whole book");
        // Under the resource folder, 51/<bookId>.pdf holds the downloaded PDF and 21/<bookId>
        // holds the unzipped sections listed below.
        File pubCloud = new File(PepApp.getRootPath(), "resource/pub_cloud");
        System.out.println("[host] whole book: progress " + progress.get() + ", status "
                + BookDownLoadManager.getInstance().getBookStatus(detail, detail.bookId) + ", PDF "
                + new File(pubCloud, "51/" + detail.bookId + ".pdf").length() + " bytes, unzipped sections "
                + String.join(", ", new File(pubCloud, "21/" + detail.bookId).list()));

        // the activation-only book refuses a code
        Intent locked = new Intent(host, BookDetailActivity.class).putExtra("book_id", "tb_english_7a");
        // Only book_id is passed, so this screen loads the locked book by its id alone.
        BookDetailActivity english = Robolectric.buildActivity(BookDetailActivity.class, locked).setup().get();
        // The button shows the activation label only after the book's details have loaded as
        // locked, so its text is polled.
        Downloads.waitMain(() -> "激活".contentEquals(english.downloadButton.getText()), "the activation button");
        english.downloadButton.performClick();
        ((EditText) english.activationDialog.findViewById(R.id.et_activation_code)).setText("EXAMPLE-CODE");
        english.activationDialog.findViewById(R.id.btn_activation_positive).performClick();
        // The dialog closes once the server's answer is handled, and the refusal is then read as
        // the latest toast.
        Downloads.waitMain(() -> !english.activationDialog.isShowing(), "the activation answer");
        System.out.println("[host] activation of " + english.bookTitle.getText() + ": " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * A fixed 1080-pixel width with unbounded height makes the list as tall as all its rows, so
     * every row is bound; layout then uses that measured height.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /**
     * Gives null for a position that has not been laid out, so callers call layout first.
     */
    private static BookCenterAdapter.BookViewHolder row(BookCentreScreen centre, int position) {
        return (BookCenterAdapter.BookViewHolder) centre.bookList.findViewHolderForAdapterPosition(position);
    }
}
