package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.view.BookTitlePhoneView;

/**
 * Only the back code closes the screen. Every other code is ignored.
 */
public class TopViewClickListener implements BookTitlePhoneView.OnTopViewClickListener {

    private final BookDetailActivity activity;

    public TopViewClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int type) {
        if (type == BookTitlePhoneView.VIEW_TYPE_BACK) {
            activity.finish();
        }
    }
}
