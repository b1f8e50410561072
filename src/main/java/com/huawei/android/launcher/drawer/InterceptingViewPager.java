package com.huawei.android.launcher.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the drawer's personal and work tabs. Paging is locked while a search shows its
 * results, and a gesture the drawer takes (closing it from the top of the list) is not paged.
 */
public class InterceptingViewPager extends ViewPager {
    private AllAppsContainerView mAllAppsContainerView;
    private boolean mCanScroll = true;

    public InterceptingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllAppsContainerView(AllAppsContainerView allAppsContainerView) {
        mAllAppsContainerView = allAppsContainerView;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        if (mAllAppsContainerView != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && mAllAppsContainerView.shouldScrollContainer(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
