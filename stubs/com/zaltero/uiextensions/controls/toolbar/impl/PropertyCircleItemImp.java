/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. A round tool-bar item; each layout pass of its view calls onItemLayout.
 */
package com.zaltero.uiextensions.controls.toolbar.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PropertyCircleItemImp {
    private final View contentView;

    public PropertyCircleItemImp(Context context) {
        contentView = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                onItemLayout(l, t, r, b);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(isSelected() ? Color.rgb(0xED, 0x70, 0x00) : Color.DKGRAY);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
            }
        };
    }

    public View getContentView() {
        return contentView;
    }

    public void onItemLayout(int l, int t, int r, int b) {
    }
}
