/*
 * Draws a selection bar of mIndicatorHeight along the bottom, under the tab at mPosition, moved
 * toward the next tab by mPositionOffset. updateIndicatorPosition stores these values and redraws,
 * and updateTabTextColor recolours the TextView children. setViewPage only colours the tabs for
 * the pager's current page and keeps no reference to the pager.
 */
package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.android.launcher.R;

/**
 * The drawer's personal / work tab titles, with an indicator under the selected one that follows
 * the pager as it moves.
 */
public class SlidingTabStrip extends LinearLayout {
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mSelectedColor;
    private final int mUnselectedColor;
    private int mPosition;
    private float mPositionOffset;

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so without this call the indicator would never
        // be drawn.
        setWillNotDraw(false);
        mIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.all_apps_tabs_indicator_height);
        mSelectedColor = context.getColor(R.color.all_apps_tab_selected);
        mUnselectedColor = context.getColor(R.color.all_apps_tab_unselected);
        mIndicatorPaint.setColor(mSelectedColor);
    }

    public void setViewPage(ViewPager viewPager) {
        updateTabTextColor(viewPager.getCurrentItem());
    }

    public void updateIndicatorPosition(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    public void updateTabTextColor(int selectedPosition) {
        // The index counts every child, so a child that is not a TextView still takes up a tab
        // position.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selectedPosition ? mSelectedColor : mUnselectedColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(mPosition);
        // getChildAt gives null for an index out of range, for example before any tab has been
        // added; nothing is drawn then.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View nextTab = getChildAt(mPosition + 1);
        // Example: tab 0 spans 0 to 200, tab 1 spans 200 to 400, and the offset is 0.25, so the
        // bar spans 50 to 250.
        if (nextTab != null && mPositionOffset > 0f) {
            left += (nextTab.getLeft() - left) * mPositionOffset;
            right += (nextTab.getRight() - right) * mPositionOffset;
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
