/*
 * Confirmation dialog for leaving a screen during a whole-book download. Cancel only closes the
 * dialog; confirm pauses every FileDownloader task, finishes the hosting Activity and then
 * dismisses.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.sdkns.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

public class WholeBookDownloadOutDialog<T> extends BaseDialog<PayTIpDialog<T>> {

    TextView tvBookTitle;
    TextView tvOk;
    TextView tvCancel;
    LinearLayout llRoot;
    private Context context;

    private StudyTypeEnum studyTypeEnum;

    /**
     * context must be an Activity, because the confirm handler casts it to one in order to finish
     * it.
     */
    public WholeBookDownloadOutDialog(Context context, StudyTypeEnum mStudyTypeEnum) {
        super(context);
        this.studyTypeEnum = mStudyTypeEnum;
        this.context = context;
        // Touches outside do not close the dialog, so the user has to choose one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        widthScale(DialogUtils.dialog_width_scale);
        View inflate = View.inflate(mContext, R.layout.dialog_wholebook_download_out, null);
        tvBookTitle = (TextView) inflate.findViewById(R.id.tv_title);
        tvOk = (TextView) inflate.findViewById(R.id.btn_ok);
        tvCancel = (TextView) inflate.findViewById(R.id.btn_cancel);
        llRoot = (LinearLayout) inflate.findViewById(R.id.root);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses all FileDownloader tasks, not only those of this book or study type.
                FileDownloader.getImpl().pauseAll();
                ((Activity) context).finish();
                WholeBookDownloadOutDialog.this.dismiss();
            }
        });
    }
}
