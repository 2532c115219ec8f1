/*
 * Handles the two choices of the select-download dialog for the activity's book. The left choice
 * starts a whole-book download and the right a section download, both through the
 * BookDownLoadManager singleton. Any exception is only printed to the stack trace.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.fragment.SelectDownloadDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.model.GuangDongDownloadEvent;

import org.greenrobot.eventbus.EventBus;

public class SelectDownloadListener implements SelectDownloadDialogFragment.OnSelectListener {

    private final BookDetailActivity activity;

    public SelectDownloadListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftSelected() {
        try {

            // If this call throws, the GuangDong steps below are skipped and the button keeps its
            // old look.
            BookDownLoadManager.getInstance().downLoadBook(activity.bookId);

            // Only when PepApp.isGuangDong is set does the left choice also post a
            // GuangDongDownloadEvent with the book id on the default EventBus. It then clears the
            // button label and sets the cloud icon chosen by student level, the same icons
            // BookDetailLoader uses.
            if (PepApp.isGuangDong) {
                EventBus.getDefault().post(new GuangDongDownloadEvent(activity.bookId));
                activity.downloadButton.setText("");
                if (PepApp.isPrimaryStudent()) {
                    activity.downloadButton.setBackgroundResource(R.drawable.cloud_guangdong_student);
                } else {
                    activity.downloadButton.setBackgroundResource(R.drawable.cloud_guangdong);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRightSelected() {
        try {
            BookDownLoadManager.getInstance().downLoadBookSection(activity.bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
