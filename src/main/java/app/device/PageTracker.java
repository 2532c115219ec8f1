/*
 * Reports each activity's resume as "appear" and pause as "disappear" to InteractionHook while
 * InteractionConfig.isHandleAccess is true. Agent.init creates one instance and calls register
 * only in debug mode. Activities that currently hold support fragments are not reported.
 */
package app.device;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.rjsz.frame.hook.InteractionConfig;
import com.rjsz.frame.hook.InteractionHook;
import com.rjsz.frame.hook.handler.HandleResult;
import com.rjsz.frame.hook.interfaces.IHandleListener;

import java.util.List;

public class PageTracker {

    public static PageTracker instance;

    public void register(Application application, InteractionConfig config) {
        // The listener overrides nothing.
        InteractionHook.init(application, new IHandleListener() {

        });
        // The config is applied after init, so the flags Agent.init set take effect.
        InteractionHook.updateConfig(config);
        // Lifecycle callbacks exist from API 14. Below that only the hook is set up and no pages
        // are reported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The static flag is checked on every callback, so clearing it stops reports
                    // without unregistering.
                    if (InteractionConfig.isHandleAccess) {
                        notifyPage(activity, "appear");
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (InteractionConfig.isHandleAccess) {
                        notifyPage(activity, "disappear");
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }


    // 仅在页面不含Fragment时通知页面的出现/消失
    public final void notifyPage(Activity activity, String page) {
        boolean notifyPage = true;
        // An activity that is not a FragmentActivity is always reported. A FragmentActivity is
        // reported only when its fragment list is null or empty.
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            List<Fragment> fragments = (manager == null) ? null : manager.getFragments();
            notifyPage = (fragments == null || fragments.size() == 0);
        }
        if (notifyPage) {
            InteractionHook.notify(new PageResult(activity, page, false));
        }
    }


    /**
     * Carries the activity and what happened to it ("appear" or "disappear"), tagged with the
     * type "page".
     */
    public static class PageResult extends HandleResult {

        public final String des;

        public PageResult(Activity activity, String des, boolean under) {
            super(null,"page");
            setActivity(activity);
            this.des = des;
        }
    }
}
