/*
 * Opens the FM audio book and the book grid through the SDK under Robolectric, clicking through
 * the dialogs a user would see. run first prepares the device: FileDownloader's service in this
 * process, a bindable PlayService, and a media player that reports every track as 60000 ms long.
 * openFmBook answers through a listener, and the activity it started is rebuilt from the recorded
 * intent. Its prompt, the optional Wi-Fi alert and the download progress dialog are found, in that
 * order, as Robolectric's latest dialog. The private idle and waitFor advance the main looper's
 * clock between checks, which the dialogs and player need to move on.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.minobex.ns.ui.SimpleNoActionBarFMActivity;
import com.minobex.ns.ui.study.BookFragment;
import com.minobex.ns.ui.study.core.widget.dialog.DownLoadProgressDialog;
import com.minobex.ns.ui.study.ui.fm.FmFragment;
import com.minobex.ns.ui.study.ui.fm.model.ResLrcAudio;
import com.minobex.ns.ui.study.ui.fm.service.AudioPlayer;
import com.minobex.ns.ui.study.ui.fm.service.PlayService;
import com.minobex.ns.widget.dialog.NormalDialog;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.manager.NewStandantSdkForThirdManager;
import com.minobex.sdkns.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StubServer;

/**
 * The FM audio book and the book grid, as a host opens them after the point-reading start:
 * openFmBook on the stand-in's FM book (the pack downloads, the first track plays, the list shows,
 * the locked track asks to pay), then BookFragment embedded in a host screen.
 */
final class FmExample {
    private FmExample() {
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        // Robolectric plays the device: FileDownloader's service in this process (as a host's
        // filedownloader.properties with process.non-separate=true has it), a bindable PlayService,
        // and a media player that takes each track as 60 s long
        Field shared = FileDownloadProperties.class.getDeclaredField("processNonSeparate");
        shared.setAccessible(true);
        shared.setBoolean(FileDownloadProperties.getImpl(), true);
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 0);
        }
        // The binder from a set-up PlayService is registered for that component, so the SDK's
        // bindService reaches it.
        shadowOf(host.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(host.getApplication(), PlayService.class), Robolectric.setupService(PlayService.class).onBind(null));
        // Every data source gets the same info: 60000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));

        AtomicReference<String> opened = new AtomicReference<>();
        NewStandantSdkForThirdManager.getInstance().openFmBook(host, "fm1", new InitAndOpenBookListener() {
            public void onSuccess(String msg, String userId) { opened.set("opened"); }
            public void onFailure(String code, String msg) { opened.set("failed: " + code + " " + msg); }
        });
        // This waitFor gives up silently after 30 seconds, so a missing answer prints as null
        // rather than failing.
        waitFor(() -> opened.get() != null);
        System.out.println("[host] openFmBook fm1 " + opened.get());
        Intent intent = shadowOf(host).getNextStartedActivity();
        SimpleNoActionBarFMActivity fmScreen = Robolectric.buildActivity(SimpleNoActionBarFMActivity.class, intent).setup().get();
        FmFragment fm = (FmFragment) fmScreen.getCurrentFragment();

        // The NormalDialog prompt comes first, and its right button accepts it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        System.out.println("[host] FM prompt: " + ((TextView) prompt.findViewById(R.id.normal_content)).getText() + " -> ok");
        prompt.findViewById(R.id.normal_btn_right).performClick();
        // The Wi-Fi alert may or may not appear, so it is clicked only when it is showing.
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        if (wifi != null && wifi.isShowing()) wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownLoadProgressDialog);
        // Kept so its last status text and progress can be read after playback starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> AudioPlayer.get().isPlaying());
        System.out.println("[host] FM pack, last progress shown: " + ((TextView) progress.findViewById(R.id.tv_status)).getText()
                + " " + ((ProgressBar) progress.findViewById(R.id.task_pb)).getProgress() + "%");
        System.out.println("[host] FM playing " + AudioPlayer.get().getPlayMusic().getTitle() + " ("
                + AudioPlayer.get().getPlayMusic().getPath() + ")");

        // The play-list button opens a dialog whose ListView holds ResLrcAudio items.
        fm.getView().findViewById(R.id.iv_play_list).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_play_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.append(((ResLrcAudio) list.getAdapter().getItem(i)).getTitle()).append("; ");
        System.out.println("[host] FM play list: " + titles);
        // Dismissed so the next-track taps below report their own latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // Two next taps, each followed by idle() so the track change and any dialog it opens can
        // settle; the printed dialog class shows what a locked track brings up.
        for (int i = 0; i < 2; i++) {
            fm.getView().findViewById(R.id.iv_next).performClick();
            idle();
            System.out.println("[host] FM next -> " + AudioPlayer.get().getPlayMusic().getTitle()
                    + (AudioPlayer.get().isPlaying() ? " playing" : "") + ", latest dialog "
                    + ShadowDialog.getLatestDialog().getClass().getSimpleName());
        }
        fmScreen.finish();

        // The fragment sits in a plain FragmentActivity's content view, and commitNow attaches it
        // at once so its adapter exists when read.
        FragmentActivity gridHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookFragment grid = new BookFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_CATALOG", "小学");
        grid.setArguments(args);
        gridHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        idle();
        StringBuilder books = new StringBuilder();
        for (int i = 0; i < grid.adapter.getItemCount(); i++) {
            books.append(grid.adapter.getItem(i).getBookId()).append(grid.hasRes(grid.adapter.getItem(i).getBookId()) ? " (owned)" : "").append("; ");
        }
        System.out.println("[host] book grid 小学: " + books);
        // Taps the first grid entry directly; the dialog it opens is then read as the latest one.
        grid.onItemClick(null, 0, 0);
        System.out.println("[host] book grid tap on " + grid.adapter.getItem(0).getBookId() + " -> "
                + ShadowDialog.getLatestDialog().getClass().getSimpleName());
    }

    /**
     * Ten rounds, each advancing the looper's clock by 30 ms and sleeping 30 ms, so delayed looper
     * tasks up to 300 ms and background threads both get to run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
    }

    /**
     * Runs idle() in rounds until the condition holds or 30 seconds pass; on timeout it returns
     * without throwing.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle();
    }
}
