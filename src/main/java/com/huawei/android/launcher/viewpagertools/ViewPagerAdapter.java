/*
 * Serves a fixed list of already-built views to a ViewPager, and each view is its own page key.
 * Pages are added to and removed from the container by list index.
 */
package com.huawei.android.launcher.viewpagertools;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager Adaption
 *
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> mListViews;

    /**
     * A null list becomes an empty one, so getCount returns 0 and every position counts as out of
     * range instead of failing.
     */
    public ViewPagerAdapter(List<View> list) {
        mListViews = list;
        if (mListViews == null) {
            mListViews = new ArrayList<>(0);
        }
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int size = mListViews.size();
        // Out-of-range positions are logged and ignored instead of raising
        // IndexOutOfBoundsException.
        if (position >= size || position < 0) {
            Logger.err("ViewPagerAdapter ", "destroyItem : position[" + position + "] is index crossing.");
            return;
        }
        container.removeView(mListViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int size = mListViews.size();
        if (position >= size || position < 0) {
            Logger.err("ViewPagerAdapter ", "instantiateItem : position[" + position + "] is index crossing.");
            // A null key is returned when the position is out of range, and no view is added.
            return null;
        }
        container.addView(mListViews.get(position));
        return mListViews.get(position);
    }
}
