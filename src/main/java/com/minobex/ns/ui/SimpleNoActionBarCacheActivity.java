/*
 * Reuses the parent's single-fragment hosting unchanged, adding nothing.
 */
package com.minobex.ns.ui;

public class SimpleNoActionBarCacheActivity extends SimpleNoActionBarActivity {
}
