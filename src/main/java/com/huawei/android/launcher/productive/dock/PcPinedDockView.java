/*
 * Decides, for each touch on this horizontal row of pinned dock icons, whether the row takes the
 * event before its children do. While setIsDragging has set the drag flag, nothing is intercepted.
 * Otherwise a touch inside a child's left and right edges, but outside the area PcDockUtils
 * accepts for that child, is intercepted.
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
public class PcPinedDockView extends LinearLayout {
    private static final String TAG = "PcPinedDockView ";

    private boolean mIsDragging = false;

    public PcPinedDockView(Context context) {
        super(context);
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
        if (event == null || mIsDragging) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        int childCount = getChildCount();

        for (int index = childCount - 1; index >= 0; index--) {
            View v = getChildAt(index);
            if (v != null && x >= v.getLeft() && x <= v.getRight()) {
                int index2 = index;
                // In right-to-left layout the slot number is mirrored, so with 4 children the
                // child at index 0 is treated as slot 3.
                if (RtlUtil.isRtl(getResources())) {
                    index2 = childCount - 1 - index;
                }

                // The x passed on is shifted left by the icon padding plus slot times measured
                // width; with padding 8, width 60 and slot 2, x 150 becomes 22.
                boolean pointInHotArea = PcDockUtils.isPointInDockArea(v,
                        x - PcDockLayoutInfo.getDockIconHorPadding() - index2 * v.getMeasuredWidth(), y);
                Logger.info(TAG, "pointInHotArea:" + pointInHotArea + " child:" + v);
                if (!pointInHotArea) {
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(event);
    }
}
