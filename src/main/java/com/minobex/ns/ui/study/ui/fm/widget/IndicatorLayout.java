/*
 * Draws the page dots. create builds one dot per page and selects the first, and setCurrent moves
 * the selection as the pager turns, using each dot's selected state.
 */
package com.minobex.ns.ui.study.ui.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minobex.sdkns.R;

/** The dots under the FM pager: one a page, the current one selected. */
public class IndicatorLayout extends LinearLayout {

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void create(int count) {
        // Old dots are cleared first, so calling create again with a new count never stacks dots.
        removeAllViews();
        // 3 dp converted to pixels: at density 2, each dot gets 6 px on each side.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.fm_indicator_dot);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        setCurrent(0);
    }

    /**
     * A position outside 0 to count-1 leaves every dot unselected.
     */
    public void setCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
