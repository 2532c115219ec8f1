/*
 * A callback with no arguments, run when a dialog button is clicked.
 */
package com.topstcn.core.widget.flyco.dialog.listener;

/** A dialog button's click, as the maker's dialog library reports it. */
public interface OnBtnClickL {
    void onBtnClick();
}
