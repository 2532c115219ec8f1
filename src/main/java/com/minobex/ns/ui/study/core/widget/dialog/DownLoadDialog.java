/*
 * Confirms a module download. The title names the module and cancel closes the dialog. Confirm
 * closes this dialog and opens the DialogUtils progress dialog for the same module and study type.
 * When that progress dialog calls back, a touch-refresh broadcast goes out.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.ui.UIHelper;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.sdkns.R;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

/**
 * Asks to download a module that is not (or no longer) on the device; yes opens the progress
 * dialog, and once the module is unpacked the pages load again.
 */
public class DownLoadDialog extends BaseDialog<DownLoadDialog> {
    private final BookInfo bookInfo;
    private final StudyTypeEnum studyTypeEnum;
    private TextView tvTitle;
    private TextView tvOk;
    private TextView tvCancel;

    public DownLoadDialog(Context context, BookInfo bookInfo, StudyTypeEnum studyTypeEnum) {
        super(context);
        this.bookInfo = bookInfo;
        this.studyTypeEnum = studyTypeEnum;
    }

    @Override
    public View onCreateView() {
        widthScale(DialogUtils.dialog_width_scale);
        View inflate = View.inflate(mContext, R.layout.dialog_download, null);
        tvTitle = inflate.findViewById(R.id.tv_title);
        tvOk = inflate.findViewById(R.id.btn_ok);
        tvCancel = inflate.findViewById(R.id.btn_cancel);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // The module name fills the placeholder of the tips_module_download string.
        tvTitle.setText(mContext.getString(R.string.tips_module_download, bookInfo.getModuleName()));
        tvCancel.setOnClickListener(v -> dismiss());
        tvOk.setOnClickListener(v -> {
            // This dialog is dismissed before the progress dialog opens, so only one of them is on
            // screen at a time.
            dismiss();
            // The callback ignores the dialog it receives and sends the broadcast through this
            // dialog's context.
            DialogUtils.showDownLoadProgress(mContext, bookInfo, studyTypeEnum, dialog ->
                    UIHelper.sendBroadcast(mContext, new Intent(UIHelper.INTENT_ACTION_TOUCH_REFRESH)));
        });
    }
}
