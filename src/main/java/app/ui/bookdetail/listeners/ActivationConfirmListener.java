/*
 * Handles the confirm button of the activation dialog. A non-empty code is sent with the
 * activity's bookId to PepApp.activeBook. On error the callback shows the error text in a toast;
 * on success it refreshes the download views. The dialog is dismissed in both cases. An empty or
 * null code only shows a prompt toast and leaves the dialog open.
 */
package app.ui.bookdetail.listeners;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.activity.BookDetailActivity;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.foxitpep.view.ActivationDialog;

public class ActivationConfirmListener implements ActivationDialog.PositiveButtonClickListener {

    private final BookDetailActivity activity;

    public ActivationConfirmListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void message(String content) {
        // "".equals(null) is false, so a null code passes the first test, fails the null check and
        // goes to the else branch.
        if (!"".equals(content) && content != null) {
            PepApp.activeBook(content, activity.bookId, new PepApp.OnActiveBookBackListener() {
                @Override
                public void onError(int error, String errorStr) {
                    ToastPEP.show(errorStr);
                    activity.activationDialog.dismiss();
                }

                @Override
                public void onSucess() {
                    BookDetailActivity.refreshDownloadViews(activity);
                    activity.activationDialog.dismiss();
                }
            });
        } else {
            ToastPEP.show("请输入激活码");
        }
    }
}
