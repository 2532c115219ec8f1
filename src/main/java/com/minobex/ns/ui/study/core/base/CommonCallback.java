/*
 * A single no-argument callback that signals that some work has finished.
 */
package com.minobex.ns.ui.study.core.base;

/** A plain "done" callback. */
public interface CommonCallback {
    void callbback();
}
