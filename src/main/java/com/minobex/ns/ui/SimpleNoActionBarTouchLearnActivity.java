/*
 * Keeps the parent's single-fragment hosting; its init and onDestroy overrides only call the
 * parent versions.
 */
package com.minobex.ns.ui;

import android.os.Bundle;

public class SimpleNoActionBarTouchLearnActivity extends SimpleNoActionBarActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
