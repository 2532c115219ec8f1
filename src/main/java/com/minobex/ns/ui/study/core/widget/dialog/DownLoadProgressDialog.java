/*
 * Shows and drives the download of one book resource. When its UI is set up it asks DlManager for
 * a task, starts it, and updates the labels and progress bar from the task's callback. The ok
 * button toggles between pausing and restarting and uses its own label text as the state. A
 * restart first checks the network and asks for confirmation on mobile data. The id kept in
 * download ties every pause call to the most recently started task. Success dismisses the dialog
 * and notifies the optional listener. Cancel pauses, deletes the module's files and, for FM,
 * finishes the hosting Activity.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.ns.model.study.StudyTypeEnum;
import com.minobex.ns.ui.study.core.utils.download.DlManager;
import com.minobex.ns.ui.study.core.utils.download.DlSimpleCallback;
import com.minobex.ns.ui.study.core.utils.download.FormatUtils;
import com.minobex.ns.ui.study.ui.fm.model.BookInfo;
import com.minobex.ns.utils.NetworkUtils;
import com.minobex.ns.utils.ToastUtils;
import com.minobex.sdkns.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.topstcn.core.utils.SimpleToast;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TLog;
import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

public class DownLoadProgressDialog<T> extends BaseDialog<DownLoadProgressDialog<T>> {

    TextView tvBookTitle;

    TextView tvStatus;

    TextView tvModule;

    ProgressBar progressBar;

    private BookInfo mBookInfo;

    TextView tvOk;

    TextView tvCancel;

    RelativeLayout rlText;

    TextView tvChange;

    TextView tvTotal;

    private StudyTypeEnum studyTypeEnum;

    private OnDailogListener onDailogListener;

    /**
     * Id returned by BaseDownloadTask.start() for the last task started. It stays 0 if no task was
     * ever created, and it is the only handle passed to FileDownloader's pause.
     */
    private int download;

    private boolean downloadComplete;

    /**
     * Only stores the arguments, since the views do not exist until onCreateView runs. The
     * listener may be null; success checks it before calling.
     */
    public DownLoadProgressDialog(Context context, BookInfo bookInfo, StudyTypeEnum studyTypeEnum, OnDailogListener onDailogListener) {
        super(context);
        this.mBookInfo = bookInfo;
        this.studyTypeEnum = studyTypeEnum;
        this.onDailogListener = onDailogListener;
    }


    @Override
    public View onCreateView() {
        widthScale(DialogUtils.dialog_width_scale);
        // With outside touch and back both disabled, the dialog ends only through cancel or a
        // successful download.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View inflate = View.inflate(mContext, R.layout.dialog_down_load_procress, null);
        tvBookTitle = inflate.findViewById(R.id.tv_book_title);
        tvStatus = inflate.findViewById(R.id.tv_status);
        tvModule = inflate.findViewById(R.id.tv_module);
        progressBar = inflate.findViewById(R.id.task_pb);
        rlText = inflate.findViewById(R.id.rl_text);
        tvChange = inflate.findViewById(R.id.tv_change);
        tvTotal = inflate.findViewById(R.id.tv_total);
        tvOk = inflate.findViewById(R.id.btn_ok);
        tvCancel = inflate.findViewById(R.id.btn_cancel);
        return inflate;
    }

    /**
     * Relies on the views found in onCreateView. The download starts here, so the task is already
     * running when the dialog appears. If createDownLoadTask returns null there is nothing to
     * fetch: a toast is shown and download keeps its old value, yet the ok button still shows the
     * pause label.
     */
    @Override
    public void setUiBeforShow() {
        // POINT and the ANI/SCENE/TEST/ORAL group both show the module name. FM hides the module
        // line. Any other type shows the line but leaves whatever text the layout already holds.
        switch (studyTypeEnum) {
            case POINT:
                tvBookTitle.setText(mBookInfo.getBookName());
                tvModule.setVisibility(View.VISIBLE);
                tvModule.setText(mBookInfo.getModuleName());
                break;
            case FM:
                tvBookTitle.setText(mBookInfo.getBookName());
                tvModule.setVisibility(View.GONE);
                break;
            case ANI:
            case SCENE:
            case TEST:
            case ORAL:
                tvBookTitle.setText(mBookInfo.getBookName());
                tvModule.setVisibility(View.VISIBLE);
                tvModule.setText(mBookInfo.getModuleName());
                break;
            default:
                tvBookTitle.setText(mBookInfo.getBookName());
                tvModule.setVisibility(View.VISIBLE);

        }

        BaseDownloadTask baseDownloadTask = createDownLoadTask();

        if (baseDownloadTask != null) {
            download = baseDownloadTask.start();
        } else {
            ToastUtils.show(mContext,"已下载");
        }

        tvOk.setText("暂停");

        // The button label is the state. While it reads "暂停" a tap pauses the current task id and
        // switches the label. Any other label means paused, so a tap resumes: it first requires a
        // connection, then on mobile data hands off to showWifiDialog. Otherwise it creates a
        // fresh task at once.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.equals(tvOk.getText(), "暂停")) {
                    FileDownloader.getImpl().pause(download);
                    tvOk.setText("继续");
                } else {
                    if (!NetworkUtils.isNetworkConnected(mContext)) {
                        SimpleToast.show(mContext, R.string.tip_no_internet);
                        return;
                    }
                    if (NetworkUtils.isMobileType(mContext)) {
                        showWifiDialog();
                    } else {
                        // Resuming builds a new task through DlManager rather than reusing the
                        // paused one, and overwrites download with the new id so later pauses
                        // target it.
                        BaseDownloadTask baseDownloadTask = createDownLoadTask();
                        if (baseDownloadTask != null) {
                            download = baseDownloadTask.start();
                        } else {
                            ToastUtils.show(mContext,"已下载");
                        }
                        tvOk.setText("暂停");
                    }

                }

            }
        });

        // Pauses the last task id and then removes every file DlManager keeps for this book's URL
        // before dismissing. In the FM case mContext must be an Activity, or the cast throws
        // ClassCastException.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileDownloader.getImpl().pause(download);
                DlManager.getInstance(mContext).delAllFileWithModule(mBookInfo.getUrl());
                switch (studyTypeEnum) {
                    case FM:
                        ((Activity) mContext).finish();
                        break;
                    default:
                        break;
                }
                dismiss();
            }
        });


    }

    /**
     * Returns whatever DlManager.download gives back. Every caller treats null as "already
     * downloaded" and shows a toast instead of starting anything. The callback is the only path by
     * which progress, errors and completion reach this dialog.
     */
    private BaseDownloadTask createDownLoadTask() {

        return DlManager.getInstance(mContext).download(mContext, mBookInfo, new DlSimpleCallback() {
            @Override
            public void before() {
            }

            @Override
            public void success(long reportType) {
                // Success dismisses first and only then hands this dialog to the listener, so the
                // listener gets an already-dismissed dialog.
                downloadComplete = true;
                dismiss();
                if (onDailogListener != null) {
                    onDailogListener.callback(DownLoadProgressDialog.this);
                }

            }

            @Override
            public void error(Throwable t) {

                if (tvOk != null) {
                    // After an error the ok button shows the resume label, so the next tap goes
                    // through the network checks and starts a new task.
                    tvOk.setText("继续");
                }
                TLog.log(t.getMessage());
            }

            @Override
            public void progress(String bookIdNFile, int downloadByte, int totalByte, int progress, int downloadType) {
                // The float cast avoids integer division truncating to 0; for example 512 of 2048
                // bytes gives 0.25 × 100 = 25. With totalByte 0 the quotient is Infinity, or NaN
                // for 0/0, which casts to Integer.MAX_VALUE or 0.
                int percent = (int) ((float) downloadByte / totalByte * 100);
                // type 0 is downloading, anything else is unzipping
                if (downloadType == 0) {
                    tvOk.setVisibility(View.VISIBLE);
                    rlText.setVisibility(View.VISIBLE);
                    tvStatus.setText("正在下载");
                    tvChange.setText(FormatUtils.size2String(downloadByte));
                    tvTotal.setText(FormatUtils.size2String(totalByte));
                    progressBar.setProgress(percent);
                } else {
                    // During unzipping both buttons and the byte counts are hidden, so pause and
                    // cancel are no longer offered. The bar reuses the same percent formula.
                    tvOk.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    rlText.setVisibility(View.GONE);
                    tvStatus.setText("正在解压");
                    progressBar.setProgress(percent);
                }


            }
        });

    }

    /**
     * Confirms before downloading over mobile data. The positive button starts a new task (or,
     * with nothing to fetch, says it is already downloaded) and restores the pause label.
     * Cancelling only closes the prompt.
     */
    public void showWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(mContext.getResources().getString(R.string.tip_not_wifi_confirm), (dialog, which) -> {
            BaseDownloadTask baseDownloadTask = createDownLoadTask();
            if (baseDownloadTask != null) {
                download = baseDownloadTask.start();
            } else {
                ToastUtils.show(mContext,"已下载");
            }
            if (tvOk != null) {
                tvOk.setText("暂停");
            }

            dialog.dismiss();
        });
        // Declining, or backing out through the cancel listener, leaves the ok button on its
        // resume label, so the user can tap it again later.
        builder.setNegativeButton(mContext.getResources().getString(R.string.tip_not_wifi_cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                });

        builder.setOnCancelListener(dialog -> {
            dialog.dismiss();
        });
        AlertDialog dlg = builder.create();
        dlg.show();
        // stretch the dialog to the full screen width
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        dlg.getWindow().setAttributes(lp);
    }


}
