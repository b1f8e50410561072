/*
 * Gives the pager the height of its tallest attached page, capped by an AT_MOST limit from its
 * parent.
 */
package com.huawei.android.launcher.common.dialog.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.uikit.hwviewpager.widget.HwViewPager;

/**
 * A pager as tall as its tallest page, within its maximum height.
 */
public class AdaptiveHeightHwViewPager extends HwViewPager {
    public AdaptiveHeightHwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tallest = 0;
        // Only the pages currently attached as children are measured.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets the pager's width spec and no height limit, so it reports its
            // natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // With no children, or only children of zero height, the parent's spec is passed on
        // unchanged.
        if (tallest > 0) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // For example, pages of 300 and 450 px under AT_MOST 400 give an exact 400. Under
                // an EXACTLY spec, the tallest height replaces the parent's size.
                tallest = Math.min(tallest, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(tallest, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
