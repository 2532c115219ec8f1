/*
 * Callback for a resolved image host URL. It loads the third body image into bookFore, clears that
 * view's background and stores the URL in slot 3 of coverUrls, the last of the four slots.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.libimage.PEPImageManager;

public class Body3ImageUrlListener implements HostsConfig.OnHostUrlListener {

    private final BookDetailActivity activity;

    public Body3ImageUrlListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrl(String url) {
        PEPImageManager.getInstance().load(activity, activity.bookFore, url);
        activity.bookFore.setBackground(null);
        activity.coverUrls[3] = url;
    }
}
