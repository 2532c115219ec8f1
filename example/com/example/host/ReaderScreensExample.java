/*
 * Runs the reader's screen parts one after another on a signed-in SDK: the title and bottom bars
 * in both forms, an audio bar on a generated WAV, an HTML player reading files from disk, subject
 * tools downloaded and opened, the video dialog, and a host screen built on SDKBaseActivity. Each
 * part builds its views or activity under Robolectric, drives them by clicks or by calling their
 * listeners directly, and pumps the main looper to run what they post. Files are written under
 * PepApp.getRootPath(), the root the players are given paths from. The helpers tap, text and
 * waitFor are shared by all parts.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.activity.BookHtmlPlayerActivity;
import com.dorlavio.core.foxitpep.activity.HanziPlayer;
import com.dorlavio.core.foxitpep.activity.PEPVideoActivity;
import com.dorlavio.core.foxitpep.activity.STWebGGBActivity;
import com.dorlavio.core.foxitpep.activity.base.SDKBaseActivity;
import com.dorlavio.core.foxitpep.manager.SubjectToolsManager;
import com.dorlavio.core.foxitpep.util.SubjectUpdateTools;
import com.dorlavio.core.foxitpep.view.AudioPlayerView;
import com.dorlavio.core.foxitpep.view.BookBottomPhoneView;
import com.dorlavio.core.foxitpep.view.BookBottomView;
import com.dorlavio.core.foxitpep.view.BookTitlePhoneView;
import com.dorlavio.core.foxitpep.view.BookTitleView;
import com.dorlavio.core.libav.PEPAudioManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StubServer;

/**
 * The reader's bars and players, as a host (the reader app) uses them once the SDK is
 * signed in (TextbookExample runs first): each bar's buttons, the audio bar on a real WAV file,
 * the HTML player, the subject tools fetched from the stand-in and opened, the video dialog and
 * a host screen on the swipe-back base screen.
 */
class ReaderScreensExample {

