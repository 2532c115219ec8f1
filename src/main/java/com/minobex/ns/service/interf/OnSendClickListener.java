/*
 * Callbacks an input bar fires: send passes the typed text, flag takes no arguments.
 */
package com.minobex.ns.service.interf;

import android.text.Editable;

/** The send and flag buttons of an input bar, handed to the screen that hosts it. */
public interface OnSendClickListener {
    void onClickSendButton(Editable str);

    void onClickFlagButton();
}
