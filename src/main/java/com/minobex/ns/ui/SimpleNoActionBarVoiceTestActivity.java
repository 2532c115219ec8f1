/*
 * Hosts a single page like its parent and hides the empty view in initData; its initView and
 * onCreateView overrides only defer to the parent.
 */
package com.minobex.ns.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SimpleNoActionBarVoiceTestActivity extends SimpleNoActionBarActivity {

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view=super.onCreateView(name,context,attrs);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // The parent's initData is empty, so hiding the empty view is the only data step.
        getEmpty_view().setVisibility(View.GONE);
    }
}
