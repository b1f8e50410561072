/*
 * Feeds a fixed list of page views to a pager: each page's key object is the view itself, added to
 * the container when instantiated and matched by identity in isViewFromObject.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.List;
import java.util.Optional;

/**
 * 选择卡片中心的适配器，主要给HwViewPager提供数据
 */
public class ChooseFunctionCenterPagerAdapter extends HwPagerAdapter {
    private List<View> mViewList;

    public ChooseFunctionCenterPagerAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mViewList != null && position < mViewList.size() && position >= 0) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        } else {
            // An out-of-range position is logged and an empty Optional is returned, which never
            // matches any page view in isViewFromObject.
            Logger.err("CenterPagerAdapter", "instantiateItem : position[" + position + "] is index crossing.");
            return Optional.empty();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
