/*
 * Base for page fragments that keeps the host context from onAttach and reads the arguments in
 * onCreate. In onCreateView it inflates the layout, finds the optional title views and opens the
 * ACache, then calls onBindViewBefore, initStatusBarColor, initWidget, initData and
 * onBindViewAfter in that order. Subclasses override the empty hooks; lazyLoad runs on each resume
 * while getUserVisibleHint is true.
 */
package com.minobex.ns.base.recycler.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minobex.sdkns.R;
import com.topstcn.core.utils.ACache;

/**
 * The base of the SDK's page fragments: inflates getLayoutId(), then runs initBundle (the
 * arguments), onBindViewBefore, initWidget, initData and onBindViewAfter. mContext is the host
 * activity; handler runs on the main thread.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context mContext;
    protected View mRoot;
    /** The page's back button (R.id.tit_back), when its layout has one. */
    protected View titBack;
    /** The page's title (R.id.tit_title), when its layout has one. */
    protected TextView titTitle;
    /** The page's cache of loaded lists. */
    protected ACache mCache;
    protected Bundle mBundle;
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreate, so initBundle and every later hook can use it.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        // Runs once per fragment instance, before any view exists; the bundle is null when no
        // arguments were set.
        initBundle(mBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(getLayoutId(), container, false);
        // findViewById gives null when the layout lacks these ids, so subclasses check before
        // using them.
        titBack = mRoot.findViewById(R.id.tit_back);
        titTitle = mRoot.findViewById(R.id.tit_title);
        // The cache is opened here, so mCache is still null during initBundle.
        mCache = ACache.get(mContext);
        onBindViewBefore(mRoot);
        if (getActivity() != null) {
            // Skips the status bar step when the fragment has no activity.
            initStatusBarColor(getActivity());
        }
        initWidget(mRoot);
        // Data loading starts before onCreateView returns, so initData cannot rely on the view
        // being attached to the window.
        initData();
        onBindViewAfter(mRoot);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint defaults to true, so outside a pager lazyLoad runs on every resume; a
        // pager that clears the hint on hidden pages keeps them from loading.
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    protected abstract int getLayoutId();

    protected void initBundle(Bundle bundle) {
    }

    protected void onBindViewBefore(View root) {
    }

    protected void initWidget(View root) {
    }

    protected void initData() {
    }

    protected void onBindViewAfter(View root) {
    }

    /** Loads what a pager page shows once it is visible. */
    protected void lazyLoad() {
    }

    /** Whether the page wants dark status bar icons. */
    protected boolean lightStatusBar() {
        return false;
    }

    protected void initStatusBarColor(Activity activity) {
    }

    /** True when the fragment handled the back key. */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Fragment has no such callback, so this runs only when some other code calls it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onClick(View v) {
    }
}
