package com.dorlavio.core.libbase;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen of the SDK: sets the layout from getLayoutId(), then runs initView, initData and
 * initListener in that order, so the views exist before data or listeners touch them.
 */
public abstract class PEPBaseActivity extends AppCompatActivity implements View.OnClickListener {

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
    }
}
