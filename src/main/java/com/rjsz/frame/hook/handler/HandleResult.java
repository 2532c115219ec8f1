/*
 * view and type are fixed at construction; the activity is attached afterwards through setActivity
 * and is null until then.
 */
package com.rjsz.frame.hook.handler;

import android.app.Activity;
import android.view.View;

/**
 * One interaction: the view it happened on (null for a page), its type and its activity.
 */
public class HandleResult {

    public final View view;
    public final String type;
    private Activity activity;

    public HandleResult(View view, String type) {
        this.view = view;
        this.type = type;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
