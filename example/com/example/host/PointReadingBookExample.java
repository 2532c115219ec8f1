/*
 * Opens a point-reading book through the SDK once it has started, then drives the book screen
 * under Robolectric. It first runs FileDownloader inside the host process and gives the shadowed
 * MediaPlayer a playing length. Then it calls openDianDuBook and builds the book activity from the
 * intent the SDK started. page() waits until page 1 shows an image with anchors; a translate
 * toggle and a tap play the first sentence, and continuous reading is started, awaited until the
 * pager reaches the next page, and stopped. All waiting goes through waitFor.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.minobex.ns.ui.SimpleNoActionBarTouchLearnActivity;
import com.minobex.ns.ui.study.core.widget.anchor.view.AnchorImageView;
import com.minobex.ns.ui.study.ui.touch.TouchLearnFragment;
import com.minobex.ns.utils.SharedPreferencesUtils;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.sdkns.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.PointReadingBookService;
import standin.StubServer;

/**
 * The point-reading book, as a host opens it after the SDK's start (PointReadingExample):
 * openDianDuBook on the stand-in's book, then a tap on page 1's first sentence and the
 * continuous reading, printing what the book shows and plays.
 */
final class PointReadingBookExample {
    private PointReadingBookExample() {
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        // FileDownloader in the host's process, as its filedownloader.properties
        // (process.non-separate=true) sets it; Robolectric reads no such asset and starts no service
        Field shared = FileDownloadProperties.class.getDeclaredField("processNonSeparate");
        shared.setAccessible(true);
        shared.setBoolean(FileDownloadProperties.getImpl(), true);
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // The service is created only when none is connected, so a repeated run in the same
            // process starts no second one. startCommand(0, 0) passes no flags and start id 0.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 0);
        }
        // Robolectric's media player needs to be told how long a file plays
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));

        // Either callback fills this reference. A non-null value ends the wait, so a failure is
        // printed instead of timing out.
        AtomicReference<String> opened = new AtomicReference<>();
        NewStandantSdkForThirdManager.getInstance().openDianDuBook(host, PointReadingBookService.BOOK_ID, new InitAndOpenBookListener() {
            @Override
            public void onSuccess(String msg, String userId) {
                opened.set(msg);
            }

            @Override
            public void onFailure(String code, String msg) {
                opened.set("failed: " + code + " " + msg);
            }
        });
        waitFor(() -> opened.get() != null, "openDianDuBook");
        System.out.println("[host] openDianDuBook(" + PointReadingBookService.BOOK_ID + "): " + opened.get());
        // Robolectric records the activity the SDK starts instead of launching it, so the intent
        // is taken back here and the activity is built by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        SimpleNoActionBarTouchLearnActivity book = Robolectric.buildActivity(SimpleNoActionBarTouchLearnActivity.class, intent).setup().get();
        // The current fragment holds the ViewPager whose child fragments are the pages that page()
        // searches.
        Fragment pager = book.getCurrentFragment();
        waitFor(() -> page(pager, 1) != null, "page 1");
        TouchLearnFragment page1 = page(pager, 1);
        AnchorImageView image = page1.getView().findViewById(R.id.anchorImageView);
        System.out.println("[host] the book shows page " + page1.pageParams.getPageNo() + " with "
                + image.getAnchors().size() + " anchors on its image");

        // The translate toggle is clicked before the tap; the tap's text is then read from
        // touch_trans.
        pager.getView().findViewById(R.id.tit_translate).performClick();
        // The tap is given as the two float coordinates 0.5 and 0.25 on the anchor image, then the
        // looper is idled so its handling runs.
        image.disposeEvent(0.5f, 0.25f);
        idle();
        TextView trans = page1.getView().findViewById(R.id.touch_trans);
        System.out.println("[host] a tap on the first sentence plays "
                + SharedPreferencesUtils.getString(book, "continuereadmoduleanchorpath", "").replaceAll(".*/", "")
                + " and shows: " + trans.getText());

        ViewPager viewPager = pager.getView().findViewById(R.id.pager);
        pager.getView().findViewById(R.id.tit_continue_read).performClick();
        // Pager items are zero-based, so item 1 is page 2, which is why the print adds 1.
        waitFor(() -> viewPager.getCurrentItem() == 1, "the continuous reading to reach page 2");
        System.out.println("[host] continuous reading played on to page " + (viewPager.getCurrentItem() + 1) + ", now "
                + SharedPreferencesUtils.getString(book, "continuereadmoduleanchorpath", "").replaceAll(".*/", ""));
        // A second click on the continuous-read toggle stops it before the screen is finished and
        // the looper drained.
        pager.getView().findViewById(R.id.tit_continue_read).performClick();
        book.finish();
        idle();
    }

    /** The page fragment of page n once its image and anchors are shown. */
    private static TouchLearnFragment page(Fragment pager, int n) {
        // Every child fragment is cast to TouchLearnFragment, so the pager must hold only page
        // fragments. The page number compares as a string, so n = 1 matches getPageNo() "1". The
        // view, the image and a non-empty anchor list must all exist; otherwise null is returned.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            TouchLearnFragment p = (TouchLearnFragment) f;
            AnchorImageView image = p.getView() == null ? null : p.getView().findViewById(R.id.anchorImageView);
            if (p.pageParams != null && String.valueOf(n).equals(p.pageParams.getPageNo()) && image != null
                    && image.getAnchors() != null && !image.getAnchors().isEmpty()) return p;
        }
        return null;
    }

    private static void idle() {
        // Advances the looper 50 ms, running messages due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The deadline is wall-clock, 60 s. Each round advances the looper 50 ms, checks the
     * condition, then sleeps 50 ms of real time so background threads can progress. A timeout
     * throws an AssertionError naming what was awaited.
     */
    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
