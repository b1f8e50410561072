/*
 * Serves a fixed list of DialogSlideContentView pages to a HwPagerAdapter-based pager. Each page
 * object is the view itself, and it is added to the container when the pager instantiates its
 * position.
 */
package com.huawei.android.launcher.common.dialog.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.common.dialog.DialogSlideContentView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.List;
import java.util.Optional;

/**
 * Slide control contains the ViewPagerAdapter of view.
 *
 */
public class SlideContentViewPagerAdapter extends HwPagerAdapter {
    /**
     * Pages are kept in position order, and getCount treats a null list as empty.
     */
    private List<DialogSlideContentView> mViewList;

    public SlideContentViewPagerAdapter(List<DialogSlideContentView> viewList) {
        this.mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An out-of-range position or a null list logs an error and returns an empty Optional
        // instead of a page, so no view is added for that position.
        if ((mViewList == null) || (position >= mViewList.size()) || (position < 0)) {
            Logger.err("CenterPagerAdapter", "instantiateItem : position[" + position + "] is index crossing.");
            return Optional.empty();
        }
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }
}
