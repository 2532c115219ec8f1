/*
 * Both helpers build, show and return the dialog in one call, so the caller gets a visible dialog
 * it can still dismiss. A button given a null listener simply closes it.
 */
package com.minobex.ns.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.topstcn.core.widget.flyco.dialog.listener.OnBtnClickL;

/**
 * The SDK's plain message dialogs.
 */
public class NsDialogHelp {

    public static AlertDialog alert(Context context, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        return dialog;
    }

    /** The listener runs when the user confirms. */
    public static AlertDialog confirm(Context context, String msg, final OnBtnClickL onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Cancel closes without calling anything; with a null onConfirm, OK also just
                    // closes.
                    if (onConfirm != null) onConfirm.onBtnClick();
                }).create();
        dialog.show();
        return dialog;
    }
}
