/*
 * Robolectric test of the FM audio book fm1 opened through openFmBook. Setup starts the
 * StubServer, hands Robolectric a bound PlayService, opens the book from a plain host activity and
 * builds SimpleNoActionBarFMActivity from the intent that call started, keeping its FmFragment.
 * The test drives the fragment's dialogs and controls, then checks the outcome through
 * FmPlayer.LOG, private fields of FmFragment and LrcView read by reflection, and Robolectric's
 * dialog shadows. The main looper only moves when idle is called, so timed UI work runs only at
 * those points.
 */
package com.minobex.ns.ui.study.ui.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minobex.ns.ui.SimpleNoActionBarFMActivity;
import com.minobex.ns.ui.study.core.widget.dialog.DownLoadProgressDialog;
import com.minobex.ns.ui.study.core.widget.dialog.MPlayerListDialog;
import com.minobex.ns.ui.study.core.widget.dialog.PayTIpDialog;
import com.minobex.ns.ui.study.ui.fm.model.ResLrcAudio;
import com.minobex.ns.ui.study.ui.fm.service.AudioPlayer;
import com.minobex.ns.ui.study.ui.fm.service.PlayService;
import com.minobex.ns.ui.study.ui.fm.storage.preference.Preferences;
import com.minobex.ns.widget.dialog.NormalDialog;
import com.minobex.ns.widget.lrcview.LrcView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.PointReadingService;
import standin.StubServer;

