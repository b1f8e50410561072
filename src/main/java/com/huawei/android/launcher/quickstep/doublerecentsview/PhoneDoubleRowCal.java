/*
 * Sizes and places the recents card for the two-row phone layout. The card spans 24% to 48% of
 * screen height, so its height is always 24% of it, and in portrait it is shifted down by 58% of
 * the status bar height. The size is stored in LayoutUtils before windowRect is set, without any
 * orientation mapping. getSpaceY gives the gap between rows, and getReturnX uses the stored width.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;

/**
 * 多行布局手机状态下layout计算类
 */

public class PhoneDoubleRowCal extends MultiRowRecentsLayoutCal {
    private static final String TAG = "PhoneDoubleRowCal";

    /**
     * 重载init
     *
     * @param context 上下文
     * @param view 实际对象
     * @param config 配置
     */
    @Override
    public void init(Context context, RecentsView view, Config config) {
        // Only delegates; mContext, which getSpaceY reads, is set by this call.
        super.init(context, view, config);
    }

    /**
     * 计算最近任务卡片的位置
     *
     * @param context 上下文
     * @param windowRect 手机窗口位置
     */
    @Override
    public void calculateLauncherTaskSize(Context context, Rect windowRect) {
        Logger.info(TAG, "calculateLauncherTaskSize");
        if (context == null || windowRect == null) {
            return;
        }
        Point localScreenSize = CellNumCalculator.getScreenSize(context, false, true);
        // scaling
        float targetTop = localScreenSize.y * 0.24f;
        float localTargetBottom = localScreenSize.y * 0.48f;
        float localTargetScaling = localTargetBottom - targetTop;
        // Top down offset
        if (!LayoutUtils.isLandscape()) {
            float statusBarHeight = BaseActivity.getStatusBarHeight() * 0.58f;
            localTargetBottom += statusBarHeight;
            targetTop += statusBarHeight;
        }
        float baseTargetWidth;
        // With no positive aspect ratio, the width follows the screen proportion; otherwise the
        // height is divided by the ratio.
        if (Float.compare(mViewConfig.getAspectRatio(), 0f) <= 0) {
            baseTargetWidth = localScreenSize.x * localTargetScaling / localScreenSize.y;
        } else {
            baseTargetWidth = localTargetScaling / mViewConfig.getAspectRatio();
        }
        LayoutUtils.setTaskWidth(Math.round(baseTargetWidth));
        LayoutUtils.setTaskHeight(Math.round(localTargetScaling));
        float taskSpace = mViewConfig.getSpaceX();
        windowRect.set(Math.round(localScreenSize.x - taskSpace - baseTargetWidth), Math
                        .round(targetTop), Math.round(localScreenSize.x - taskSpace),
                Math.round(localTargetBottom));
        calculateConfig(baseTargetWidth + taskSpace, localScreenSize.x);
    }

    /**
     * 上下层widget间隔
     *
     * @return 间隔高度
     */
    @Override
    public int getSpaceY() {
        Point localScreenSize = CellNumCalculator.getScreenSize(mContext, false, true);
        // The gap is 9% of screen height minus the task header height, and it turns negative if
        // the header is taller. For example, with a height of 2400 it is 216 minus the header.
        int localVerticalSpace = (int) (localScreenSize.y * 0.09f) - LayoutUtils.getTaskHeaderHeight();
        return localVerticalSpace;
    }

    @Override
    public int getReturnX() {
        if (mRecentsView == null) {
            return getMinScrollX();
        }
        // The threshold comes from getLastValuePageCount, while the multiplier uses the config's
        // last page count. For example, a count of 6, width 400 and gap 30 give (6 / 2 - 1) * 430
        // = 860.
        if (mRecentsView.getChildCount() >= getLastValuePageCount()) {
            int iterationX = LayoutUtils.getTaskWidth() + mViewConfig.getSpaceX();
            return (mViewConfig.getLastPageCount() / 2 - 1) * iterationX;
        } else {
            return getMinScrollX();
        }
    }
}
