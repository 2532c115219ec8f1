/*
 * Same page as SimpleNoActionBarActivity, except that it reports that an action bar should be
 * shown.
 */
package com.minobex.ns.ui;

/**
 * The single-fragment page with an action bar and a back button (UIHelper.showSimpleBack).
 */
public class SimpleBackActivity extends SimpleNoActionBarActivity {

    @Override
    public boolean hasActionBar() {
        return true;
    }
}
