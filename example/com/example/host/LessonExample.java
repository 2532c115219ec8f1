/*
 * Opens the animation book's lesson screens through the SDK under Robolectric and prints what each
 * shows. run prepares the device (in-process FileDownloader, a connected Wi-Fi network, 60000 ms
 * media), opens the catalog, then taps a locked and a free lesson. It drives the video player
 * through its surface and first frame, repeats the open-and-tap path for the scene, test and oral
 * kinds, and finally taps batch download. Every started activity is rebuilt from Robolectric's
 * recorded intent by start, which keeps the front screen in the static front and pauses it before
 * opening the next. waitFor idles the main looper before each check, since the SDK's answers and
 * the player's events arrive there.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.minobex.ns.model.SimpleBackPage;
import com.minobex.ns.ui.SimpleNoActionBarActivity;
import com.minobex.ns.ui.study.adapter.BookIndexAdapter;
import com.minobex.ns.ui.study.adapter.animation.PlayerAdapter;
import com.minobex.ns.ui.study.ui.animation.player.MinobexPlayer;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.sdkns.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import standin.StubServer;

/**
 * The animation book's catalog, lesson player and batch download, as a host opens them after the
 * SDK's start (PointReadingExample): openAniBook on the stand-in's book ani1, a locked and a free
 * lesson, the sentences and a tap on one, the other kinds' lesson pages, then batch download.
 */
final class LessonExample {
    /**
     * Controller of the screen in front, shared by start and run; being static, it outlives one
     * run and is paused by the next start call.
     */
    private static ActivityController<?> front;

