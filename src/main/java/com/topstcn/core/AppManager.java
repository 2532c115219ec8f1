/*
 * A lazily created singleton over a static stack: currentActivity reads the top, and
 * finishActivity removes the top before finishing it.
 */
package com.topstcn.core;

import android.app.Activity;

import java.util.Stack;

/**
 * The open activities of the SDK's screens, newest last (BaseActivity adds and removes itself).
 */
public class AppManager {
    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        // Null on an empty stack, where lastElement would throw.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** Finishes the newest activity. */
    public void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            // Removed first, so a later removeActivity for the same activity finds nothing and
            // does nothing.
            activityStack.remove(activity);
            activity.finish();
        }
    }
}
