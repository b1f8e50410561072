/*
 * Decides, for each touch on the recent-apps row of the dock, whether the row takes the event
 * before its children do. The right-to-left direction is read once in the constructor and kept in
 * mIsRtl for every later touch.
 */
package com.huawei.android.launcher.productive.dock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * function: Pc dock View.
 */
public class PcRecentDockView extends LinearLayout {
    private static final String TAG = "PcRecentDockView ";

    private boolean mIsRtl = false;

    private boolean mIsDragging = false;

    public PcRecentDockView(Context context) {
        super(context);
        mIsRtl = RtlUtil.isRtl(getResources());
    }

    /**
     * set is Dragging to control the event.
     * @param isDragging the dragging state
     */
    public void setIsDragging(boolean isDragging) {
        Logger.info(TAG, "setIsDragging old:" + mIsDragging + " new:" + isDragging);
        mIsDragging = isDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a drag is in progress the row never intercepts, so the drag keeps getting the
        // events.
        if (event == null || mIsDragging) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        int childCount = getChildCount();
        // Children are checked from last to first. The first one whose left-right span holds x,
        // and whose hot area misses the shifted point, makes the row intercept. If none does, the
        // LinearLayout default decides.
        for (int index = childCount - 1; index >= 0; index--) {
            View v = getChildAt(index);
            if (v != null && x >= v.getLeft() && x <= v.getRight()) {
                int index2 = index;
                if (mIsRtl) {
                    index2 = childCount - 1 - index;
                }

                // With padding 8, width 60 and slot 1, a touch at x 100 is checked at x 32.
                boolean pointInDockArea = PcDockUtils.isPointInDockArea(v,
                        x - PcDockLayoutInfo.getDockIconHorPadding() - index2 * v.getMeasuredWidth(), y);
                Logger.info(TAG, "pointInDockArea:" + pointInDockArea + " child:" + v);
                if (!pointInDockArea) {
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(event);
    }
}
