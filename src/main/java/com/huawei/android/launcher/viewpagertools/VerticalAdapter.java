/*
 * Hands a list of views to a vertical pager as its pages: each page object is the view itself,
 * added to the container when the pager asks for it and removed when the pager drops it.
 */
package com.huawei.android.launcher.viewpagertools;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a vertical pager, each a view of the list, as ViewPagerAdapter gives them to a
 * horizontal one.
 */
public class VerticalAdapter extends VerticalPagerAdapter {
    private final List<View> mViews;

    public VerticalAdapter(List<View> views) {
        // A null list becomes an empty one, so getCount is 0 and every position counts as out of
        // range.
        mViews = views == null ? new ArrayList<>(0) : views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // For a position outside the list, or a container that is no ViewGroup, nothing is added
        // and null is returned as the page object.
        if (position < 0 || position >= mViews.size() || !(container instanceof ViewGroup)) {
            Logger.err("VerticalAdapter ", "instantiateItem : position[" + position + "] is index crossing.");
            return null;
        }
        ((ViewGroup) container).addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (position < 0 || position >= mViews.size() || !(container instanceof ViewGroup)) {
            Logger.err("VerticalAdapter ", "destroyItem : position[" + position + "] is index crossing.");
            return;
        }
        ((ViewGroup) container).removeView(mViews.get(position));
    }
}
