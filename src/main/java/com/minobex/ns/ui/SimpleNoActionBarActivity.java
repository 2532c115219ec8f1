/*
 * Single-fragment host activity with no action bar. It reads a page value from the launching
 * intent and looks it up in SimpleBackPage. It creates that page's fragment class by reflection
 * and puts it into the container with the optional argument bundle. The fragment is held weakly,
 * and key, focus and activity-result events are forwarded to it when it is one of the known base
 * fragment types. The activity registers itself as the SDK's current activity context on init and
 * resume and clears that on destroy.
 */
package com.minobex.ns.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minobex.ns.base.BaseActivity;
import com.minobex.ns.base.BaseFragment;
import com.minobex.ns.model.SimpleBackPage;
import com.minobex.ns.service.interf.OnSendClickListener;
import com.minobex.ns.ui.study.BookIndexFragment;
import com.minobex.ns.ui.study.ui.touch.TouchLearnViewPageFragment;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdkns.R;

import java.lang.ref.WeakReference;

/**
 * 单页面的FragmentActivity
 *
 */
public class SimpleNoActionBarActivity extends BaseActivity implements OnSendClickListener {
    /**
     * Intent int extra naming the SimpleBackPage value; a missing extra gives 0.
     */
    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    /**
     * Intent bundle extra handed to the fragment as its arguments when present.
     */
    public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";
    private static final String TAG = "FLAG_TAG";
    /**
     * Set by initFromIntent; null before then, and get() returns null once the fragment has been
     * collected.
     */
    protected WeakReference<Fragment> mFragment;
    /**
     * -1 means unset, so init reads the page from the intent; a subclass that assigns it before
     * init keeps its own value.
     */
    protected int mPageValue = -1;

    /**
     * Only valid after init, since mFragment is null until initFromIntent runs.
     */
    public Fragment getCurrentFragment() {
        return mFragment.get();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_fragment;
    }

    @Override
    public void initView() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (mPageValue == -1) {
            // No BUNDLE_KEY_PAGE extra gives page value 0.
            mPageValue = getIntent().getIntExtra(BUNDLE_KEY_PAGE, 0);
        }
        initFromIntent(mPageValue, getIntent());
        // Registers this activity as the SDK's current context (again on each resume). onDestroy
        // sets it back to null while it is still this one.
        UniNseSDK.getInstance().setmCurentActivityContext(this);
    }

    @Override
    public void initData() {
    }

    /**
     * Throws RuntimeException for a null intent and IllegalArgumentException for an unknown page
     * value. Any failure while creating or committing the fragment is rethrown as
     * IllegalArgumentException.
     */
    protected void initFromIntent(int value, Intent data) {
        if (data == null) {
            throw new RuntimeException(
                    "you must provide a page info to display");
        }

        SimpleBackPage page = SimpleBackPage.getPageByValue(value);
        if (page == null) {
            throw new IllegalArgumentException("can not find page by value:"
                    + value);
        }

        try {
            // newInstance needs an accessible no-argument constructor on the page class, or the
            // catch below turns the failure into IllegalArgumentException.
            Fragment fragment = (Fragment) page.getClz().newInstance();
            final Bundle args = data.getBundleExtra(BUNDLE_KEY_ARGS);
            if (args != null) {
                fragment.setArguments(args);
            }

            FragmentTransaction trans = getSupportFragmentManager()
                    .beginTransaction();
            // replace removes whatever fragment is already in R.id.container, so a second call
            // swaps the page.
            trans.replace(R.id.container, fragment, TAG);
            // commitAllowingStateLoss does not throw if the activity state was already saved; the
            // change may then be lost on restore.
            trans.commitAllowingStateLoss();

            mFragment = new WeakReference<>(fragment);

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("generate fragment error. by value:" + value);
        }
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }


    @Override
    protected boolean hasBackButton() {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the SDK context only while it still points here, so a newer activity that
        // registered itself is left in place.
        if (UniNseSDK.getInstance().getmCurentActivityContext() == this) {
            UniNseSDK.getInstance().setmCurentActivityContext(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume, so the SDK context points back here after another activity
        // took it.
        UniNseSDK.getInstance().setmCurentActivityContext(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An unknown key code is forwarded as a back press to a fragment of the
        // com.minobex.ns.base BaseFragment type.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            if (mFragment.get() instanceof BaseFragment) {
                ((BaseFragment) mFragment.get()).onBackPressed();
            }
        }
        // Back is forwarded to BookIndexFragment and TouchLearnViewPageFragment. It still reaches
        // super afterwards, so the default back handling runs too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //书籍目录
            if (mFragment.get() instanceof BookIndexFragment) {
                ((com.minobex.ns.base.recycler.fragment.BaseFragment) mFragment.get()).onBackPressed();
            }
            if (mFragment.get() instanceof TouchLearnViewPageFragment) {
                ((TouchLearnViewPageFragment) mFragment.get()).onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mFragment != null && mFragment.get() != null) {
            // Focus changes reach only the recycler-package BaseFragment; other fragments do not
            // receive them.
            if (mFragment.get() instanceof com.minobex.ns.base.recycler.fragment.BaseFragment) {
                ((com.minobex.ns.base.recycler.fragment.BaseFragment) mFragment.get()).onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null checks cover a fragment that was never created or was collected; results go to
        // either BaseFragment type.
        if (mFragment != null && mFragment.get() != null) {
            if (mFragment.get() instanceof BaseFragment) {
                ((BaseFragment) mFragment.get()).onActivityResult(requestCode, resultCode, data);
            }
            if (mFragment.get() instanceof com.minobex.ns.base.recycler.fragment.BaseFragment) {
                ((com.minobex.ns.base.recycler.fragment.BaseFragment) mFragment.get()).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1003 reruns initView whatever the grant outcome; initView is empty here, so
        // only subclass overrides do anything.
        if (requestCode == 1003) {
            initView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The OnSendClickListener and click callbacks below are no-ops in this activity.
     */
    @Override
    public void onClickFlagButton() {

    }

    @Override
    public void onClickSendButton(Editable editable) {

    }

    @Override
    public void onClick(View v) {

    }
}
