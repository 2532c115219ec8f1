/*
 * Pages through a fixed list of ready-made views. A page is added to the container when shown and
 * removed when destroyed, and the view itself serves as the page's key object.
 */
package com.minobex.ns.ui.study.ui.fm.adpater;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** The FM screen's pages (the cover page and the lyrics page), given as views. */
public class PlayPagerAdapter extends PagerAdapter {
    private final List<View> views;

    public PlayPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
