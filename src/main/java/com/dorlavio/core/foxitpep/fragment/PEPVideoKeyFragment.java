package com.dorlavio.core.foxitpep.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavio.core.libav.PEPVideoFragment;

import java.util.Objects;

public class PEPVideoKeyFragment extends PEPVideoFragment {

    /**
     * Back closes the hosting activity with its exit transition, once, on the key's release.
     * Returning true stops the dialog's default dismiss.
     */
    private boolean handleBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) getActivity().finishAfterTransition();
            return true; // 返回true，拦截系统默认的back操作
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws if this fragment is not shown as a dialog.
        Objects.requireNonNull(getDialog()).setOnKeyListener((dialog, keyCode, event) -> PEPVideoKeyFragment.this.handleBackKey(dialog, keyCode, event));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
