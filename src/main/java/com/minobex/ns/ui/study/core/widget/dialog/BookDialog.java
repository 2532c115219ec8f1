/*
 * A dialog showing the book's display name with two buttons. Cancel just closes it. Confirm
 * broadcasts the SDK "no pay" intent with the book id and an empty goods id, then closes.
 * setUiBeforShow relies on onCreateView having inflated root first.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.ui.UIHelper;
import com.minobex.sdkns.R;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

/**
 * A book of the grid the user does not own: its name and the offer to buy it. Buying is the
 * host's: the SDK's "no pay" broadcast names the book, as the other screens send it.
 */
public class BookDialog extends BaseDialog<BookDialog> {
    private final FragmentActivity activity;
    private final RespBook book;
    private View root;

    public BookDialog(Context context, FragmentActivity activity, RespBook book) {
        super(context);
        this.activity = activity;
        this.book = book;
    }

    @Override
    public View onCreateView() {
        // The width follows the shared DialogUtils scale, the same one DownLoadDialog uses.
        widthScale(DialogUtils.dialog_width_scale);
        root = View.inflate(mContext, R.layout.dialog_book, null);
        return root;
    }

    @Override
    public void setUiBeforShow() {
        ((TextView) root.findViewById(R.id.tv_title)).setText(book.getShowName());
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            Intent intent = new Intent(UIHelper.INTENT_ACTION_SDK_NOPAY);
            // goodId is sent empty, so only the book id identifies the book.
            intent.putExtra("goodId", "");
            intent.putExtra("bookId", book.getBookId());
            // The broadcast goes through the activity passed in, not through the dialog's context.
            UIHelper.sendBroadcast(activity, intent);
            dismiss();
        });
    }
}
