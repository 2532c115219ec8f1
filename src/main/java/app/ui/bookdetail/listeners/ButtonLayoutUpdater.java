/*
 * Resizes the detail screen's two action buttons: the download button to 50 by 30 dp and the
 * more-chapter button to a 30 dp square, each converted to pixels for the current screen. The
 * casts require both buttons to have RelativeLayout.LayoutParams, or a ClassCastException is
 * thrown.
 */
package app.ui.bookdetail.listeners;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.view.ScreenUtils;

public class ButtonLayoutUpdater implements Runnable {

    private final BookDetailActivity activity;

    public ButtonLayoutUpdater(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) activity.downloadButton.getLayoutParams();
        buttonParams.height = ScreenUtils.dip2px(activity.getApplicationContext(), 30);
        buttonParams.width = ScreenUtils.dip2px(activity.getApplicationContext(), 50);
        // The edited params are set back on the view so the new size is applied in the next layout
        // pass.
        activity.downloadButton.setLayoutParams(buttonParams);

        RelativeLayout.LayoutParams moreChapterParams = (RelativeLayout.LayoutParams) activity.moreChapterButton.getLayoutParams();
        moreChapterParams.height = ScreenUtils.dip2px(activity.getApplicationContext(), 30);
        moreChapterParams.width = ScreenUtils.dip2px(activity.getApplicationContext(), 30);
        activity.moreChapterButton.setLayoutParams(moreChapterParams);
        // FIT_XY stretches the image over the whole 30 dp square whatever its aspect ratio.
        activity.moreChapterButton.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
