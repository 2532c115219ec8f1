/*
 * Robolectric tests of the point-reading book dd1 opened through openDianDuBook. Setup starts the
 * StubServer, opens the book from a plain host activity, builds
 * SimpleNoActionBarTouchLearnActivity from the intent that call started, and waits until page 1 is
 * shown with two anchors and the sort data file is on disk. Teardown destroys the screen and
 * resets the SDK state that outlives a test. Each test taps pages through TouchLearnFragment's
 * anchor image and reads what played from RecordingMediaPlayer's lists, which setup clears.
 */
package com.minobex.ns.ui.study.ui.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minobex.ns.manager.NewStandantPointAudioManager;
import com.minobex.ns.model.study.BookModuleStateEnum;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.ui.SimpleNoActionBarTouchLearnActivity;
import com.minobex.ns.ui.index.widget.TouchGuideDialog;
import com.minobex.ns.ui.study.DianduTouchAudioLoaderPlayBarManager;
import com.minobex.ns.ui.study.core.widget.dialog.KeyWordsDialog;
import com.minobex.ns.ui.study.core.widget.dialog.LanguageDialog;
import com.minobex.ns.ui.study.core.widget.dialog.PayTIpDialog;
import com.minobex.sdk.NStandIn;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.sdkns.R;
import com.topstcn.core.BaseAppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import standin.PointReadingService;
import standin.StubServer;

