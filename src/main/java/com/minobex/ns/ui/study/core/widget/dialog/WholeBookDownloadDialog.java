/*
 * Shows a one-button notice that names the book being downloaded whole. The cancel button of the
 * shared download layout is hidden, leaving only OK, which just closes the dialog.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.sdkns.R;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

/**
 * Tells that the whole book is downloading and the module opens once it is done.
 */
public class WholeBookDownloadDialog extends BaseDialog<WholeBookDownloadDialog> {
    private final BookInfo bookInfo;
    private TextView tvTitle;
    private TextView tvOk;

    public WholeBookDownloadDialog(Context context, BookInfo bookInfo, StudyTypeEnum studyTypeEnum) {
        super(context);
        this.bookInfo = bookInfo;
    }

    @Override
    public View onCreateView() {
        widthScale(DialogUtils.dialog_width_scale);
        View inflate = View.inflate(mContext, R.layout.dialog_download, null);
        tvTitle = inflate.findViewById(R.id.tv_title);
        tvOk = inflate.findViewById(R.id.btn_ok);
        inflate.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // bookInfo must not be null when the dialog is shown, because its name is read here
        // without a check and formatted into the string resource.
        tvTitle.setText(mContext.getString(R.string.tips_wholebook_downloading, bookInfo.getBookName()));
        tvOk.setText(R.string.tip_ok);
        tvOk.setOnClickListener(v -> dismiss());
    }
}
