/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. The bar that edits a tool's properties.
 */
package com.zaltero.uiextensions.controls.propertybar;

import android.graphics.RectF;
import android.view.View;

public interface PropertyBar {
    interface DismissListener {
        void onDismiss();
    }

    interface PropertyChangeListener {
        void onValueChanged(long property, int value);
    }

    void addContentView(View contentView);

    void addTab(String title, int tabIndex);

    void addTab(String leftTitle, int leftTabIndex, String rightTitle, int rightTabIndex);

    int getCurrentTabIndex();

    int getItemIndex(long id);

    void setCurrentTab(int tabIndex);

    void addCustomItem(long id, View item, int itemIndex, int tabIndex);

    void setTopTitleVisible(boolean visible);

    void setArrowVisible(boolean visible);

    void show(RectF rectF, boolean showMask);

    void show(View anchor, RectF rect, boolean showMask);

    void update(RectF targetRect);

    void update(View anchor, RectF rect);

    boolean isShowing();

    void dismiss();

    void setProperty(long id, int value);

    void setProperty(long id, float value);

    void setProperty(long id, float[] value);

    void setProperty(long id, String value);

    void setEditable(boolean editable);

    void setColors(int[] colors);

    void setDismissListener(DismissListener listener);

    void reset(long propertyID);

    void reset(long propertyID, boolean needContainer);

    PropertyChangeListener getPropertyChangeListener();

    void setPropertyChangeListener(PropertyChangeListener change);

    void setPropertyTitle(long propertyID, String leftText, String rightText);

    void setDistanceScale(String[] scales);

    void scaleToUnit(int valueUnit);

    void scaleFromUnit(int valueUnit);

    void scaleToValue(int dp);

    void scaleFromValue(int dp);

    void requestLayout();

    void setPhoneFullScreen(boolean enable);
}
