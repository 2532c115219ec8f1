/*
 * Satisfies the PropertyBar contract while displaying and storing nothing, so code that expects a
 * property bar can be given one with no visible effect. Calls may arrive in any order, and none
 * changes state.
 */
package app.annot.resource;

import android.graphics.RectF;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltero.uiextensions.controls.propertybar.PropertyBar;

/**
 * A PropertyBar that does nothing; every method is a no-op.
 */
public class PropertyBarPopup extends PopupWindow implements PropertyBar {

    @Override
    public void addContentView(View contentView) {

    }

    @Override
    public void addTab(String title, int tabIndex) {

    }

    @Override
    public void addTab(String leftTitle, int leftTabIndex, String rightTitle, int rightTabIndex) {

    }

    /**
     * Tab and item lookups report index 0, whatever was added or selected.
     */
    @Override
    public int getCurrentTabIndex() {
        return 0;
    }

    @Override
    public int getItemIndex(long id) {
        return 0;
    }

    @Override
    public void setCurrentTab(int tabIndex) {

    }

    @Override
    public void addCustomItem(long id, View item, int itemIndex, int tabIndex) {

    }

    @Override
    public void setTopTitleVisible(boolean visible) {

    }

    @Override
    public void setArrowVisible(boolean visible) {

    }

    /**
     * Neither show overload opens the popup, so the inherited PopupWindow stays hidden through
     * these calls.
     */
    @Override
    public void show(RectF rectF, boolean showMask) {

    }

    @Override
    public void show(View anchor, RectF rect, boolean showMask) {

    }

    @Override
    public void update(RectF targetRect) {

    }

    @Override
    public void update(View anchor, RectF rect) {

    }

    @Override
    public void setProperty(long id, int value) {

    }

    @Override
    public void setProperty(long id, float value) {

    }

    @Override
    public void setProperty(long id, float[] value) {

    }

    @Override
    public void setProperty(long id, String value) {

    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void setColors(int[] colors) {

    }

    /**
     * The listener is not kept, so it is never called.
     */
    @Override
    public void setDismissListener(DismissListener listener) {

    }

    @Override
    public void reset(long propertyID) {

    }

    @Override
    public void reset(long propertyID, boolean needContainer) {

    }

    /**
     * Returns null even after setPropertyChangeListener, which discards its argument, so a caller
     * that dereferences the result gets a NullPointerException.
     */
    @Override
    public PropertyChangeListener getPropertyChangeListener() {
        return null;
    }

    @Override
    public void setPropertyChangeListener(PropertyChangeListener change) {

    }

    @Override
    public void setPropertyTitle(long propertyID, String leftText, String rightText) {

    }

    /**
     * Distance-scale and unit calls are ignored, so nothing can be read back from them.
     */
    @Override
    public void setDistanceScale(String[] scales) {

    }

    @Override
    public void scaleToUnit(int valueUnit) {

    }

    @Override
    public void scaleFromUnit(int valueUnit) {

    }

    @Override
    public void scaleToValue(int dp) {

    }

    @Override
    public void scaleFromValue(int dp) {

    }

    @Override
    public void requestLayout() {

    }

    @Override
    public void setPhoneFullScreen(boolean enable) {

    }
}