/** The FM audio book: openFmBook on the stand-in's FM book fm1, from the pack's download to the locked track. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FmPlayer.class)
public class FmTest {
    private StubServer server;
    private FmFragment fm;

    @Before
    public void openBook() throws Exception {
        // LOG is static and shared by every player, so it is emptied first; otherwise last() could
        // return an entry from an earlier test.
        FmPlayer.LOG.clear();
        // Every data source reports a 60 000 ms duration, which is why the later seek to 59 900
        // lands 100 ms before the track ends.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        server = NStandIn.start();
        NStandIn.initData(PointReadingService.APP_SECRET);
        // the screen binds its PlayService: Robolectric connects the service it is given
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(null));
        Preferences.init(RuntimeEnvironment.getApplication());
        // Play mode 0 is stored before the screen opens, so the first iv_mode click below starts
        // from a known mode.
        Preferences.savePlayMode(0);
        // The listener stores either "ok" or the failure code joined to its message, so a failed
        // open shows its reason in the assertEquals message.
        AtomicReference<String> opened = new AtomicReference<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewStandantSdkForThirdManager.getInstance().openFmBook(host, "fm1", new InitAndOpenBookListener() {
            public void onSuccess(String msg, String userId) { opened.set("ok"); }
            public void onFailure(String code, String msg) { opened.set(code + msg); }
        });
        NStandIn.waitFor(() -> opened.get() != null, "openFmBook");
        assertEquals("ok", opened.get());
        // Robolectric does not launch started activities by itself, so the screen is built from
        // the intent openFmBook left as host's next started activity.
        SimpleNoActionBarFMActivity activity = Robolectric.buildActivity(SimpleNoActionBarFMActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        fm = (FmFragment) activity.getCurrentFragment();
    }

    @After
    public void tearDown() {
        AudioPlayer.get().stopPlayer();
        server.stop();
    }

    /**
     * A renamed field fails here with NoSuchFieldException rather than yielding a wrong value.
     */
    private Object field(String name) throws Exception {
        Field f = FmFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(fm);
    }

    private int lrcLine() throws Exception {
        Field f = LrcView.class.getDeclaredField("mCurrentLine");
        f.setAccessible(true);
        return f.getInt(field("mLrcViewFull"));
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The player's last call of that kind ("start", "seek", "speed"). */
    private String last(String kind) {
        // Scans from the newest entry backwards, so the latest call of that kind wins; with no
        // match the empty result makes the waits keep waiting.
        for (int i = FmPlayer.LOG.size() - 1; i >= 0; i--) {
            if (FmPlayer.LOG.get(i).startsWith(kind)) return FmPlayer.LOG.get(i);
        }
        return "";
    }

    /**
     * The 50 ms of looper time lets the handlers the click posted run before the next assertion.
     */
    private void click(int id) throws Exception {
        fm.getView().findViewById(id).performClick();
        idle(50);
    }

    @Test
    public void downloadsThePackThenPlaysSeeksAndStopsAtTheLockedTrack() throws Exception {
        NStandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog, "the download prompt");
        // The prompt's right button starts the download that the progress dialog below reports on.
        ShadowDialog.getLatestDialog().findViewById(R.id.normal_btn_right).performClick();
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        // The alert is optional: its positive button is pressed only if one is showing, so the
        // test passes either way.
        if (wifi != null && wifi.isShowing()) wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NStandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownLoadProgressDialog, "the progress dialog");
        DownLoadProgressDialog<?> progress = (DownLoadProgressDialog<?>) ShadowDialog.getLatestDialog();
        NStandIn.waitFor(() -> !last("start").isEmpty(), "the first track");
        // Once the first track has started, the progress dialog must already be closed, still
        // holding its last status text and a full bar at 100.
        assertFalse(progress.isShowing());
        assertEquals("正在解压", ((TextView) progress.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.task_pb)).getProgress());
        assertEquals("start track1.wav", last("start"));

        // the pack is in: resumed on mobile data and confirmed, a progress dialog over it has nothing to fetch
        ConnectivityManager cm = (ConnectivityManager) fm.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        fm.downLoadData();
        DownLoadProgressDialog<?> again = (DownLoadProgressDialog<?>) ShadowDialog.getLatestDialog();
        // Two clicks toggle btn_ok there and back; the AlertDialog raised along the way is
        // confirmed before the label is checked.
        TextView pauseResume = again.findViewById(R.id.btn_ok);
        pauseResume.performClick();
        pauseResume.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("暂停", pauseResume.getText().toString());
        again.dismiss();

        click(R.id.iv_play_list);
        MPlayerListDialog list = (MPlayerListDialog) ShadowDialog.getLatestDialog();
        ListView tracks = list.findViewById(R.id.lv_play_list);
        // One row per track, and the third row (index 2) is titled Track 3.
        assertEquals(PointReadingService.FM_TRACKS, tracks.getAdapter().getCount());
        assertEquals("Track 3", ((ResLrcAudio) tracks.getAdapter().getItem(2)).getTitle());
        list.dismiss();

        SeekBar bar = (SeekBar) field("sbProgress");
        bar.setProgress(1100);
        fm.onStopTrackingTouch(bar);
        assertEquals("seek 1100", last("seek"));
        assertEquals(1, lrcLine());
        idle(1500);
        assertEquals("the lyric follows the position", 2, lrcLine());
        ((android.view.View) field("ivSpeed")).performClick();
        // One tap on the speed control sets 1.25, seen as the latest speed entry.
        assertEquals("speed 1.25", last("speed"));
        SeekBar volume = (SeekBar) field("sbVolume");
        volume.setProgress(3);
        fm.onStopTrackingTouch(volume);
        // The volume bar's value of 3 must reach AudioManager's music stream once tracking stops.
        assertEquals(3, ((AudioManager) fm.getContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        click(R.id.iv_mode);
        // Marks the log size before the seek, so the subList below holds only entries written
        // after it.
        int starts = FmPlayer.LOG.size();
        bar.setProgress(59_900);
        fm.onStopTrackingTouch(bar);
        // From 59 900 of 60 000 ms the track ends within this 500 ms idle, so a new start of
        // track1 proves the one-track repeat.
        idle(500);
        assertEquals("single mode replays the track", "start track1.wav", last("start"));
        assertTrue(FmPlayer.LOG.subList(starts, FmPlayer.LOG.size()).contains("start track1.wav"));
        // The second iv_mode click leaves single mode, so next moves on to track2 and prev goes
        // back to track1.
        click(R.id.iv_mode);
        click(R.id.iv_next);
        assertEquals("start track2.wav", last("start"));
        click(R.id.iv_prev);
        assertEquals("start track1.wav", last("start"));
        click(R.id.iv_prev);
        // A further prev from track1 reaches the locked track: a PayTIpDialog opens and no new
        // start is logged.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayTIpDialog);
        assertEquals("start track1.wav", last("start"));
    }
}
