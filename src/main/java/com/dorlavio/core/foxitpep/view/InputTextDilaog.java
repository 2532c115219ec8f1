package com.dorlavio.core.foxitpep.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.libbase.PEPBaseDialogFragment;

/** Asks for a line of text (a resource's or a mark's name) under a title; OK hands it on and closes. */
public class InputTextDilaog extends PEPBaseDialogFragment implements View.OnClickListener {

    public interface OnAddMarkListener {
        void onClick(String text);
    }

    public String title;
    public EditText etInput;
    public OnAddMarkListener onAddMarkListener;

    public InputTextDilaog() {
    }

    public InputTextDilaog(String title) {
        this.title = title;
    }

    public void setOnAddMarkListener(OnAddMarkListener listener) {
        this.onAddMarkListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_input_text;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_input_title)).setText(title);
        etInput = findViewById(R.id.et_input);
        findViewById(R.id.tv_input_ok).setOnClickListener(this);
        findViewById(R.id.tv_input_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (v.getId() == R.id.tv_input_ok && onAddMarkListener != null) {
            onAddMarkListener.onClick(etInput.getText().toString().trim());
        }
    }
}
