/*
 * Callback for a resolved image host URL. It loads the first body image into bookTwo, clears that
 * view's background and stores the URL in slot 1 of coverUrls; slot 0 holds the head cover.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.libimage.PEPImageManager;

public class Body1ImageUrlListener implements HostsConfig.OnHostUrlListener {

    private final BookDetailActivity activity;

    public Body1ImageUrlListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrl(String url) {
        PEPImageManager.getInstance().load(activity, activity.bookTwo, url);
        activity.bookTwo.setBackground(null);
        activity.coverUrls[1] = url;
    }
}
