/*
 * Lets a caller react to a dialog's button or result; it is given the dialog so it can close or
 * query it.
 */
package com.minobex.ns.ui.study.core.widget.dialog;

import com.topstcn.core.widget.flyco.dialog.widget.base.BaseDialog;

/**
 * A dialog's button or outcome, handed the dialog.
 */
public interface OnDailogListener {
    void callback(BaseDialog dialog);
}
