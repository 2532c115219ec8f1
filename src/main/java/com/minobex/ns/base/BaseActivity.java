/*
 * Base screen that registers with AppManager on create and unregisters on destroy, sets up the
 * action bar from hasActionBar and hasBackButton, then inflates the layout and calls the init,
 * initView and initData hooks in that order.
 */
package com.minobex.ns.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.minobex.sdkns.R;
import com.topstcn.core.AppManager;

/**
 * The SDK's base screen: sets the layout of getLayoutId(), then runs init, initView and initData.
 * The layout holds an empty view (R.id.empty_view) that screens may hide.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private View empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // The action bar is touched only when the theme provides one: a subclass returning false
        // from hasActionBar hides it, otherwise the up arrow follows hasBackButton.
        if (!hasActionBar() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackButton());
        }
        setContentView(getLayoutId());
        // Looked up after setContentView; null when the layout has no R.id.empty_view.
        empty_view = findViewById(R.id.empty_view);
        // The hooks run after the content view exists, so they can find views.
        init(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    protected abstract int getLayoutId();

    protected void init(Bundle savedInstanceState) {
    }

    public void initView() {
    }

    public void initData() {
    }

    public boolean hasActionBar() {
        return true;
    }

    protected boolean hasBackButton() {
        return false;
    }

    public View getEmpty_view() {
        return empty_view;
    }

    @Override
    public void onClick(View v) {
    }
}
