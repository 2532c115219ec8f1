package com.dorlavio.core.foxitpep.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pep.bigdata.upload.TokenManager;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderBarsTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PepApp.init(activity.getApplication(), "test-key", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void tap(View bar, int id) {
        SystemClock.sleep(600); // past the double-tap guard
        bar.findViewById(id).performClick();
    }

    private static int marks() {
        try (Cursor c = PepApp.getBookDataBase().query("SELECT COUNT(*) FROM mark", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void titleBarMarksAndToasts() {
        BookTitleView title = new BookTitleView(activity);
        tap(title, R.id.title_mark);
        tap(title, R.id.title_mark);
        assertEquals(2, marks());
        tap(title, R.id.title_refresh);
        assertEquals("刷新", ShadowToast.getTextOfLatestToast());
        tap(title, R.id.title_more);
        assertEquals("更多", ShadowToast.getTextOfLatestToast());
        tap(title, R.id.title_back);
        assertEquals(2, marks());
    }

    @Test
    public void bottomBarsReportTheirCodes() {
        BookBottomView pad = new BookBottomView(activity);
        int[] tests = {0};
        pad.setOnBottomViewClickListener(() -> tests[0]++);
        for (int id : new int[]{R.id.bottom_list, R.id.bottom_reslist, R.id.bottom_text, R.id.bottom_pen, R.id.bottom_pencil, R.id.bottom_hot}) {
            tap(pad, id);
        }
        assertEquals(1, tests[0]);

        BookBottomPhoneView phone = new BookBottomPhoneView(activity);
        List<Integer> codes = new ArrayList<>();
        phone.setOnBottomViewClickListener(codes::add);
        for (int id : new int[]{R.id.bottom_list, R.id.bottom_text, R.id.bottom_mark, R.id.bottom_res, R.id.ll_bottom}) {
            tap(phone, id);
        }
        assertEquals(List.of(100, 101, 102, 103), codes);
        // a second tap within the guard is dropped
        phone.findViewById(R.id.bottom_list).performClick();
        assertEquals(4, codes.size());

        phone.setMarkSelect(true);
        assertEquals(0xFF29A37E, phone.tvMark.getCurrentTextColor());
        assertEquals(0xFF29A37E, phone.ivMark.getImageTintList().getDefaultColor());
    }
}
