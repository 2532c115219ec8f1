/*
 * Receives the resolved head cover URL. It loads the image into both bookOne and bookShow, clears
 * each view's background, and stores the URL in coverUrls slot 0, ahead of the three body slots.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.config.HostsConfig;
import com.dorlavio.core.libimage.PEPImageManager;

public class HeadImageUrlListener implements HostsConfig.OnHostUrlListener {

    private final BookDetailActivity activity;

    public HeadImageUrlListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrl(String url) {
        PEPImageManager.getInstance().load(activity, activity.bookOne, url);
        activity.bookOne.setBackground(null);
        PEPImageManager.getInstance().load(activity, activity.bookShow, url);
        activity.bookShow.setBackground(null);
        activity.coverUrls[0] = url;
    }
}
