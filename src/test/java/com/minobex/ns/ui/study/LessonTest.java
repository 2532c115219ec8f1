/*
 * Runs the SDK's lesson screens end to end against the StubServer from NStandIn. Robolectric does
 * not launch started activities, so start builds each page from the intent the page before it
 * fired. It keeps every page's controller so that tearDown can pause, stop and destroy them,
 * newest first. ShadowMediaPlayer gives every source a fixed duration, the device is put on Wi-Fi,
 * and videoShows plays the device's part for the video surface and first frame. The tests cover
 * lesson locking and the pay tip, sentence highlighting and seeking, and batch download with
 * pausing, row rebinding and download-all.
 */
package com.minobex.ns.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.minobex.ns.base.recycler.fragment.BaseFragment;
import com.minobex.ns.model.SimpleBackPage;
import com.minobex.ns.model.study.BookModuleStateEnum;
import com.minobex.ns.ui.SimpleNoActionBarActivity;
import com.minobex.ns.ui.study.adapter.BookIndexAdapter;
import com.minobex.ns.ui.study.core.widget.dialog.PayTIpDialog;
import com.minobex.sdk.NStandIn;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.ns.ui.study.ui.animation.PlayerFragment;
import com.minobex.ns.ui.study.adapter.animation.PlayerAdapter;
import com.minobex.ns.ui.study.ui.animation.player.MinobexPlayer;
import com.minobex.sdkns.R;

import org.junit.After;
import org.junit.Before;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.minobex.ns.ui.study.core.widget.CircleProgressBar;
import com.minobex.ns.ui.study.core.widget.dialog.WholeBookDownloadOutDialog;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.ui.study.ui.fm.storage.db.DBManager;
import com.minobex.ns.ui.study.ui.touch.BatchDownloadFragment;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicReference;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import standin.PointReadingService;
import standin.StubServer;

