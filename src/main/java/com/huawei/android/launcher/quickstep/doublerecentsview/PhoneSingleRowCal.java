/*
 * Sizes a single, horizontally centred recents card for phones. Top and bottom come from the
 * LayoutUtils scale fractions, with a portrait offset added to both, and the width comes from the
 * aspect ratio. After mapping through the view's orientation handler, the stored width and height
 * are read back from the mapped rect. Unlike the other single-row variants, it does not call
 * calculateConfig.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.RecentsActivity;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.touch.PagedOrientationHandler;

/**
 * recent单行layout计算类
 */

public class PhoneSingleRowCal extends SingleRowRecentsLayoutCal {
    @Override
    public void calculateLauncherTaskSize(Context context, Rect windowRect) {
        if (context == null || windowRect == null || mRecentsView == null) {
            return;
        }
        PagedOrientationHandler targetHandler = mRecentsView.getOrientationHandler();
        boolean isLandscape;
        // The landscape check reads the context when isThirdHome() is true, and LayoutUtils
        // otherwise.
        if (TouchInteractionService.isThirdHome()) {
            isLandscape = Utilities.isLandscape(context);
        } else {
            isLandscape = LayoutUtils.isLandscape();
        }
        // The last flag is true only when the context is not a RecentsActivity and no fold mode
        // change is in progress.
        Point localScreenSize = LayoutUtil.getScreenSize(context, true, true, true,
                !(context instanceof RecentsActivity)
                        && !FoldDeviceManager.getIsModeChange());
        targetHandler.updatePointSize(localScreenSize);
        // For example, with height 2400, top scale 0.2 and bottom scale 0.3, top is 480, bottom is
        // 1680 and height is 1200.
        float localTargetTop = localScreenSize.y * LayoutUtils.getTopScale();
        float localTargetBottom = localScreenSize.y * (1 - LayoutUtils.getBottomScale());
        // Up and down displacement
        if (!isLandscape) {
            float localTargetOffsetYY = LayoutUtils.getTaskViewOffsetY();
            localTargetTop += localTargetOffsetYY;
            localTargetBottom += localTargetOffsetYY;
        }
        float baseTargetWidth;
        float targetSingleWidth;
        float baseTargetHeight = localTargetBottom - localTargetTop;
        // In this branch baseTargetWidth holds a width-to-height ratio, not a width; the real
        // width is targetSingleWidth.
        if (Float.compare(mViewConfig.getAspectRatio(), 0f) <= 0) {
            baseTargetWidth = (float) (localScreenSize.x * 1.0 / localScreenSize.y);
            targetSingleWidth = baseTargetHeight * baseTargetWidth;
        } else {
            baseTargetWidth = mViewConfig.getAspectRatio();
            // With a configured ratio, landscape divides the height by it and portrait multiplies.
            if (isLandscape) {
                targetSingleWidth = baseTargetHeight / baseTargetWidth;
            } else {
                targetSingleWidth = baseTargetHeight * baseTargetWidth;
            }
        }
        // 水平居中起点
        float baseTargetWidthStart = (localScreenSize.x - targetSingleWidth) / 2.0f;
        windowRect.set(Math.round(baseTargetWidthStart), Math
                        .round(localTargetTop), Math.round(targetSingleWidth + baseTargetWidthStart),
                Math.round(localTargetBottom));
        targetHandler.transitionRect(windowRect, localScreenSize, true);
        // The sizes are read from the rect after transitionRect, so they reflect the mapped,
        // rounded values.
        LayoutUtils.setTaskWidth(windowRect.width());
        LayoutUtils.setTaskHeight(windowRect.height());
    }

    @Override
    public float getPortraitScale() {
        return 0.58f;
    }

    @Override
    public float getLandScale() {
        return 0.31f;
    }

    @Override
    public float getBottomPortraitScale() {
        return 0.18f;
    }

    @Override
    public float getBottomLandScale() {
        return 0.28f;
    }
}
