/*
 * Sizes and places the single-row recents card on large screens. Card height and bottom are fixed
 * fractions of screen height, chosen by fold state and orientation, and the width comes from the
 * aspect ratio. The card is right-aligned, mapped through the recents orientation handler, stored
 * in LayoutUtils and passed to calculateConfig. The scale getters return height and bottom
 * fractions that match the fold state.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.touch.PagedOrientationHandler;

/**
 * pad大屏单行布局cal
 */

public class PadSingleRowLayoutCal extends RemoteSingleRowCal {
    @Override
    public void calculateLauncherTaskSize(Context context, Rect windowRect) {
        // An early return leaves windowRect and the stored sizes untouched. Unlike the double-row
        // variant, the handler comes from RecentsAnimUtils rather than a RecentsView.
        if (context == null || windowRect == null) {
            return;
        }
        boolean isLandscape = LayoutUtils.isLandscape();
        Point localScreenSize = CellNumCalculator.getScreenSize(context, false, true);
        PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();
        orientationHandler.updatePointSize(localScreenSize);

        float taskHeight;
        float taskBottom;
        // Fold-full uses 60% of the height, with the bottom at 87% in landscape and 85% in
        // portrait; other devices use the helper fractions below.
        if (mViewConfig.isLocalDeviceFoldFull()) {
            taskHeight = localScreenSize.y * 0.6f;
            taskBottom = localScreenSize.y * (isLandscape ? 0.87f : 0.85f);
        } else {
            taskHeight = getPadTaskHeight(isLandscape, localScreenSize);
            taskBottom = getPadTaskBottom(isLandscape, localScreenSize);
        }
        // In portrait, 30% of the status bar height is added to the bottom only; top is bottom -
        // height, so the card shifts down at the same size.
        if (!isLandscape) {
            taskBottom = taskBottom + BaseActivity.getStatusBarHeight() * 0.3f;
        }
        float taskWidth;
        // With no positive aspect ratio, the width follows the screen proportion. Otherwise the
        // ratio multiplies the height: a height of 1000 at ratio 0.6 gives 600.
        if (Float.compare(mViewConfig.getAspectRatio(), 0f) <= 0) {
            taskWidth = localScreenSize.x * taskHeight / localScreenSize.y;
        } else {
            taskWidth = mViewConfig.getAspectRatio() * taskHeight;
        }
        float taskSpace = mViewConfig.getSpaceX();
        // The rect is right-aligned: right is screen width - gap and left is right - width.
        windowRect.set(Math.round(localScreenSize.x - taskSpace - taskWidth), Math
                        .round(taskBottom - taskHeight), Math.round(localScreenSize.x - taskSpace),
                Math.round(taskBottom));
        orientationHandler.transitionRect(windowRect, localScreenSize, true);
        LayoutUtils.setTaskWidth(
                orientationHandler.getPrimaryValue(Math.round(taskWidth), Math.round(taskHeight)));
        LayoutUtils.setTaskHeight(orientationHandler.getSecondaryValue(
                Math.round(taskWidth), Math.round(taskHeight)));
        // The per-card step passed on is card width plus gap.
        calculateConfig(taskWidth + taskSpace, localScreenSize.x);
    }

    private float getPadTaskHeight(boolean isLandscape, Point localScreenSize) {
        return localScreenSize.y * (isLandscape ? 0.6232f : 0.48160002f);
    }

    private float getPadTaskBottom(boolean isLandscape, Point localScreenSize) {
        return localScreenSize.y * (isLandscape ? 0.8732f : 0.7516f);
    }

    /**
     * Matches the height fractions in calculateLauncherTaskSize for portrait: 0.6 for fold-full,
     * 0.4816 otherwise.
     */
    @Override
    public float getPortraitScale() {
        if (mViewConfig.isLocalDeviceFoldFull()) {
            return 0.6f;
        }
        return 0.48160002f;
    }

    /**
     * Matches the landscape height fractions: 0.6 for fold-full, 0.6232 otherwise.
     */
    @Override
    public float getLandScale() {
        if (mViewConfig.isLocalDeviceFoldFull()) {
            return 0.6f;
        }
        return 0.6232f;
    }

    @Override
    public float getBottomPortraitScale() {
        if (mViewConfig.isLocalDeviceFoldFull()) {
            return 0.15f;
        }
        return 0.25f;
    }

    @Override
    public float getBottomLandScale() {
        if (mViewConfig.isLocalDeviceFoldFull()) {
            return 0.13f;
        } else {
            return 0.13f;
        }
    }
}