/**
 * The stand-in's books: the catalog (openAniBook and the others), the lesson player and
 * batch download, each screen opened as the one before it opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    protected StubServer server;
    protected Activity host;

    @Before
    public void signIn() throws Exception {
        // Every media source reports a 60 000 ms duration and no preparation delay, so the player
        // can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        server = NStandIn.start();
        NStandIn.initData(PointReadingService.APP_SECRET);
        // A plain activity hosts the SDK open calls; the intents they start are read back through
        // its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        onWifi();
    }

    /** The device is on Wi-Fi (the player asks before it plays over a mobile network). */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // the pages go with the test, their receivers and requests with them
        if (front != null) front.pause();
        // Newest page first, the order in which the pages would close. The front page was paused
        // just above, and each older one was paused by start when the next one opened over it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).stop().destroy();
        server.stop();
        // the SDK's database outlives the test in this JVM: the modules go back to not downloaded
        for (BookInfo module : DBManager.get().getBookInfoDao().queryCacheList("ani1")) {
            DBManager.get().getBookInfoDao().updateDownloadTaskState(module, BookModuleStateEnum.NONE);
        }
    }

    /**
     * Fits the SDK open calls as method references, such as sdk()::openAniBook, so one helper
     * serves each of them.
     */
    public interface Opener {
        void open(Activity host, String bookId, InitAndOpenBookListener listener);
    }

    /** Opens the book's catalog through the SDK call and waits for its lessons and rights. */
    protected BookIndexFragment openCatalog(Opener opener, String bookId) throws Exception {
        AtomicReference<String> opened = new AtomicReference<>();
        opener.open(host, bookId, new InitAndOpenBookListener() {
            public void onSuccess(String msg, String userId) { opened.set("ok"); }
            public void onFailure(String code, String msg) { opened.set(code + msg); }
        });
        // The listener stores code plus message on failure, so the assertEquals below shows why an
        // open call failed.
        NStandIn.waitFor(() -> opened.get() != null, "the open call");
        assertEquals("ok", opened.get());
        // The open call only records the catalog's intent on the host, so it is started here by
        // hand.
        BookIndexFragment catalog = (BookIndexFragment) start(shadowOf(host).getNextStartedActivity());
        // Both are needed before returning: the lesson list filled, and at least one nse-action
        // request seen by the server for the book's rights.
        NStandIn.waitFor(() -> catalog.recyclerView.getAdapter().getItemCount() > 0
                && server.received("nse-action").size() > 0, "the catalog and the rights");
        return catalog;
    }

    protected static NewStandantSdkForThirdManager sdk() {
        return NewStandantSdkForThirdManager.getInstance();
    }

    /**
     * front is the page currently in front; screens keeps every page started, oldest first, for
     * tearDown.
     */
    private ActivityController<? extends SimpleNoActionBarActivity> front;
    private final List<ActivityController<? extends SimpleNoActionBarActivity>> screens = new java.util.ArrayList<>();

    /**
     * Starts the page activity of the intent and gives its fragment; the activity in front
     * pauses, as it does when the page opens over it.
     */
    protected Fragment start(Intent intent) {
        if (front != null) front.pause();
        // The activity class comes from the intent's component, so each page runs in the class the
        // SDK chose.
        front = Robolectric.buildActivity(intentClass(intent), intent).setup().visible();
        screens.add(front);
        // Callers cast this to the page type they expect, so a different page fails there with a
        // ClassCastException.
        return front.get().getCurrentFragment();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends SimpleNoActionBarActivity> intentClass(Intent intent) {
        try {
            return (Class<? extends SimpleNoActionBarActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the row at the adapter position of a laid-out list. */
    protected static void tapRow(RecyclerView list, int position) throws InterruptedException {
        // Lays the list out first, because findViewHolderForAdapterPosition gives null for rows
        // that are not laid out.
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The condition is already true; the call is there for waitFor's turn of the main looper,
        // as settle also uses it, so work the tap posted can run before the next step.
        NStandIn.waitFor(() -> true, "the tap");
    }

    protected static void layout(View view) {
        // EXACTLY specs force a 1080 by 4000 size whatever the layout parameters ask for, giving a
        // tall area so the rows tapped in these tests are laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The page the catalog opened last, as the intent carries it. */
    protected Intent nextPage(BaseFragment from) {
        // Robolectric records the intents a page starts; this takes the oldest one not yet taken,
        // or null when the page started nothing.
        return shadowOf(from.getActivity()).getNextStartedActivity();
    }

    protected static int pageOf(Intent intent) {
        return intent.getIntExtra(SimpleNoActionBarActivity.BUNDLE_KEY_PAGE, -1);
    }

    /**
     * The device's part: the video's surface turns up (the player prepares on it) and the first
     * frame is drawn (the engine tells the player, which then shows it playing).
     */
    protected static void videoShows(MinobexPlayer video) throws InterruptedException {
        // The surface texture is kept in a static field and can remain from an earlier player in
        // this JVM, so a new one is supplied only when none is saved.
        if (JZMediaManager.savedSurfaceTexture == null) {
            JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        JZMediaSystem engine = (JZMediaSystem) JZMediaManager.instance().jzMediaInterface;
        NStandIn.waitFor(() -> engine.mediaPlayer != null && engine.mediaPlayer.isPlaying(), "the video prepared");
        // No real frame is ever drawn here, so the rendering-start info that a real player would
        // send is passed to the engine by hand.
        engine.onInfo(engine.mediaPlayer, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        NStandIn.waitFor(() -> video.currentState == Jzvd.CURRENT_STATE_PLAYING, "the video playing");
    }

    protected static boolean locked(BookIndexFragment catalog, int position) {
        BookIndexAdapter adapter = (BookIndexAdapter) catalog.recyclerView.getAdapter();
        // Asks the adapter itself, so the answer does not depend on whether the row is laid out.
        return adapter.isLocked(adapter.getItem(position));
    }

    protected static boolean payTipShown() {
        // Both checks are needed, because the latest dialog may be a pay tip that has already been
        // dismissed.
        return ShadowDialog.getLatestDialog() instanceof PayTIpDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * The page number the catalog puts in a lesson's intent for the player.
     */
    protected static final int PLAYER = SimpleBackPage.TOUCH_ANI_PLAYER.getValue();

    // ---- the tests ----

    @Test
    public void catalogListsTheLessonsLocksThePaidOnesAndOpensAFreeOneInThePlayer() throws Exception {
        BookIndexFragment catalog = openCatalog(sdk()::openAniBook, "ani1");
        // The wait ends once the rights reply has unlocked row 1.
        NStandIn.waitFor(() -> !locked(catalog, 1), "the book's rights");
        BookIndexAdapter adapter = (BookIndexAdapter) catalog.recyclerView.getAdapter();
        assertEquals(6, adapter.getItemCount());
        assertEquals("Lesson 1", adapter.getItem(0).getTitle());
        // In the unpaid book, rows 1 and 2 are open and rows 4 and 5 are locked.
        assertEquals("[false, false, true, true]", "[" + locked(catalog, 1) + ", " + locked(catalog, 2) + ", "
                + locked(catalog, 4) + ", " + locked(catalog, 5) + "]");
        layout(catalog.recyclerView);
        // The lock must also show on the laid-out row, not only in the adapter's answer.
        assertEquals(View.VISIBLE, catalog.recyclerView.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.iv_lock).getVisibility());

        tapRow(catalog.recyclerView, 4);
        // A locked row shows the pay tip and starts no page, so nextPage gives null.
        assertTrue(payTipShown());
        assertEquals(null, nextPage(catalog));

        tapRow(catalog.recyclerView, 2);
        // Row 2 is open, so its tap starts the player page.
        Intent player = nextPage(catalog);
        assertEquals(PLAYER, pageOf(player));
        assertTrue(start(player) instanceof PlayerFragment);
    }

    /** The player the catalog opens for the lesson at that position, once its sentences are in. */
    private PlayerFragment openLesson(BookIndexFragment catalog, int position) throws Exception {
        tapRow(catalog.recyclerView, position);
        Intent intent = nextPage(catalog);
        PlayerFragment player = (PlayerFragment) start(intent);
        // The player loads its sentences after it starts; waiting here lets callers use the
        // sentence list at once.
        NStandIn.waitFor(() -> sentences(player).getAdapter().getItemCount() > 0, "the lesson's sentences");
        return player;
    }

    private static RecyclerView sentences(PlayerFragment player) {
        return player.getView().findViewById(R.id.recyclerView);
    }

    private static MinobexPlayer video(PlayerFragment player) {
        return player.getView().findViewById(R.id.videoplayer);
    }

    @Test
    public void playerPlaysTheLessonVideoHighlightsTheSentenceAndATapSeeksToIt() throws Exception {
        BookIndexFragment catalog = openCatalog(sdk()::openAniBook, "ani1");
        NStandIn.waitFor(() -> !locked(catalog, 1), "the book's rights");
        PlayerFragment player = openLesson(catalog, 2);
        MinobexPlayer video = video(player);
        // The video is streamed from the server's books/video path for ani1, in the file named for
        // p2.
        assertEquals(server.baseUrl() + "/books/video/ani1/p2_h264.mp4", video.jzDataSource.getCurrentUrl().toString());
        PlayerAdapter adapter = (PlayerAdapter) sentences(player).getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Sentence 2 of page 2.", adapter.getItem(1).getNetText());

        videoShows(video);
        // onProgress takes percent, position and duration. At 1500 of 3000 the second sentence is
        // marked 1 and the other two stay 0.
        video.onProgress(50, 1500, 3000);
        assertEquals("[0, 1, 0]", "[" + adapter.getItem(0).getSelected() + ", " + adapter.getItem(1).getSelected()
                + ", " + adapter.getItem(2).getSelected() + "]");

        tapRow(sentences(player), 2);
        // Tapping the third sentence asks the player to seek to 2000, and the media position is
        // then at or past it.
        assertEquals(2000, video.seekToInAdvance);
        assertTrue(JZMediaManager.getCurrentPosition() >= 2000);
    }

    @Test
    public void sceneTestAndOralLessonsOpenTheirPages() throws Exception {
        // Parallel arrays: each open call, and the page that row 1 of its catalog should open.
        Opener[] openers = {sdk()::openSceneBook, sdk()::openTestBook, sdk()::openOralBook};
        SimpleBackPage[] pages = {SimpleBackPage.TOUCH_SCENE, SimpleBackPage.TOUCH_VOICE_TEST, SimpleBackPage.TOUCH_ORAL};
        for (int i = 0; i < openers.length; i++) {
            // The same book each round; the pages pile up in screens, and tearDown closes them
            // all.
            BookIndexFragment catalog = openCatalog(openers[i], "ani1");
            NStandIn.waitFor(() -> !locked(catalog, 1), "the book's rights");
            tapRow(catalog.recyclerView, 1);
            Intent intent = nextPage(catalog);
            assertEquals(pages[i].getValue(), pageOf(intent));
            PlayerFragment page = (PlayerFragment) start(intent);
            // Each of these pages is a PlayerFragment, and each loads the same three sentences.
            NStandIn.waitFor(() -> sentences(page).getAdapter().getItemCount() == 3, "the sentences of " + pages[i]);
        }
    }

    /** Half a second of the main looper, for callbacks a step may have set going. */
    private static void settle() throws InterruptedException {
        // Waits on the clock rather than a state, because the check that follows is that nothing
        // changed meanwhile.
        long end = System.currentTimeMillis() + 500;
        NStandIn.waitFor(() -> System.currentTimeMillis() > end, "half a second");
    }

    private static CircleProgressBar.Status rowStatus(RecyclerView rows, int position) {
        layout(rows);
        // The row's progress circle shows its module's download state.
        return ((CircleProgressBar) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cp_progress)).getStatus();
    }

    @Test
    public void batchDownloadStartsAndPausesARowAndDownloadAllUnzipsEveryModule() throws Exception {
        BookIndexFragment catalog = openCatalog(sdk()::openAniBook, "ani1");
        NStandIn.waitFor(() -> !locked(catalog, 1), "the book's rights");
        View download = catalog.getView().findViewById(R.id.tit_download);
        download.performClick();
        // The book is not yet paid, so the download button shows the pay tip instead of opening
        // the batch page.
        assertTrue(payTipShown());
        assertEquals(null, nextPage(catalog));

        PointReadingService service = PointReadingService.of(server);
        service.markPaid("ani1");
        // After the server marks ani1 paid, this broadcast makes the catalog fetch its rights
        // again; the wait ends when paid row 4 unlocks.
        LocalBroadcastManager.getInstance(catalog.getContext()).sendBroadcast(new Intent("com.minobex.ns.ui.bookdetail.refresh.prevPage"));
        NStandIn.waitFor(() -> !locked(catalog, 4), "the paid book's rights");
        download.performClick();
        Intent intent = nextPage(catalog);
        assertEquals(SimpleBackPage.BATCH_DOWNLOAD.getValue(), pageOf(intent));
        BatchDownloadFragment batch = (BatchDownloadFragment) start(intent);
        RecyclerView rows = batch.getView().findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());

        // Set to 20 000 so the download of row 1 is still loading when it is checked, left and
        // paused below; it goes back to 0 before the download that must finish.
        service.packageStallMillis = 20_000;
        tapRow(rows, 1);
        NStandIn.waitFor(() -> rowStatus(rows, 1) == CircleProgressBar.Status.Loading, "module 1 loading");
        rows.getAdapter().notifyItemChanged(2);   // another row bound meanwhile, as a scroll does
        settle();
        // Rebinding row 2 must not reset row 1, which still shows Loading after the settle.
        assertEquals(CircleProgressBar.Status.Loading, rowStatus(rows, 1));
        catalog.getView().findViewById(R.id.tit_back).performClick();
        // Leaving the catalog while a download runs asks first through WholeBookDownloadOutDialog;
        // dismissing it keeps the page.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WholeBookDownloadOutDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // A second tap on the loading row pauses it.
        tapRow(rows, 1);
        NStandIn.waitFor(() -> rowStatus(rows, 1) == CircleProgressBar.Status.Pause, "module 1 paused");

        // module 1 again; while it unzips, its row is bound to module 2, as a scroll does
        service.packageStallMillis = 0;
        List<Runnable> unzips = new CopyOnWriteArrayList<>();
        // The unzip runs as an AsyncTask. Collecting its runnable instead of running it lets the
        // test rebind the row before the unzip happens.
        ShadowPausedAsyncTask.overrideExecutor(unzips::add);
        tapRow(rows, 1);
        NStandIn.waitFor(() -> unzips.size() == 1, "module 1 downloaded");
        // Back to the normal executor, so the download-all unzips later run by themselves.
        ShadowPausedAsyncTask.overrideExecutor(null);
        rows.getAdapter().bindViewHolder(rows.findViewHolderForAdapterPosition(1), 2);
        // The view holder of row 1 now shows module 2 when the held unzip runs, yet the result for
        // module 1 must still reach the database.
        unzips.get(0).run();
        NStandIn.waitFor(() -> !DBManager.get().getBookInfoDao().queryCacheList("ani1").isEmpty(), "module 1 unzipped");
        assertEquals("Lesson 1", DBManager.get().getBookInfoDao().queryCacheList("ani1").get(0).getModuleName());
        // Rebinds every row so the rows show the saved state again.
        rows.getAdapter().notifyDataSetChanged();

        // download all: a row bound again while it downloads goes on downloading
        service.packageStallMillis = 2000;
        batch.getView().findViewById(R.id.tv_download_all).performClick();
        NStandIn.waitFor(() -> rowStatus(rows, 2) == CircleProgressBar.Status.Loading, "module 2 loading");
        rows.getAdapter().notifyItemChanged(2);
        // Row 1 was already unzipped; row 2 must still download and unzip, despite the rebind
        // above.
        NStandIn.waitFor(() -> rowStatus(rows, 1) == CircleProgressBar.Status.Finish
                && rowStatus(rows, 2) == CircleProgressBar.Status.Finish, "both modules unzipped");
        List<BookInfo> cached = DBManager.get().getBookInfoDao().queryCacheList("ani1");
        assertEquals(2, cached.size());
        // Each module unzips into a folder named after it under the book's root, and its zip file
        // must be gone afterwards.
        String root = DlManager.getInstance().getDownLoadLocPathByBookId("ani1");
        assertTrue(new File(root, "1_2/video/p4_h264.mp4").isFile());
        assertTrue(!new File(root, "0_1.zip").exists());

        PlayerFragment player = openLesson(catalog, 1);
        // Once the module is on the device, the player is given the local file path instead of the
        // server URL.
        assertEquals(new File(root, "0_1/video/p1_h264.mp4").getPath(), video(player).jzDataSource.getCurrentUrl().toString());
    }
}
