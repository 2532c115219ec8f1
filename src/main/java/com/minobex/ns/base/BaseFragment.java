/*
 * Plain fragment whose onBackPressed subclasses override to consume the back key; the default
 * returns false, leaving the key to the activity.
 */
package com.minobex.ns.base;

import androidx.fragment.app.Fragment;

/**
 * The SDK's plain fragment base: the page activity hands it the back key.
 */
public class BaseFragment extends Fragment {

    /** True when the fragment handled the back key. */
    public boolean onBackPressed() {
        return false;
    }
}
