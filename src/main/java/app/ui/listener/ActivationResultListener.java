/*
 * Reports the result of an activation that was started from an ActivationBookEvent. It shows a
 * toast and posts an ActivationBookStateEvent on the default EventBus. On success it finds each
 * row whose id equals the event's bookId, sets its show flag to 1 and refreshes the adapter.
 */
package app.ui.listener;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.model.ActivationBookEvent;
import com.dorlavio.core.foxitpep.model.ActivationBookStateEvent;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.foxitpep.util.ToastPEP;

import org.greenrobot.eventbus.EventBus;

public class ActivationResultListener implements PepApp.OnActiveBookBackListener {
    public final BookCenterAdapter adapter;
    public final ActivationBookEvent event;

    public ActivationResultListener(BookCenterAdapter adapter, ActivationBookEvent event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onError(int code, String msg) {
        // Both branches do the same thing. For any error code, -1 or not, the message is shown and
        // posted as a failed state.
        if (code == -1) {
            ToastPEP.show(msg);
            EventBus.getDefault().post(new ActivationBookStateEvent(false, msg));
        } else {
            ToastPEP.show(msg);
            EventBus.getDefault().post(new ActivationBookStateEvent(false, msg));
        }
    }

    @Override
    public void onSucess() {
        // With a null or empty bookList, nothing changes and no success event is posted.
        if (adapter.bookList == null || adapter.bookList.size() <= 0) {
            return;
        }
        for (int i = 0; i < adapter.bookList.size(); i++) {
            TextBookModel.DataBean.ListBean listBean = adapter.bookList.get(i);
            // The loop does not stop at the first match. Every row with that id is updated and
            // posts its own success event and refresh. If no row matches, nothing is posted at
            // all.
            if (listBean.id.equals(event.bookId)) {
                listBean.detail.show = 1;
                EventBus.getDefault().post(new ActivationBookStateEvent(true, "激活成功"));
                adapter.notifyDataSetChanged();
            }
        }
    }
}