    private LessonExample() {
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        // the device: FileDownloader in the host's process (its filedownloader.properties), Wi-Fi,
        // and how long Robolectric's media player says a video plays
        Field shared = FileDownloadProperties.class.getDeclaredField("processNonSeparate");
        shared.setAccessible(true);
        shared.setBoolean(FileDownloadProperties.getImpl(), true);
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 0);
        }
        // Reports a connected Wi-Fi network as active, so any check of the connection type sees
        // Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        NewStandantSdkForThirdManager sdk = NewStandantSdkForThirdManager.getInstance();

        // the catalog
        AtomicReference<String> opened = new AtomicReference<>();
        sdk.openAniBook(host, "ani1", listener(opened));
        waitFor(() -> opened.get() != null, "openAniBook");
        // The catalog activity is built from the intent openAniBook recorded on the host.
        Fragment catalog = start(shadowOf(host).getNextStartedActivity());
        RecyclerView lessons = catalog.getView().findViewById(R.id.recyclerView);
        BookIndexAdapter index = (BookIndexAdapter) lessons.getAdapter();
        // The rows and the rights arrive separately, so the wait lasts until row 1 exists and is
        // no longer locked.
        waitFor(() -> index.getItemCount() > 1 && !index.isLocked(index.getItem(1)), "the catalog and rights");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < index.getItemCount(); i++) {
            // Rows whose view mode is 6 are printed inline and only they can get the locked mark;
            // every other row starts a new line.
            boolean lesson = index.getItem(i).getViewMode() == 6;
            list.append(lesson ? "  " : "\n    ").append(index.getItem(i).getTitle())
                    .append(lesson && index.isLocked(index.getItem(i)) ? " (locked)" : "");
        }
        System.out.println("[host] lesson catalog of ani1:" + list);
        // Position 4 is expected to be locked, so the tap opens a dialog rather than a screen.
        tap(lessons, 4);
        System.out.println("[host] tap on a locked lesson shows: " + ShadowDialog.getLatestDialog().getClass().getSimpleName());

        // a free lesson in the player
        tap(lessons, 1);
        // The player is started from the catalog's activity, so its intent is taken from that
        // shadow, not the host's.
        Fragment player = start(shadowOf(catalog.getActivity()).getNextStartedActivity());
        RecyclerView sentences = player.getView().findViewById(R.id.recyclerView);
        PlayerAdapter words = (PlayerAdapter) sentences.getAdapter();
        waitFor(() -> words.getItemCount() > 0, "the sentences");
        MinobexPlayer video = player.getView().findViewById(R.id.videoplayer);
        System.out.println("[host] player plays " + video.jzDataSource.getCurrentUrl() + " with " + words.getItemCount() + " sentences:");
        for (int i = 0; i < words.getItemCount(); i++) {
            System.out.println("    " + words.getItem(i).getStartDuration() + " ms  " + words.getItem(i).getNetText());
        }
        // the device's part: the video's surface, then its first frame drawn
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        JZMediaSystem engine = (JZMediaSystem) JZMediaManager.instance().jzMediaInterface;
        // The shadow player must be playing before the rendering-start info is sent; that info is
        // what moves the view to the playing state awaited next.
        waitFor(() -> engine.mediaPlayer != null && engine.mediaPlayer.isPlaying(), "the video prepared");
        engine.onInfo(engine.mediaPlayer, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        waitFor(() -> video.currentState == Jzvd.CURRENT_STATE_PLAYING, "the video playing");
        // Reports 1500 ms of 3000 ms (50 percent); the rows are then scanned for the one whose
        // selected value is 1.
        video.onProgress(50, 1500, 3000);
        for (int i = 0; i < words.getItemCount(); i++) {
            if (words.getItem(i).getSelected() == 1) System.out.println("[host] at 1500 ms highlighted: " + words.getItem(i).getNetText());
        }
        // Position 2 is the third sentence; the tap sets seekToInAdvance, which is printed beside
        // the player's current position.
        tap(sentences, 2);
        System.out.println("[host] tap on sentence 3 seeks to " + video.seekToInAdvance + " ms (player at "
                + JZMediaManager.getCurrentPosition() + " ms)");

        // the other kinds' lessons
        String[] kinds = {"scene", "test", "oral"};
        for (String kind : kinds) {
            AtomicReference<String> done = new AtomicReference<>();
            // Exactly one of these three opens runs per turn, chosen by the kind's name.
            if (kind.equals("scene")) sdk.openSceneBook(host, "ani1", listener(done));
            if (kind.equals("test")) sdk.openTestBook(host, "ani1", listener(done));
            if (kind.equals("oral")) sdk.openOralBook(host, "ani1", listener(done));
            waitFor(() -> done.get() != null, "open " + kind);
            Fragment kindCatalog = start(shadowOf(host).getNextStartedActivity());
            RecyclerView kindLessons = kindCatalog.getView().findViewById(R.id.recyclerView);
            waitFor(() -> kindLessons.getAdapter().getItemCount() > 1
                    && !((BookIndexAdapter) kindLessons.getAdapter()).isLocked(((BookIndexAdapter) kindLessons.getAdapter()).getItem(1)), kind + " catalog");
            tap(kindLessons, 1);
            // The intent is kept because its page extra, read with -1 as default, names the
            // SimpleBackPage that opened.
            Intent page = shadowOf(kindCatalog.getActivity()).getNextStartedActivity();
            Fragment kindPage = start(page);
            RecyclerView kindSentences = kindPage.getView().findViewById(R.id.recyclerView);
            waitFor(() -> kindSentences.getAdapter().getItemCount() > 0, kind + " sentences");
            System.out.println("[host] " + kind + " lesson opens page " + SimpleBackPage.getPageByValue(
                    page.getIntExtra(SimpleNoActionBarActivity.BUNDLE_KEY_PAGE, -1)) + " with "
                    + kindSentences.getAdapter().getItemCount() + " sentences");
        }

        // batch download: the catalog asks for the book to be bought first
        catalog.getView().findViewById(R.id.tit_download).performClick();
        System.out.println("[host] download on the unpaid book shows: " + ShadowDialog.getLatestDialog().getClass().getSimpleName());
        // batch download opens only on a bought book; only a test may mark one paid (LessonTest does)
        if (front != null) front.pause();
    }

    /** Waits, running the main looper (where the SDK's answers and the player's events arrive). */
    private static void waitFor(java.util.function.BooleanSupplier condition, String what) throws InterruptedException {
        // Idles the looper by 20 ms before each check, so even a condition of true runs pending
        // work once; tap relies on that.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * onSuccess stores ok and onFailure the code and message, so a wait ends on either outcome and
     * the value shows which.
     */
    private static InitAndOpenBookListener listener(AtomicReference<String> result) {
        return new InitAndOpenBookListener() {
            @Override
            public void onSuccess(String msg, String userId) {
                result.set("ok");
            }

            @Override
            public void onFailure(String code, String msg) {
                result.set(code + " " + msg);
            }
        };
    }

    /** Opens the page the intent names over the one in front, which pauses. */
    @SuppressWarnings("unchecked")
    private static Fragment start(Intent intent) throws Exception {
        // Pausing the previous screen first leaves only the new one resumed.
        if (front != null) front.pause();
        // The class comes from the intent's component name, so one helper serves every screen
        // kind; the unchecked cast expects each to be a SimpleNoActionBarActivity.
        Class<? extends SimpleNoActionBarActivity> type =
                (Class<? extends SimpleNoActionBarActivity>) Class.forName(intent.getComponent().getClassName());
        // visible() after setup makes the screen visible, so its fragment's views can be laid out
        // and clicked.
        ActivityController<? extends SimpleNoActionBarActivity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        front = controller;
        return controller.get().getCurrentFragment();
    }

    /**
     * A fixed 1080 x 4000 size; only rows within that height get view holders, so taps on lower
     * positions would find none.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static void tap(RecyclerView list, int position) throws InterruptedException {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A condition of true returns after a single 20 ms idle, which lets the click's posted
        // work run.
        waitFor(() -> true, "the tap");
    }
}
