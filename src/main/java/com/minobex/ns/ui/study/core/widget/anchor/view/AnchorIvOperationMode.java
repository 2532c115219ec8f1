/*
 * The constants carry no behaviour; they only label which action a tapped anchor triggers.
 */
package com.minobex.ns.ui.study.core.widget.anchor.view;

/**
 * What a tap on an anchor does: CLICK plays its sentence, MARK marks it and shows its translation,
 * SHOW opens its keyword or grammar dialog.
 */
public enum AnchorIvOperationMode {
    CLICK, MARK, SHOW
}
