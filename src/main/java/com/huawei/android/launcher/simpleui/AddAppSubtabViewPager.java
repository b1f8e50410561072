/*
 * A ViewPager that takes over a touch stream once the finger has moved sideways more than the
 * system touch slop since the last event, and leaves other gestures to its children.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * add app subtab view pager
 */
public class AddAppSubtabViewPager extends ViewPager {
    private Context mContext;
    /**
     * Scaled touch slop in pixels, read once at construction.
     */
    private int mTouchSlop;
    private int mLastMotionX;

    public AddAppSubtabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The parent's decision stands for actions other than down and move, and for a move that
        // stays within the slop.
        boolean intercept = super.onInterceptTouchEvent(event);
        // 只拦截水平方向的滑动事件
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final int x = (int) event.getX();

                mLastMotionX = x;
                // Never intercepts on down, so children always receive the start of a gesture.
                intercept = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) event.getX();

                // Distance is measured from the previous move, not from the down point. With a
                // slop of 8 and steps of 5 px, the check never passes and the parent's result is
                // returned each time; vertical motion is ignored.
                if (Math.abs(xDiff - mLastMotionX) > mTouchSlop) {
                    intercept = true;
                }

                mLastMotionX = xDiff;
                break;

            default:
                break;
        }
        return intercept;
    }
}
