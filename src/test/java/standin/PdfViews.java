/*
 * Sends synthetic touch gestures to a view and runs queued main-looper work, so the view's
 * reactions have happened before a test checks them.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Test helper: touches on a view, and running the main looper. */
public final class PdfViews {
    private PdfViews() {
    }

    public static void swipe(View view, float x1, float y1, float x2, float y2) {
        // Every event of one gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x1, y1);
        // Eight evenly spaced moves, the last on the end point: x from 0 to 80 gives 10, 20 and so
        // on up to 80.
        for (int i = 1; i <= 8; i++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        }
        touch(view, down, MotionEvent.ACTION_UP, x2, y2);
        // idle runs only what is due now and does not move the clock.
        idle();
    }

    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        // a single tap is confirmed once the double-tap time has passed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // metaState is 0, and the event is recycled right after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
