/*
 * Binds BookCenterAdapter to a RecyclerView in a bare FragmentActivity. The book list comes from
 * calling queryTextBook on the StubServer through PEPHttpManager. The tests check row text and
 * covers, the subject choice in BookFilterAdapter, and what each row's buttons open or send. setUp
 * signs in before building the adapter. row() lays the list out again before every lookup, because
 * holders exist only for rows placed by a layout pass.
 */
package com.dorlavio.core.foxitpep.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.StaticCascadeConfig;
import com.dorlavio.core.foxitpep.model.StaticCascadeModel;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.libnet.PEPHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.Downloads;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookCenterAdapterTest {

    private StubServer server;
    private FragmentActivity activity;
    private BookCenterAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        PepApp.init(RuntimeEnvironment.getApplication(), "test-key", server.baseUrl());
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty filter map returns every book, three in this data set.
        adapter = new BookCenterAdapter(query(new HashMap<>()), activity);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        relayout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<TextBookModel.DataBean.ListBean> query(Map<String, Object> filter) throws Exception {
        // Runs the query synchronously on the test thread and returns only data.list from the
        // body.
        return PEPHttpManager.getInstance().getService(PepApiService.class).queryTextBook(filter).execute().body().data.list;
    }

    /** Lays out every row, whatever the window's height. */
    private void relayout() {
        // The width is exact and the height unspecified, so the list measures as tall as all its
        // rows and is then laid out at that height, leaving no row off-screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private BookCenterAdapter.BookViewHolder row(int position) {
        relayout();
        // The cast assumes the position has a holder; relayout just above makes sure it does.
        return (BookCenterAdapter.BookViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsTheBooksWithCoversAndAFilterNarrowsTheList() throws Exception {
        assertEquals(3, adapter.getItemCount());
        assertEquals("数学", row(0).nameText.getText().toString());
        assertEquals("七年级 七年级上册", row(0).gradeText.getText().toString());
        assertEquals("下载", row(0).dismissButton.getText().toString());
        // The third book's button reads "激活" instead of "下载", so clicking it opens the activation
        // dialog rather than a download.
        assertEquals("激活", row(2).dismissButton.getText().toString());
        // The cover counts as loaded once the row's placeholder background has been cleared.
        Downloads.waitMain(() -> row(0).bookImage.getBackground() == null, "the cover");

        AtomicReference<StaticCascadeModel> cascade = new AtomicReference<>();
        // The cascade arrives through a callback, so it is held in an AtomicReference and polled.
        StaticCascadeConfig.getStaticMetadataBean(cascade::set);
        Downloads.waitMain(() -> cascade.get() != null, "the static cascade");
        // The 3 given as the filter type comes back as the first field of the listener's report,
        // so "3:2:true" means type 3, id 2, selected.
        BookFilterAdapter filter = new BookFilterAdapter(activity, 3, cascade.get().static_metadata.zxxkc.content);
        AtomicReference<String> chosen = new AtomicReference<>();
        filter.listener = (type, id, selected) -> chosen.set(type + ":" + id + ":" + selected);
        // The holder is created and bound directly, without a RecyclerView; position 1 is the "数学"
        // entry.
        BookFilterAdapter.Holder subject = filter.createViewHolder();
        filter.onBindViewHolder(subject, 1);
        assertEquals("数学", subject.text.getText().toString());
        subject.text.performClick();
        assertEquals("3:2:true", chosen.get());
        assertTrue(filter.contents.get(1).isSelect);
        // Choosing an entry marks only that one as selected.
        assertFalse(filter.contents.get(0).isSelect);

        Map<String, Object> params = new HashMap<>();
        // "2" is the id the filter reported above; with it the server returns only tb_math_7a.
        params.put("zxxkc", "2");
        adapter.bookList = query(params);
        // The list is swapped in place, and notifyDataSetChanged makes getItemCount reflect it.
        adapter.notifyDataSetChanged();
        assertEquals(1, adapter.getItemCount());
        assertEquals("tb_math_7a", adapter.bookList.get(0).id);
    }

    @Test
    public void rowsOpenTheDetailTheDownloadChoiceTheSectionsAndRefuseACode() throws Exception {
        // A cover tap starts BookDetailActivity with the book's id in the "book_id" extra.
        row(0).bookImage.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tb_math_7a", started.getStringExtra("book_id"));

        row(0).dismissButton.performClick();
        // Each dialog is added by a fragment transaction that only commits once the main looper is
        // idled.
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SelectDownloadDialogFragment"));
        row(0).moreChapterButton.performClick();
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment sections = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SectionListDialogFragment");
        // The chapter dialog receives the book id in its "bookId" argument.
        assertEquals("tb_math_7a", sections.getArguments().getString("bookId"));

        row(2).dismissButton.performClick();
        assertTrue(adapter.activationDialog.isShowing());
        ((EditText) adapter.activationDialog.findViewById(R.id.et_activation_code)).setText("ABCD-1234");
        adapter.activationDialog.findViewById(R.id.btn_activation_positive).performClick();
        Downloads.waitMain(() -> !adapter.activationDialog.isShowing(), "the activation answer");
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        // After the refusal the third book's detail.show reads 2.
        assertEquals(2, adapter.bookList.get(2).detail.show);
        // The server recorded exactly one textbook request carrying the refused code, so one click
        // sent it once.
        assertEquals(1, server.received("textbook").stream().filter(r -> r.contains("activation refused: ABCD-1234")).count());
    }
}
