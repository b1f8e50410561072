/*
 * Sizes and places the recents card for a single row on a landscape phone: the card's bottom sits
 * at 83.6% of screen height and its height is 42.6% of it. The rect is right-aligned, mapped
 * through the recents orientation handler, stored in LayoutUtils and passed to calculateConfig.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.touch.PagedOrientationHandler;

/**
 * recent单行layout计算类， 手机横屏
 */

public class PhoneLandSingleRowCal extends RemoteSingleRowCal {
    @Override
    public void calculateLauncherTaskSize(Context context, Rect windowRect) {
        if (context == null || windowRect == null) {
            return;
        }
        float localTaskSpacing = mViewConfig.getSpaceX();
        Point localScreenSize = CellNumCalculator.getScreenSize(context, false, true);
        PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();
        orientationHandler.updatePointSize(localScreenSize);
        float localTargetBottom = localScreenSize.y * 0.836f;
        // Despite its name, this value is the card height, and the top is bottom - localTargetTop.
        // For example, with a height of 1080, bottom is 903, height is 460 and top is 443.
        float localTargetTop = localScreenSize.y * 0.42600003f;
        // scaling
        float baseTargetWidth;
        // With no positive aspect ratio, the width follows the screen proportion; otherwise the
        // height is divided by the ratio.
        if (Float.compare(mViewConfig.getAspectRatio(), 0f) <= 0) {
            baseTargetWidth = localScreenSize.x * localTargetTop / localScreenSize.y;
        } else {
            baseTargetWidth = localTargetTop / mViewConfig.getAspectRatio();
        }
        // 设置位置
        windowRect.set(Math.round(localScreenSize.x - localTaskSpacing - baseTargetWidth), Math
                        .round(localTargetBottom - localTargetTop), Math.round(localScreenSize.x
                        - localTaskSpacing), Math.round(localTargetBottom));
        // Mapping happens after the rect is filled in screen coordinates, and the stored sizes
        // follow the handler's primary and secondary axes.
        orientationHandler.transitionRect(windowRect, localScreenSize, true);
        LayoutUtils.setTaskWidth(
                orientationHandler.getPrimaryValue(Math.round(baseTargetWidth), Math.round(localTargetTop)));
        LayoutUtils.setTaskHeight(
                orientationHandler.getSecondaryValue(Math.round(baseTargetWidth), Math.round(localTargetTop)));
        calculateConfig(baseTargetWidth + localTaskSpacing, localScreenSize.x);
    }

    /**
     * This fraction and the landscape one below are fixed and do not depend on fold state.
     */
    @Override
    public float getBottomPortraitScale() {
        return 0.18f;
    }

    @Override
    public float getBottomLandScale() {
        return 0.15f;
    }
}
