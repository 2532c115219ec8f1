package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.view.BookTitlePhoneView;

/**
 * Only id 100 closes the screen. Every other id is ignored.
 */
public class TopViewClickListener implements BookTitlePhoneView.OnTopViewClickListener {

    private final BookDetailActivity activity;

    public TopViewClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int id) {
        if (id == 100) {
            activity.finish();
        }
    }
}
