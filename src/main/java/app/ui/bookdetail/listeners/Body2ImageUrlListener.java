/*
 * Callback for a resolved image host URL. It loads the second body image into bookThree, clears
 * that view's background and stores the URL in slot 2 of coverUrls.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.libimage.PEPImageManager;

public class Body2ImageUrlListener implements HostsConfig.OnHostUrlListener {

    private final BookDetailActivity activity;

    public Body2ImageUrlListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrl(String url) {
        PEPImageManager.getInstance().load(activity, activity.bookThree, url);
        activity.bookThree.setBackground(null);
        activity.coverUrls[2] = url;
    }
}
