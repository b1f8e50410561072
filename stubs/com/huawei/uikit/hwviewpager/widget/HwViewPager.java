/*
 * Stand-in for Huawei's UI kit pager com.huawei.uikit.hwviewpager.widget.HwViewPager, on the androidx
 * ViewPager it mirrors (its listener and transformer types are ViewPager's), with the kit's optional
 * maximum height.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HwViewPager extends ViewPager {
    private int mMaxHeight = Integer.MAX_VALUE;

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves to the next page, when there is one. */
    public void nextPage(boolean smoothScroll) {
        if (getAdapter() != null && getCurrentItem() + 1 < getAdapter().getCount()) {
            setCurrentItem(getCurrentItem() + 1, smoothScroll);
        }
    }

    /** The pager is never measured taller than this. */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
