/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. The handler of one annotation type: taps and touches on its
 * annotations, and drawing over each page (canvas in page-view pixels).
 */
package com.zaltero.uiextensions.annots;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zaltero.sdk.pdf.annots.Annot;

public interface AnnotHandler {
    int getType();

    boolean onTouchEvent(int pageIndex, MotionEvent motionEvent, Annot annot);

    boolean onSingleTapConfirmed(int pageIndex, MotionEvent motionEvent, Annot annot);

    void onDraw(int pageIndex, Canvas canvas);
}
