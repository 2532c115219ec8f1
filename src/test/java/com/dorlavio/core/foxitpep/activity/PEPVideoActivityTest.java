/*
 * Starts PEPVideoActivity through its static launch from a throwaway host Activity. It checks that
 * the activity's videoFragment shows a dialog whose VideoView is started on the given path, and
 * that the back key or the close button ends the screen.
 */
package com.dorlavio.core.foxitpep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.dorlavio.core.foxitpep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PEPVideoActivityTest {

    /**
     * Captures the intent that launch records on the host and builds the video screen from it. It
     * then idles the main looper so the dialog fragment's commit and the video start run before
     * any assertion.
     */
    private PEPVideoActivity launch(String path) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PEPVideoActivity.launch(host, 1, path);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<PEPVideoActivity> controller = Robolectric.buildActivity(PEPVideoActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void launchPlaysTheVideoInTheDialogAndBackClosesTheScreen() {
        PEPVideoActivity activity = launch("/sdcard/pep/video/lesson1.mp4");
        assertTrue(activity.videoFragment.getDialog().isShowing());
        VideoView video = activity.videoFragment.videoView;
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("/sdcard/pep/video/lesson1.mp4", shadow.getVideoPath());
        // START is the state ShadowVideoView records once start() has been called on the view.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The back key is sent as an ACTION_UP event straight to the dialog; it returns true when
        // handled, and handling it finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.videoFragment.getDialog().dispatchKeyEvent(back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonDismissesTheDialogAndFinishes() {
        PEPVideoActivity activity = launch("/sdcard/pep/video/lesson2.mp4");
        activity.videoFragment.getView().findViewById(R.id.pep_video_close).performClick();
        // Idles the main looper so the dismiss transaction runs before isAdded is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.videoFragment.isAdded());
        assertTrue(activity.isFinishing());
    }
}
