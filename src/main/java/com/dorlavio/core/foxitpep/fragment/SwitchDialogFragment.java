/*
 * A source-choice dialog built from public fields. initView shows the title and up to three
 * labelled buttons, hiding each view whose text is empty. A click closes the dialog, and a choice
 * button reports which one was chosen as a fixed string.
 */
package com.dorlavio.core.foxitpep.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.libbase.PEPBaseDialogFragment;

/**
 * A choice between up to three sources (e.g. camera and album). An empty or null label hides its
 * button; a chosen button reports "select_first", "select_second" or "select_third" and closes.
 */
public class SwitchDialogFragment extends PEPBaseDialogFragment implements View.OnClickListener {

    public interface OnSwitchPicSourceClickListener {
        void onSwitch(String type);
    }

    public String title;
    public String first;
    public String second;
    public String third;
    public OnSwitchPicSourceClickListener onSwitchPicSourceClickListener;

    /**
     * Used when the framework recreates the fragment. Then every text is null, so the title and
     * all three buttons are hidden, and there is no listener.
     */
    public SwitchDialogFragment() {
    }

    public SwitchDialogFragment(String title, String first, String second, String third) {
        this.title = title;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void setOnSwitchPicSourceClickListener(OnSwitchPicSourceClickListener listener) {
        this.onSwitchPicSourceClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_switch_source;
    }

    @Override
    public void initView() {
        bind(R.id.tv_switch_title, title, false);
        bind(R.id.tv_switch_first, first, true);
        bind(R.id.tv_switch_second, second, true);
        bind(R.id.tv_switch_third, third, true);
        findViewById(R.id.tv_switch_cancel).setOnClickListener(this);
    }

    /**
     * Hides the view for null or empty text and shows it otherwise. Only clickable views get the
     * listener, so the title never reports a choice.
     */
    private void bind(int id, String text, boolean clickable) {
        TextView view = findViewById(id);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        if (clickable) view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Maps the view id to its report string; cancel maps to null.
        String type = id == R.id.tv_switch_first ? "select_first"
                : id == R.id.tv_switch_second ? "select_second"
                : id == R.id.tv_switch_third ? "select_third" : null;
        dismissAllowingStateLoss();
        // Cancel, or a missing listener, closes without any report.
        if (type != null && onSwitchPicSourceClickListener != null) {
            onSwitchPicSourceClickListener.onSwitch(type);
        }
    }
}
