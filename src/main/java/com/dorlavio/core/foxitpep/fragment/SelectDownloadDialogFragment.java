/*
 * A three-button dialog offering the whole book, by chapter, or cancel. Every click closes it
 * first, and only the two download buttons report to the listener.
 */
package com.dorlavio.core.foxitpep.fragment;

import android.view.View;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.libbase.PEPBaseDialogFragment;

/**
 * The download choice: the left button downloads the whole book, the right one by section.
 * Either choice closes the dialog and reaches the OnSelectListener.
 */
public class SelectDownloadDialogFragment extends PEPBaseDialogFragment implements View.OnClickListener {

    public interface OnSelectListener {
        /** 整本下载 */
        void onLeftSelected();

        /** 按课次下载 */
        void onRightSelected();
    }

    public OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_download;
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_download_all).setOnClickListener(this);
        findViewById(R.id.tv_download_section).setOnClickListener(this);
        // Cancel shares the click handler but matches neither branch, so it only closes the
        // dialog.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes before calling back, even when no listener is set.
        dismissAllowingStateLoss();
        if (onSelectListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_download_all) {
            onSelectListener.onLeftSelected();
        } else if (v.getId() == R.id.tv_download_section) {
            onSelectListener.onRightSelected();
        }
    }
}
