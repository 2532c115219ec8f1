/*
 * Checks SDKBaseActivity through a subclass written the way a host app would write one. The view
 * added in initView ends up as the only child of rootLayout. When isSwipeEnabled is true, a swipe
 * that starts at the left edge finishes the screen, while one that starts further in does not. The
 * swipe helper sends a down, two moves and an up at a fixed y to the decor view.
 */
package com.dorlavio.core.foxitpep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.activity.base.SDKBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKBaseActivityTest {

    /** A host screen on the base screen, as a host app writes one. */
    public static class HostScreen extends SDKBaseActivity {
        /**
         * Static so that a test can set it before Robolectric creates the screen. Every test sets
         * it first, because the value carries over between tests.
         */
        static boolean swipe = true;
        TextView text;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is already in place when the base
            // screen's own onCreate runs.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public boolean isSwipeEnabled() {
            return swipe;
        }

        @Override
        public void initView() {
            text = new TextView(this);
            text.setText("host content");
            // Routes the text view through the base's addContentView, which the test confirms by
            // finding it as rootLayout's single child.
            addContentView(text);
        }

        @Override
        public void initData() {
        }
    }

    /**
     * Events are 10 ms apart at y = 300, with one move at the midpoint; for example, a swipe from
     * 2 to 864 on a 1080-wide decor passes through 433.
     */
    private static void swipe(View target, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 300, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void hostScreenShowsItsContentAndAnEdgeSwipeClosesIt() {
        HostScreen.swipe = true;
        // visible() attaches the window, so the decor view has a real width for the swipe below.
        HostScreen screen = Robolectric.buildActivity(HostScreen.class).setup().visible().get();
        assertEquals(1, screen.rootLayout.getChildCount());
        assertSame(screen.text, screen.rootLayout.getChildAt(0));
        assertTrue(screen.text.isShown());

        View decor = screen.getWindow().getDecorView();
        // Starting at x = 100 is too far from the edge, so this swipe must not close the screen.
        swipe(decor, 100, 400); // not from the edge
        assertFalse(screen.isFinishing());
        // Starting at x = 2 and running to 80% of the width counts as an edge swipe.
        swipe(decor, 2, decor.getWidth() * 0.8f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void swipeOffKeepsTheScreen() {
        HostScreen.swipe = false;
        HostScreen screen = Robolectric.buildActivity(HostScreen.class).setup().visible().get();
        View decor = screen.getWindow().getDecorView();
        // The same edge swipe as in the first test; with swipe off the screen stays open.
        swipe(decor, 2, decor.getWidth() * 0.8f);
        assertFalse(screen.isFinishing());
    }
}