/** The point-reading book opened with openDianDuBook on the stand-in's book dd1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingMediaPlayer.class)
public class TouchLearnTest {
    private StubServer server;
    private TouchLearnViewPageFragment book;
    private ActivityController<SimpleNoActionBarTouchLearnActivity> screen;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openBook() throws Exception {
        // Every clip reports a 300 ms duration, so a sentence ends after 300 ms of looper time;
        // the single-loop check relies on this when it idles 350 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        RecordingMediaPlayer.STARTED.clear();
        RecordingMediaPlayer.SPEEDS.clear();
        server = NStandIn.start();
        NStandIn.initData(PointReadingService.APP_SECRET);
        // Stores "ok" or the failure code joined to its message, so a failed open shows its reason
        // in the assertion.
        AtomicReference<String> opened = new AtomicReference<>();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NewStandantSdkForThirdManager.getInstance().openDianDuBook(host, "dd1", new InitAndOpenBookListener() {
            public void onSuccess(String msg, String userId) { opened.set("ok"); }
            public void onFailure(String code, String msg) { opened.set(code + msg); }
        });
        NStandIn.waitFor(() -> opened.get() != null, "openDianDuBook");
        assertEquals("ok", opened.get());
        // set once the SDK's start has given its context, so this test runs alone too
        BaseAppContext.set("touch_current_index_dd1", 0);   // the book opens where it was left: page 1
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The controller is kept so teardown can take the screen through pause, stop and destroy.
        screen = Robolectric.buildActivity(SimpleNoActionBarTouchLearnActivity.class, intent).setup();
        book = (TouchLearnViewPageFragment) screen.get().getCurrentFragment();
        // Page 1 counts as ready only when its image has a drawable and treeAnchorMap holds its
        // two anchors; every tap in the tests comes after this.
        NStandIn.waitFor(() -> page("1") != null && page("1").treeAnchorMap.size() == 2, "page 1 with its anchors");
        // Waits for 12.json under the book's download folder, so later steps that read the sort
        // data cannot run ahead of it.
        NStandIn.waitFor(() -> new java.io.File(com.minobex.ns.ui.study.core.utils.download.DlManager.getInstance(app)
                .getDownLoadLocPathByBookId("dd1"), "click_read_res/dd1ClickReadSort/12.json").exists(), "the sort data");
    }

    @After
    public void tearDown() {
        // the screen's receivers go with it, so no later test's page turn reaches this one
        screen.pause().stop().destroy();
        server.stop();
        // The audio manager comes from getInstance and keeps its state across tests, so its
        // playback state and pending messages are cleared, and touch_first_open is set back so
        // every test opens with the same flag.
        NewStandantPointAudioManager.getInstance().stopAllStatus();
        NewStandantPointAudioManager.getInstance().removeMessage();
        BaseAppContext.set("touch_first_open", true);
        // the SDK's database outlives the test in this JVM: the book's modules go back to not downloaded
        for (BookInfo m : DBManager.get().getBookInfoDao().queryCacheList("dd1")) {
            DBManager.get().getBookInfoDao().updateDownloadTaskState(m, BookModuleStateEnum.NONE);
        }
    }

    /** The loaded page fragment of that page number, or null. */
    private TouchLearnFragment page(String pageNo) {
        // Every child fragment is cast to TouchLearnFragment. A page counts only if its page
        // number matches and its image has loaded, so a page still loading reads as null and the
        // waits keep waiting.
        for (Fragment f : book.getChildFragmentManager().getFragments()) {
            TouchLearnFragment p = (TouchLearnFragment) f;
            if (p.pageParams != null && pageNo.equals(p.pageParams.getPageNo()) && p.anchorImageView.getDrawable() != null) return p;
        }
        return null;
    }

    /** A tap on the image at fractions x, y of it, as the page's photo-tap listener passes it on. */
    private void tap(String pageNo, float x, float y) throws InterruptedException {
        // page() returns null for a page that is not loaded, which makes this call throw, so taps
        // are made only after the page was waited for.
        page(pageNo).anchorImageView.disposeEvent(x, y);
        // The condition is already true, so this gives NStandIn.waitFor a single pass before the
        // checks that follow.
        NStandIn.waitFor(() -> true, "the tap");
    }

    private void click(int id) throws InterruptedException {
        book.getView().findViewById(id).performClick();
        NStandIn.waitFor(() -> true, "the click");
    }

    private String lastStarted() {
        // Name of the most recently started file; with no start yet the empty result matches no
        // file name.
        int n = RecordingMediaPlayer.STARTED.size();
        return n == 0 ? "" : RecordingMediaPlayer.STARTED.get(n - 1);
    }

    @Test
    public void opensOnPageOneAndATapPlaysTheSentenceWithItsTranslation() throws Exception {
        // Right after opening, the guide dialog is the latest one and the pager is on item 0, the
        // page the saved index from setup points to.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TouchGuideDialog);
        assertEquals(0, book.mViewPager.getCurrentItem());
        assertNotNull(page("1").anchorImageView.getDrawable());
        assertEquals(View.GONE, book.mErrorLayout.getVisibility());         // nothing covers the page
        assertEquals(View.GONE, page("1").emptyLayout.getVisibility());
        // Translation is switched on before the tap, so sentence 1 both plays and shows its text
        // in tvTransText.
        click(R.id.tit_translate);
        tap("1", 0.5f, 0.25f);
        assertEquals("p1_1.mp3", lastStarted());
        assertEquals(View.VISIBLE, page("1").tvTransText.getVisibility());
        assertEquals("第1页第1句的译文。", page("1").tvTransText.getText().toString());

        // a second clip's play bar replaces the first one's, and its timer with it
        java.io.File audio = new java.io.File(com.minobex.ns.ui.study.core.utils.download.DlManager.getInstance(app)
                .getDownLoadLocPathByBookId("dd1"), "0_1/audio");
        // sendBroadcastSync delivers to the registered receivers before it returns, so mTimer can
        // be read right after the first show.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        DianduTouchAudioLoaderPlayBarManager.getInstance().getAudioLoader().play(new java.io.File(audio, "p1_1.mp3").getPath());
        broadcasts.sendBroadcastSync(new Intent("com.minobex.ns.ui.touch.playerbar.show"));
        // The Timer from the first clip's play bar is read from the private mTimer before the
        // second clip's show replaces it.
        Field timer = TouchLearnViewPageFragment.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(book);
        DianduTouchAudioLoaderPlayBarManager.getInstance().getAudioLoader().play(new java.io.File(audio, "p1_2.mp3").getPath());
        broadcasts.sendBroadcastSync(new Intent("com.minobex.ns.ui.touch.playerbar.show"));
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
        // the second show cancelled the first Timer.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() { }
        }, 0));   // cancelled
    }

    @Test
    public void continuousReadingPlaysOnToTheNextPage() throws Exception {
        // Continuous reading is switched on and begins with page 1's first sentence.
        click(R.id.tit_continue_read);
        NStandIn.waitFor(() -> lastStarted().equals("p1_1.mp3"), "the first sentence");
        // a jump to a sentence the page does not hold leaves the reading going on
        NewStandantPointAudioManager.getInstance().insertAndPlayCotinueRead(
                NewStandantPointAudioManager.getInstance().getLocalResPath() + "/audio/p2_1.mp3");
        // The label string is built once, when waitFor is called, so the starts it lists are those
        // made up to that moment.
        NStandIn.waitFor(() -> book.mViewPager.getCurrentItem() == 1 && lastStarted().equals("p2_1.mp3"),
                "page 2's first sentence " + RecordingMediaPlayer.STARTED);
        // The first three starts must be p1_1, p1_2 and p2_1 in that order, with the pager now on
        // item 1.
        assertEquals("[p1_1.mp3, p1_2.mp3, p2_1.mp3]", RecordingMediaPlayer.STARTED.subList(0, 3).toString());
    }

    @Test
    public void repeatPlaysFromAToBAndSingleLoopRepeatsOneSentence() throws Exception {
        // Repeat mode: the first tap marks sentence 2 and the second marks sentence 1, and the
        // range plays p1_1 then p1_2, so four starts show two passes.
        click(R.id.tit_re_read);
        tap("1", 0.5f, 0.6f);   // A: sentence 2
        tap("1", 0.5f, 0.25f);  // B: sentence 1 (the range is put in order)
        NStandIn.waitFor(() -> RecordingMediaPlayer.STARTED.size() >= 4, "the repeat " + RecordingMediaPlayer.STARTED);
        assertEquals("[p1_1.mp3, p1_2.mp3, p1_1.mp3, p1_2.mp3]", RecordingMediaPlayer.STARTED.subList(0, 4).toString());

        click(R.id.tit_single_read);
        // Cleared so the starts from the repeat above do not count toward the loop.
        RecordingMediaPlayer.STARTED.clear();
        tap("1", 0.5f, 0.6f);
        NStandIn.waitFor(() -> RecordingMediaPlayer.STARTED.size() >= 3, "the loop " + RecordingMediaPlayer.STARTED);
        // Single-read mode starts p1_2 three times in a row with nothing between.
        assertEquals("[p1_2.mp3, p1_2.mp3, p1_2.mp3]", RecordingMediaPlayer.STARTED.subList(0, 3).toString());

        // the player released while the sentence's next repeat waits: the repeat is dropped with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        NewStandantPointAudioManager.getInstance().destroy();
        int played = RecordingMediaPlayer.STARTED.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(played, RecordingMediaPlayer.STARTED.size());
    }

    @Test
    public void settingsKeywordsCatalogAndTheLockedUnit() throws Exception {
        click(R.id.tit_setting);
        // The interval setting reads 0S/10S when the dialog first opens, and tvLevel03 picks the
        // speed that the next tap must pass to the player as 1.25.
        assertEquals("0S/10S", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_interval_time)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLevel03).performClick();
        tap("1", 0.5f, 0.25f);
        assertEquals(1.25f, RecordingMediaPlayer.SPEEDS.get(RecordingMediaPlayer.SPEEDS.size() - 1), 0.001f);

        click(R.id.tv_key_words);
        // The key-words tab leaves page 1 with a single keyword anchor, so the wait is for
        // treeAnchorMap to hold exactly 1.
        NStandIn.waitFor(() -> page("1").treeAnchorMap.size() == 1, "the keyword anchors");
        // The tap at 0.3, 0.85 lands on that keyword and opens a KeyWordsDialog titled apple; its
        // picture loads afterwards, hence the wait.
        tap("1", 0.3f, 0.85f);
        Dialog words = ShadowDialog.getLatestDialog();
        assertTrue(words instanceof KeyWordsDialog);
        assertEquals("apple", ((TextView) words.findViewById(R.id.tv_title)).getText().toString());
        NStandIn.waitFor(() -> ((ImageView) words.findViewById(R.id.picture)).getDrawable() != null, "the keyword's picture");
        words.dismiss();

        click(R.id.tv_language);   // the grammar tab (shown for junior and senior books)
        // In the grammar tab, a tap on sentence 1 opens a LanguageDialog whose content starts with
        // that sentence's grammar heading.
        tap("1", 0.5f, 0.25f);
        Dialog grammar = ShadowDialog.getLatestDialog();
        assertTrue(grammar instanceof LanguageDialog);
        assertTrue(((TextView) grammar.findViewById(R.id.tv_content)).getText().toString().startsWith("Be 动词"));
        grammar.dismiss();

        click(R.id.tv_point);
        click(R.id.tit_module);
        ListView units = ShadowDialog.getLatestDialog().findViewById(R.id.lv_module);
        // populateItems makes the list's rows exist as child views, so getChildAt(1) returns the
        // second unit's row to click.
        shadowOf(units).populateItems();
        units.performItemClick(units.getChildAt(1), 1, 1);
        // Picking the second unit moves the pager to item 6, page 7, which is waited for until
        // both its anchors load.
        NStandIn.waitFor(() -> page("7") != null && page("7").treeAnchorMap.size() == 2, "page 7");
        assertEquals(6, book.mViewPager.getCurrentItem());
        // Page 7 lies in a locked unit, so a tap there brings a PayTIpDialog.
        tap("7", 0.5f, 0.25f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayTIpDialog);

        // Back goes straight to the activity's onKeyDown, and the screen must be finishing
        // afterwards.
        book.getActivity().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(book.getActivity().isFinishing());
    }
}
