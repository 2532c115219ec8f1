/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. A tool (pen, eraser, line ...): while it is the current tool it gets
 * the touches on the pages and draws over them (canvas in page-view pixels).
 */
package com.zaltero.uiextensions;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface ToolHandler {
    String getType();

    void onActivate();

    void onDeactivate();

    boolean onTouchEvent(int pageIndex, MotionEvent motionEvent);

    void onDraw(int pageIndex, Canvas canvas);
}
