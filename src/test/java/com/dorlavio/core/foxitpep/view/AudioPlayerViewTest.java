/*
 * Builds a real WAV file, registers its length with Robolectric's ShadowMediaPlayer, and drives
 * AudioPlayerView through a PEPAudioManager that plays it. The test covers play, pause, seeking by
 * drag, playing to the end, replay and close. The manager's listener passes play state and percent
 * progress back to the view. Because of that, the seek bar and flags follow the shadow player as
 * the main looper's clock moves on.
 */
package com.dorlavio.core.foxitpep.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.libav.PEPAudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerViewTest {

    /** A real 8 kHz 8-bit mono WAV file of the given length; its duration as the header gives it. */
    static File wav(int millis) throws IOException {
        // At one byte per sample and 8000 samples a second, 4000 ms gives 32,000 data bytes.
        int data = 8000 * millis / 1000;
        // The standard WAV header takes 44 bytes before the samples.
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: the RIFF size (36 + data), a 16-byte fmt chunk, PCM format 1,
        // one channel, 8000 Hz, a byte rate of 8000, a block align of 1, 8 bits per sample, and
        // then the data size.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(data);
        // A 440 Hz sine centred on 128, the 8-bit unsigned midpoint, with amplitude 100, keeps
        // every byte within 28..228.
        for (int i = 0; i < data; i++) b.put((byte) (128 + 100 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        File file = File.createTempFile("clip", ".wav");
        Files.write(file.toPath(), b.array());
        ByteBuffer head = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // the shadowed MediaPlayer has no decoder: it is told the file's length from its header
        int duration = (int) (head.getInt(40) * 1000L / head.getInt(28));
        // The MediaInfo holds the duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    @Test
    public void barPlaysPausesSeeksAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioPlayerView view = new AudioPlayerView(activity);
        PEPAudioManager manager = new PEPAudioManager(wav(4000).getAbsolutePath());
        manager.setOnAudioListener(new PEPAudioManager.OnAudioListener() {
            @Override
            public void onPlayStateChanged(boolean playing) {
                view.setPlayState(playing);
            }

            @Override
            public void onProgress(long position, long duration) {
                // Converts the position to a percentage: 1000 of 4000 ms gives 25.
                view.setProgress(100, (int) (position * 100 / duration));
            }
        });
        view.setAudioManager(manager);
        List<Integer> seconds = new ArrayList<>();
        // The listener receives the seek target in whole seconds.
        view.setOnSeekToListener(seconds::add);
        boolean[] closed = {false};
        view.setOnClickCloseListener(() -> closed[0] = true);
        ShadowMediaPlayer player = shadowOf(manager.player);
        assertEquals(4000, manager.getDuration());

        view.playIb.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(view.playState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1000 ms of looper time, the progress is 1000 * 100 / 4000 = 25.
        assertEquals(25, view.playerSb.getProgress());

        view.playIb.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertFalse(view.playState);

        // the user drags the thumb to 75%: playback pauses, the time previews, letting go seeks
        AudioPlayerView.MySeekBarChangeListener drag = view.new MySeekBarChangeListener();
        drag.onStartTrackingTouch(view.playerSb);
        drag.onProgressChanged(view.playerSb, 75, true);
        // 75% of 4000 ms is 3000 ms, so the preview shows 00:03 of 00:04 before any seek happens.
        assertEquals("00:03/00:04", view.durationTv.getText().toString());
        drag.onStopTrackingTouch(view.playerSb);
        shadowOf(Looper.getMainLooper()).idle();
        // Letting go seeks the player to 3000 ms and resumes playback.
        assertEquals(3000, manager.player.getCurrentPosition());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(List.of(3), seconds);
        // a touch that does not move the thumb seeks nowhere
        drag.onStartTrackingTouch(view.playerSb);
        drag.onStopTrackingTouch(view.playerSb);
        // With no progress change between the touches, no new entry is recorded.
        assertEquals(List.of(3), seconds);
        assertEquals(3000, manager.player.getCurrentPosition());

        // playing to the end marks it done: the next play starts again from 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(view.isDone);
        assertFalse(view.playState);
        view.playIb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A position under 100 ms shows that the replay started from 0 and not from the end.
        assertTrue(manager.player.getCurrentPosition() < 100);
        // paused midway through the replay, play goes on from there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The first click pauses and the second plays again; the position keeps the roughly 1000
        // ms already played.
        view.playIb.performClick();
        view.playIb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.player.getCurrentPosition() >= 1000);

        view.findViewById(R.id.cancel_ib).performClick();
        // The END state means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // Closing also clears the view's soft reference to the manager.
        assertNull(view.pepAudioManagerSoftReference.get());
        assertEquals(View.GONE, view.rootAudio.getVisibility());
        assertTrue(closed[0]);
        view.playIb.performClick(); // released: a tap does nothing
        drag.onProgressChanged(view.playerSb, 50, true); // and so does a drag
        drag.onStopTrackingTouch(view.playerSb);
        assertEquals(List.of(3), seconds);
    }
}
