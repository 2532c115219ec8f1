/*
 * Touch listener that stops the parent from intercepting touches while a press or drag is under
 * way on the view, and allows interception again on release, so the gesture stays with the touched
 * view.
 */
package app.ui.bookdetail.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;

public class ParentTouchInterceptListener implements View.OnTouchListener {

    public ParentTouchInterceptListener(BookDetailActivity activity) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            //通知父布局不要拦截子布局的触摸事件
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            //允许父布局重新拦截触摸事件
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after this listener.
        return false;
    }
}
