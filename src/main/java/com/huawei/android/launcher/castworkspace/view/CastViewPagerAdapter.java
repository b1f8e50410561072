package com.huawei.android.launcher.castworkspace.view;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.List;

/**
 * CastViewPagerAdapter
 *
 *
 * @param <T> workspace or dock or other pagers in this page
 */
public class CastViewPagerAdapter<T extends View> extends HwPagerAdapter {
    // each view in the list represent view for a viewpager page.
    private final List<T> mViews;

    // current focusing view (item)
    private View mCurrentView;

    private float mPageWidth = 0;

    /**
     * @param views adapter views
     */
    public CastViewPagerAdapter(List<T> views) {
        // The list is held by reference. After changing it, call update() so the pager re-queries
        // the pages.
        this.mViews = views;
    }

    /**
     * update all the pages with the latest views since last time
     */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mViews == null) {
            return 0;
        }
        return mViews.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        if (mViews == null || position < 0 || position >= mViews.size()) {
            Logger.err("CastPagerAdapter", "mViews is null or position is out of boundary");
            // No page is added for a missing list or an out-of-range position.
            return null;
        }
        View view = mViews.get(position);
        // addView throws if the view still has a parent, for example after the pager removed and
        // re-added the page.
        CastUtil.removeSelfFromParent(view);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (!(object instanceof View)) {
            Logger.warn("CastPagerAdapter", "setPrimaryItem : object is not instanceof View");
            return;
        }
        mCurrentView = (View) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Re-calculate the page index according to the page instance.
        // Views no longer in the list return -2 (no position) so their pages are removed.
        if (!(object instanceof View)) {
            return super.getItemPosition(object);
        }
        // The returned index is the view's place in the current list, so reordering the list moves
        // pages rather than recreating them.
        return mViews.contains(object) ? mViews.indexOf(object) : -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public float getPageWidth(final int position) {
        // Only a fraction strictly between 0 and 1 is used. 0 (the default), negative values and
        // values of 1 or more fall back to the pager's full page width; for example, 0.5 shows two
        // pages at once.
        if (mPageWidth > 0 && mPageWidth < 1) {
            return mPageWidth;
        }
        return super.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Not validated here; out-of-range values are ignored by getPageWidth.
     */
    public void setDiyPageWidth(float pageWidth) {
        this.mPageWidth = pageWidth;
    }
}
