/*
 * A two-button dialog whose texts are public fields, set through the constructors before it is
 * shown. initView copies them into the layout. A click first dismisses the dialog and only then
 * calls the listener.
 */
package com.dorlavio.core.foxitpep.fragment;

import android.view.View;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.libbase.PEPBaseDialogFragment;

/**
 * A question with two answers: the left one confirms (default "确定"), the right one declines
 * (default "取消"). Either answer closes the dialog and reaches the OnSelectListener.
 */
public class CommonDialogFragment extends PEPBaseDialogFragment implements View.OnClickListener {

    public interface OnSelectListener {
        void onLeftSelected();

        void onRightSelected();
    }

    /**
     * Shown as given; an empty string leaves the message blank.
     */
    public String content = "";
    public String leftText = "确定";
    public String rightText = "取消";
    public OnSelectListener onSelectListener;

    /**
     * Needed for the framework to recreate the fragment. A recreated dialog shows the default
     * texts and has no listener, because these fields are not kept in arguments.
     */
    public CommonDialogFragment() {
    }

    public CommonDialogFragment(String content) {
        this.content = content;
    }

    public CommonDialogFragment(String content, String leftText, String rightText) {
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_dialog;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        TextView left = findViewById(R.id.tv_left);
        TextView right = findViewById(R.id.tv_right);
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before any callback, even when no listener is set. dismissAllowingStateLoss
        // still works after the host's state has been saved.
        dismissAllowingStateLoss();
        if (onSelectListener == null) {
            return;
        }
        // Only the two buttons carry this listener; any other id does nothing.
        if (v.getId() == R.id.tv_left) {
            onSelectListener.onLeftSelected();
        } else if (v.getId() == R.id.tv_right) {
            onSelectListener.onRightSelected();
        }
    }
}
