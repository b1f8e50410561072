/*
 * Keeps a paged grid's page indicator in step with the grid, and turns a click or long-press on a
 * hovered dot into a smooth scroll to that page. The layout manager reports page changes through
 * the listener callbacks, and clicks can scroll only once setLayoutManager has supplied it.
 */
package com.huawei.android.launcher.productive.allapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.productive.PcBasePageIndicator;
import com.huawei.android.launcher.utils.Logger;

public class PagerGridPageIndicator extends PcBasePageIndicator implements PagerGridLayoutManager.PageListener,
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Stays null until setLayoutManager is called; until then, clicks and long-presses only log.
     */
    private PagerGridLayoutManager mPagerGridLayoutManager;

    public PagerGridPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void setLayoutManager(PagerGridLayoutManager layoutManager) {
        mPagerGridLayoutManager = layoutManager;
    }

    @Override
    public void onPageSizeChanged(int pageSize) {
        // Stored in the inherited count, then invalidate redraws the dots.
        mScreenCount = pageSize;
        invalidate();
    }

    @Override
    public void onPageSelect(int nextPageIndex) {
        mCurrentScreen = nextPageIndex;
        invalidate();
    }

    @Override
    public void onClick(View view) {
        Logger.info("PagerGridPageIndicator ", "onClick " + mCurrHoveredScreen);
        if (mPagerGridLayoutManager != null) {
            // -1 means no page is hovered
            if (mCurrHoveredScreen != -1 && mCurrentScreen != mCurrHoveredScreen) {
                // Scrolls only when the hovered dot differs from the current page, so clicking the
                // active dot does nothing.
                mPagerGridLayoutManager.smoothScrollToPage(mCurrHoveredScreen);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Logger.info("PagerGridPageIndicator ", "onLongClick " + mCurrHoveredScreen);
        if (mPagerGridLayoutManager != null) {
            if (mCurrHoveredScreen != -1 && mCurrentScreen != mCurrHoveredScreen) {
                mPagerGridLayoutManager.smoothScrollToPage(mCurrHoveredScreen);
            }
        }
        // Returning true consumes the long-press, so the same gesture is not also delivered as a
        // click.
        return true;
    }
}