    /** The host's own screen on the SDK's swipe-back base screen. */
    public static class NotesScreen extends SDKBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, which is where the base screen
            // builds its views.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void initView() {
            TextView text = new TextView(this);
            text.setText("my notes");
            // The text is added through the base screen's addContentView, and run reads it back as
            // child 0 of rootLayout.
            addContentView(text);
        }

        @Override
        public void initData() {
        }
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        bars(host);
        audio(host);
        htmlPlayer(host);
        subjectTools(host);
        video(host);
        // visible() attaches the window after setup, so the screen's views are attached when
        // rootLayout is read.
        NotesScreen notes = Robolectric.buildActivity(NotesScreen.class).setup().visible().get();
        System.out.println("[host] swipe-back screen shows: " + ((TextView) notes.rootLayout.getChildAt(0)).getText());
    }

    static void tap(android.view.View bar, int id) {
        // SystemClock.sleep advances the clock 600 ms before each click, so no two clicks on the
        // bars happen close together in time.
        SystemClock.sleep(600);
        bar.findViewById(id).performClick();
    }

    static void bars(HostActivity host) {
        BookTitleView title = new BookTitleView(host);
        // Mark is tapped, then refresh; only the latest toast, the one after refresh, is printed.
        tap(title, R.id.title_mark);
        tap(title, R.id.title_refresh);
        System.out.println("[host] title bar: mark saved, refresh says " + ShadowToast.getTextOfLatestToast());
        BookTitlePhoneView phoneTitle = new BookTitlePhoneView(host);
        phoneTitle.setTitle("数学七年级上册");
        phoneTitle.setOnTopViewClickListener(type -> System.out.println("[host] phone title bar: code " + type));
        // The back, refresh and more buttons are tapped in this order, each reporting its code to
        // the printing listener.
        for (int id : new int[]{R.id.title_back, R.id.title_refresh, R.id.title_more}) tap(phoneTitle, id);
        BookBottomView bottom = new BookBottomView(host);
        bottom.setOnBottomViewClickListener(() -> System.out.println("[host] bottom bar: text tool"));
        tap(bottom, R.id.bottom_text);
        BookBottomPhoneView phone = new BookBottomPhoneView(host);
        phone.setOnBottomViewClickListener(type -> System.out.println("[host] phone bottom bar: code " + type));
        for (int id : new int[]{R.id.bottom_list, R.id.bottom_text, R.id.bottom_mark, R.id.bottom_res}) tap(phone, id);
    }

    static void audio(HostActivity host) throws Exception {
        // a real 3 s WAV; the shadowed MediaPlayer has no decoder, so it is told the length from the header
        int samples = 8000 * 3;
        // The buffer holds the 44-byte header plus one byte per sample. Little-endian order is
        // needed for WAV's header integers.
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are RIFF size 36 + data, a 16-byte fmt chunk, format 1 (PCM), 1
        // channel, 8000 Hz, byte rate 8000 (8000 × 1 channel × 1 byte), block align 1, 8 bits per
        // sample, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        // Each 8-bit unsigned sample is centred on 128 with amplitude 100, so values stay in
        // 28..228, tracing a 440 Hz sine.
        for (int i = 0; i < samples; i++) b.put((byte) (128 + 100 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        File wav = new File(PepApp.getRootPath(), "resource/audio/clip.wav");
        wav.getParentFile().mkdirs();
        Files.write(wav.toPath(), b.array());
        // samples / 8 = 3000 ms, because 24000 bytes at 8000 bytes per second play 3 s. The info
        // is keyed by this exact absolute path, so the manager must open the same path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(samples / 8, 0));

        AudioPlayerView bar = new AudioPlayerView(host);
        PEPAudioManager manager = new PEPAudioManager(wav.getAbsolutePath());
        manager.setOnAudioListener(new PEPAudioManager.OnAudioListener() {
            @Override
            public void onPlayStateChanged(boolean playing) {
                bar.setPlayState(playing);
                System.out.println("[host] audio " + (playing ? "playing" : "paused") + " at " + manager.player.getCurrentPosition() + " ms");
            }

            @Override
            public void onProgress(long position, long duration) {
                // Progress is a whole percent, e.g. position 1500 of duration 3000 gives 150000 /
                // 3000 = 50.
                bar.setProgress(100, (int) (position * 100 / duration));
            }
        });
        bar.setAudioManager(manager);
        bar.setOnSeekToListener(sec -> System.out.println("[host] audio seeked to " + sec + " s"));
        bar.setTitle(wav.getName());
        // The first click starts playback, one second of looper time lets it run, and the second
        // click pauses it.
        bar.playIb.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        bar.playIb.performClick();
        // The drag is simulated by calling the bar's own listener in the order a real drag
        // delivers: start, a user change to 50, then stop.
        AudioPlayerView.MySeekBarChangeListener drag = bar.new MySeekBarChangeListener();
        drag.onStartTrackingTouch(bar.playerSb);
        drag.onProgressChanged(bar.playerSb, 50, true);
        drag.onStopTrackingTouch(bar.playerSb);
        // Idling runs whatever the seek posted before the positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[host] audio bar shows " + bar.durationTv.getText() + ", player at " + manager.player.getCurrentPosition() + " ms of " + manager.getDuration());
        bar.findViewById(R.id.cancel_ib).performClick();
    }

    static void htmlPlayer(HostActivity host) throws Exception {
        // The page sits in pub_cloud/30/demo and the script in pub_cloud/20, so the page's src
        // '../../20/demo.js' climbs from demo to pub_cloud and lands on this script.
        File page = new File(PepApp.getRootPath(), "resource/pub_cloud/30/demo/index.html");
        File script = new File(PepApp.getRootPath(), "resource/pub_cloud/20/demo.js");
        page.getParentFile().mkdirs();
        script.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html><script src='../../20/demo.js'></script></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(script.toPath(), "var demo = 'from disk';".getBytes(StandardCharsets.UTF_8));
        BookHtmlPlayerActivity.invoke(host, page.getAbsolutePath());
        // invoke starts the player through the host, and Robolectric records that start; the
        // activity is built from the recorded intent.
        BookHtmlPlayerActivity player = Robolectric.buildActivity(BookHtmlPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = player.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        System.out.println("[host] html player loaded " + shadowOf(web).getLastLoadedUrl());
        // The client is asked directly for an https URL whose path ends in /pub_cloud/20/demo.js,
        // and the body it returns is printed. getData() is read at once, so the client must return
        // a response for this URL.
        System.out.println("[host] html player /20/demo.js -> " + text(client.shouldInterceptRequest(web, "https://cdn/pub_cloud/20/demo.js").getData()));
        // The printed value is the boolean the client returns for a pepdata.html URL.
        System.out.println("[host] html player refuses pepdata.html: " + client.shouldOverrideUrlLoading(web, "https://cdn/pepdata.html"));
        player.finish();
    }

    static void subjectTools(HostActivity host) throws Exception {
        SubjectUpdateTools.getHanziResTool(host, "1003", "1");
        File cards = new File(SubjectToolsManager.getHanziCardDir(), "index.html");
        // The wait needs both the index file on disk and the tool's progress dialog closed.
        waitFor(() -> cards.isFile() && !SubjectUpdateTools.dialog.isShowing(), "the hanzi cards");
        SubjectUpdateTools.getResTool(host, null, "20", java.util.Collections.singletonList("hanzi.zip"), "1");
        // The zip list names hanzi.zip, and the wait ends once hanzi.js exists under the tools'
        // script path.
        waitFor(() -> new File(SubjectToolsManager.getJsPath(), "hanzi.js").isFile(), "the hanzi scripts");
        HanziPlayer hanzi = Robolectric.buildActivity(HanziPlayer.class,
                new Intent(host, HanziPlayer.class).putExtra("url", cards.getAbsolutePath())).setup().get();
        WebView web = hanzi.webView;
        System.out.println("[host] hanzi cards downloaded, decoded, unzipped; player loaded " + shadowOf(web).getLastLoadedUrl()
                + ", ../20/hanzi.js -> " + text(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "file:///../20/hanzi.js").getData()));
        hanzi.finish();

        SubjectUpdateTools.getGGBResTool(host, "1001", "1");
        File ggbPage = new File(SubjectToolsManager.getEvaDir(), "ggb_index.html");
        waitFor(() -> ggbPage.isFile() && !SubjectUpdateTools.dialog.isShowing(), "the geometry tool");
        File show = new File(SubjectToolsManager.getEvaDir(), "ggb_index_show.html");
        // The activity is given a copy named ggb_index_show.html, and the final print checks that
        // closing the tool removed that copy. Files.copy throws if the copy is already there.
        Files.copy(ggbPage.toPath(), show.toPath());
        org.robolectric.android.controller.ActivityController<STWebGGBActivity> ggb = Robolectric.buildActivity(STWebGGBActivity.class,
                new Intent(host, STWebGGBActivity.class).putExtra("url", "file://" + show.getAbsolutePath())).setup();
        System.out.println("[host] geometry tool loaded " + shadowOf(ggb.get().webView).getLastLoadedUrl());
        ggb.get().backButton.performClick();
        // Pause, stop and destroy run after back, so the check below sees the state after the
        // activity is destroyed.
        ggb.pause().stop().destroy();
        System.out.println("[host] geometry tool closed, shown page removed: " + !show.exists());
    }

    static void video(HostActivity host) {
        // The video is launched with type 1 and a path under resource/video. This example does not
        // create the file; only the path the view was given is printed.
        PEPVideoActivity.launch(host, 1, new File(PepApp.getRootPath(), "resource/video/lesson.mp4").getAbsolutePath());
        PEPVideoActivity video = Robolectric.buildActivity(PEPVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[host] video dialog showing: " + video.videoFragment.getDialog().isShowing()
                + ", playing " + shadowOf(video.videoFragment.videoView).getVideoPath());
        // Back reaches the dialog as a single ACTION_UP key event, and the activity's finishing
        // state is read right after.
        video.videoFragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("[host] back pressed, video screen finishing: " + video.isFinishing());
    }

    static String text(InputStream in) throws Exception {
        // Reads the whole stream as UTF-8 text; the stream is not closed here.
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Adds a full main-looper idle before each check, on top of ExampleHost.waitFor's own
        // polling.
        ExampleHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        }, what);
    }
}
