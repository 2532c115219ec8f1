/*
 * Supplies the point-reading pager with a new TouchLearnFragment for each position. The page's
 * params, the book config, the current touch type and the group name go into that fragment's
 * arguments. FragmentStatePagerAdapter calls getItem only when it has no fragment for a position,
 * so setTouchTypeEnum affects only pages made after the call.
 */
package com.minobex.ns.ui.study.adapter.touch;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minobex.ns.model.study.RespBookConfig;
import com.minobex.ns.model.study.touch.PageParams;
import com.minobex.ns.model.study.touch.TouchTypeEnum;
import com.minobex.ns.ui.study.ui.touch.TouchLearnFragment;
import com.minobex.ns.ui.study.ui.touch.TouchLearnViewPageFragment;

import java.util.List;

/**
 * The point-reading pager's pages: one TouchLearnFragment per page, handed the page, the book
 * config, the current tab and the book's group. A page made later opens on the tab that is current
 * then (the pages already made hear of tab changes by broadcast).
 */
public class TouchLearnViewPageAdapter extends FragmentStatePagerAdapter {
    private final List<PageParams> pages;
    private final RespBookConfig respBookConfig;
    private final String groupName;
    private TouchTypeEnum touchTypeEnum;

    public TouchLearnViewPageAdapter(FragmentManager fm, ViewPager viewPager, List<PageParams> pages, RespBookConfig respBookConfig,
                                     boolean free, int freeModuleNo, String groupName, TouchTypeEnum touchTypeEnum) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older lifecycle, in which off-screen pages are
        // resumed and told they are visible through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.pages = pages;
        this.respBookConfig = respBookConfig;
        this.groupName = groupName;
        this.touchTypeEnum = touchTypeEnum;
    }

    public void setTouchTypeEnum(TouchTypeEnum touchTypeEnum) {
        this.touchTypeEnum = touchTypeEnum;
    }

    @Override
    public Fragment getItem(int position) {
        TouchLearnFragment fragment = new TouchLearnFragment();
        Bundle args = new Bundle();
        // The keys are TouchLearnViewPageFragment's constants, so the page fragment must read its
        // arguments back under those same names.
        args.putSerializable(TouchLearnViewPageFragment.BUNDLE_RES_OBJ, pages.get(position));
        args.putSerializable(TouchLearnViewPageFragment.BUNDLE_BOOK_CONFIG, respBookConfig);
        args.putSerializable(TouchLearnViewPageFragment.BUNDLE_TOUCH_TYPE, touchTypeEnum);
        args.putString(TouchLearnViewPageFragment.BUNDLE_GROUP_NAME, groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an exception.
        return pages == null ? 0 : pages.size();
    }
}
