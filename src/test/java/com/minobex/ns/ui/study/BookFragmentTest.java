/*
 * Drives BookFragment embedded in a plain FragmentActivity, against the StubServer from NStandIn.
 * setUp signs in through the SDK's initsdk and marks pr1 as paid, so the grid for one group holds
 * an owned book and unowned ones. A tap on an unowned book shows a BookDialog and keeps the host
 * open. A tap on the owned book finishes the host with RESULT_OK and the book in its result, and
 * starts the page that opens it.
 */
package com.minobex.ns.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.minobex.ns.model.SimpleBackPage;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.ui.SimpleNoActionBarActivity;
import com.minobex.ns.ui.study.core.widget.dialog.BookDialog;
import com.minobex.sdk.NStandIn;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.sdkns.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.PointReadingService;
import standin.StubServer;

/** The book grid of a group, embedded by a host; the user owns pr1 only, which a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class BookFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = NStandIn.start();
        // The app secret is set before initsdk, which signs in against the server.
        NStandIn.initData(PointReadingService.APP_SECRET);
        AtomicReference<String> signedIn = new AtomicReference<>();
        NewStandantSdkForThirdManager.getInstance().initsdk(new InitAndOpenBookListener() {
            public void onSuccess(String msg, String userId) { signedIn.set("ok"); }
            public void onFailure(String code, String msg) { signedIn.set(code + msg); }
        });
        // initsdk answers through its listener, so the result is kept in an AtomicReference and
        // the test waits for it. A failure stores code plus message, which the assertEquals below
        // then shows.
        NStandIn.waitFor(() -> signedIn.get() != null, "initsdk");
        assertEquals("ok", signedIn.get());
        // Done after sign-in: pr1 becomes the user's owned book, and the other books of the group
        // stay unowned.
        PointReadingService.of(server).markPaid("pr1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheGroupReturnsAnOwnedBookAndOffersTheOthers() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookFragment grid = new BookFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_CATALOG", "小学");
        grid.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        RecyclerView list = grid.getView().findViewById(R.id.recyclerView);
        // Waits until the grid knows pr1 is owned, so the taps below see that ownership.
        NStandIn.waitFor(() -> grid.hasRes("pr1"), "the owned books");
        // Measuring and laying out gives the RecyclerView its child views; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);

        List<String> ids = new ArrayList<>();
        int owned = -1, other = -1;
        // Positions are found by id rather than fixed, because only the presence of the three
        // books is required; every item must belong to the requested group.
        for (int i = 0; i < grid.adapter.getItemCount(); i++) {
            RespBook b = grid.adapter.getItem(i);
            ids.add(b.getBookId());
            assertEquals("小学", b.getGroupName());
            if (b.getBookId().equals("pr1")) owned = i;
            if (b.getBookId().equals("fm1")) other = i;
        }
        assertTrue(ids.toString(), ids.containsAll(List.of("pr1", "fm1", "ani1")));

        // fm1 is not owned, so the tap offers it in a BookDialog and the host stays open.
        list.findViewHolderForAdapterPosition(other).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BookDialog);
        assertFalse(host.isFinishing());

        list.findViewHolderForAdapterPosition(owned).itemView.performClick();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("pr1", ((RespBook) shadowOf(host).getResultIntent().getSerializableExtra("book")).getBookId());
        // and the owned book opens in its own screen, the point-reading book here
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The started intent names the page through BUNDLE_KEY_PAGE and carries the book id inside
        // the BUNDLE_KEY_ARGS bundle.
        assertEquals(SimpleBackPage.TOUCH_VIEW_PAGE.getValue(), opened.getIntExtra(SimpleNoActionBarActivity.BUNDLE_KEY_PAGE, -1));
        assertEquals("pr1", opened.getBundleExtra(SimpleNoActionBarActivity.BUNDLE_KEY_ARGS).getString("bookId"));
    }
}
