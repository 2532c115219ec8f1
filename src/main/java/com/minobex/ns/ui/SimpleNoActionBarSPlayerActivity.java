/*
 * Hosts a single page like its parent, but shows it full screen and hides the empty view when data
 * initialisation runs.
 */
package com.minobex.ns.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class SimpleNoActionBarSPlayerActivity extends SimpleNoActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate; it hides the status bar for this window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initData() {
        super.initData();
        // The parent's initData is empty, so hiding the empty view is the only data step.
        getEmpty_view().setVisibility(View.GONE);
    }
}
