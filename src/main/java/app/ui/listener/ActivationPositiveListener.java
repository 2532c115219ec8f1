/*
 * Handles the activation dialog's confirm button. A blank code gets a prompt. Otherwise the code
 * and the book id go to PepApp.activeBook, and either outcome closes the dialog held in
 * adapter.activationDialog.
 */
package app.ui.listener;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.adapter.BookCenterAdapter;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.foxitpep.view.ActivationDialog;

public class ActivationPositiveListener implements ActivationDialog.PositiveButtonClickListener {
    public final BookCenterAdapter adapter;
    public final TextBookModel.DataBean.ListBean bean;

    public ActivationPositiveListener(BookCenterAdapter adapter, TextBookModel.DataBean.ListBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void message(String msg) {
        // Both null and "" count as missing. "".equals(null) returns false, so a null code still
        // reaches the msg != null test and is rejected there.
        boolean isLegalInput = !"".equals(msg) && msg != null;
        if (!isLegalInput) {
            ToastPEP.show("请输入激活码");
        } else {
            PepApp.activeBook(msg, bean.id, new PepApp.OnActiveBookBackListener() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The dialog closes on failure as well, so to retry the user has to tap the
                    // book again and get a new dialog.
                    ToastPEP.show(errorMessage);
                    adapter.activationDialog.dismiss();
                }

                @Override
                public void onSucess() {
                    // Setting show to 1 makes BookItemClickListener offer the download action for
                    // this row once the list is redrawn.
                    bean.detail.show = 1;
                    adapter.notifyDataSetChanged();
                    adapter.activationDialog.dismiss();
                }
            });
        }
    }
}
