/*
 * Shows a title-less dialog stretched to fill the screen, which closes when its root layout is
 * tapped.
 */
package com.minobex.ns.ui.index.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.minobex.sdkns.R;

/**
 * The first-open guide of the point-reading book: a full-screen page that explains the tabs and
 * the reading modes; a tap closes it.
 */
public class TouchGuideDialog extends Dialog {

    public TouchGuideDialog(Activity activity) {
        super(activity);
        // Window features must be requested before content is set, and onCreate sets the content
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_touch_guide);
        findViewById(R.id.rl_guide).setOnClickListener(v -> dismiss());
        if (getWindow() != null) {
            // Set after setContentView so that the full-screen size replaces the window's default
            // size.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
