/*
 * Sizes and places the recents task card for the two-row layout on large screens, and builds the
 * staggered exit animation. calculateLauncherTaskSize takes card height and bottom as fractions of
 * screen height, chosen by fold state, display type and orientation, and derives the width from
 * the aspect ratio. It then fills windowRect, stores the card size in LayoutUtils and passes the
 * per-card step to calculateConfig. getReturnX reads the stored size, so it gives meaningful
 * values only after calculateLauncherTaskSize has run. getTaskViewExitOverAnim animates columns of
 * two indices from the far left toward the focused pair, adding 50 ms of delay per visible column.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.touch.PagedOrientationHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 多行布局ipad大屏设备计算类
 */

public class PadDoubleRowLayoutCal extends MultiRowRecentsLayoutCal {
    @Override
    public Collection<Animator> getTaskViewExitOverAnim(int focusPage, PropertySetter setter, int duration) {
        // The capacity of 8 is only an initial size; the list grows if more animators are added.
        ArrayList<Animator> animatorList = new ArrayList<>(8);
        // Index focusIndex and focusIndex - 1 form the focused pair, and focusIndex - 2 and
        // focusIndex - 3 form the neighbouring pair on the left.
        int focusIndex = getFocusPage(focusPage);
        int preFocusPage2Index = focusIndex - 2;
        // The left sweep starts getExitAnimCountLeftUp() indices before the neighbouring pair. For
        // example, with focusIndex 9 and a count of 5, it starts at 2 and animates pairs (2,3) and
        // (4,5), then stops at 6.
        int preFocusPage2CloseIndex = preFocusPage2Index - mViewConfig.getExitAnimCountLeftUp();
        ExitAnimatorBuilder animatorBuilder = new ExitAnimatorBuilder(mRecentsView);
        int position = 1;
        int delay = 0;

        // 向左bound动画
        while (preFocusPage2CloseIndex < focusIndex - 3) {
            boolean isNextTopTaskViewVisible = animatorBuilder
                    .addNextLeftFocusTaskViewAnim(animatorList, setter,
                            new ExitAnimatorConfig(preFocusPage2CloseIndex, duration, delay), position);
            boolean isNextBottomTaskViewVisible = animatorBuilder
                    .addNextLeftFocusTaskViewAnim(animatorList, setter,
                            new ExitAnimatorConfig(preFocusPage2CloseIndex + 1, duration, delay), position);
            // The delay and position advance only if at least one card in the column is visible,
            // so off-screen columns add no empty gap to the stagger.
            if (isNextTopTaskViewVisible || isNextBottomTaskViewVisible) {
                delay = delay + 50;
                position = position + 1;
            }
            // Step to the next column, two indices to the right.
            preFocusPage2CloseIndex = preFocusPage2CloseIndex + 2;
        }

        // 相邻及焦点动画
        boolean preFocusPage2TaskViewVisible = animatorBuilder.addLeftFocusTaskViewAnim(animatorList, setter,
                new ExitAnimatorConfig(preFocusPage2Index, duration, delay));
        boolean preFocusTaskViewVisible = animatorBuilder.addLeftFocusTaskViewAnim(animatorList, setter,
                new ExitAnimatorConfig(focusIndex - 3, duration, delay));
        // The focused pair gets a further 50 ms only if a neighbouring card was actually animated;
        // otherwise it starts together with the last visible column.
        if (preFocusPage2TaskViewVisible || preFocusTaskViewVisible) {
            delay = delay + 50;
        }
        animatorBuilder
                .addFocusTaskViewAnim(animatorList, setter, new ExitAnimatorConfig(focusIndex, duration, delay));
        animatorBuilder
                .addFocusTaskViewAnim(animatorList, setter, new ExitAnimatorConfig(focusIndex - 1, duration, delay));
        return animatorList;
    }

    @Override
    public int getReturnX() {
        // Without a view there is no child count or orientation handler, so the minimum scroll is
        // returned.
        if (mRecentsView == null) {
            return getMinScrollX();
        }
        // The return position is used only when the children fill at least the last-page count;
        // fewer tasks fall back to the minimum scroll.
        if (mRecentsView.getChildCount() >= mViewConfig.getLastPageCount()) {
            // One step is the card size on the primary axis plus the horizontal gap. For example,
            // with a last-page count of 6, a width of 300 and a gap of 20, the result is (6 / 2 -
            // 1) * 320 = 640, using integer division.
            int iterationX = mRecentsView.getOrientationHandler().getPrimaryValue(LayoutUtils.getTaskWidth(),
                    LayoutUtils.getTaskHeight()) + mViewConfig.getSpaceX();
            return (mViewConfig.getLastPageCount() / 2 - 1) * iterationX;
        } else {
            return getMinScrollX();
        }
    }

    @Override
    public void calculateLauncherTaskSize(Context context, Rect windowRect) {
        // An early return leaves windowRect and the stored LayoutUtils sizes as they were.
        if (context == null || windowRect == null || mRecentsView == null) {
            return;
        }

        float taskWidth;
        float taskHeight;
        float taskBottom;
        boolean isLandscape = LayoutUtils.isLandscape();
        // Only portrait shifts the card down by the task view offset; landscape uses 0.
        float localTargetOffsetYY = isLandscape ? 0 : LayoutUtils.getTaskViewOffsetY();
        Point localScreenSize = CellNumCalculator.getScreenSize(context, false, true);
        PagedOrientationHandler orientationHandler = mRecentsView.getOrientationHandler();
        // The handler must know the current screen size before transitionRect and the
        // primary/secondary lookups below use it.
        orientationHandler.updatePointSize(localScreenSize);
        // Four cases, fold-full or not crossed with pad display or not, each pass a pair of height
        // fractions and a pair of bottom fractions to getTaskScale together with isLandscape.
        if (mViewConfig.isLocalDeviceFoldFull()) {
            if (mViewConfig.isDisplayDevicePad()) {
                taskHeight = getTaskScale(isLandscape, 0.26400003f, 0.26400003f) * localScreenSize.y;
                taskBottom = localScreenSize.y * getTaskScale(isLandscape, 0.53400004f, 0.51400006f);
            } else {
                taskHeight = getTaskScale(isLandscape, 0.24800001f, 0.24800001f) * localScreenSize.y;
                taskBottom = localScreenSize.y * getTaskScale(isLandscape, 0.518f, 0.49800003f);
            }
        } else {
            if (mViewConfig.isDisplayDevicePad()) {
                taskHeight = getTaskScale(isLandscape, 0.246f, 0.3f) * localScreenSize.y;
                taskBottom = localScreenSize.y * getTaskScale(isLandscape, 0.496f, 0.48000002f);
            } else {
                taskHeight = getTaskScale(isLandscape, 0.27060002f, 0.2838f) * localScreenSize.y;
                taskBottom = localScreenSize.y * getTaskScale(isLandscape, 0.5206f, 0.4638f);
            }
        }
        // The portrait offset is applied to the bottom only, and top is later derived as bottom -
        // height, so the card moves without changing height.
        taskBottom = localTargetOffsetYY + taskBottom;
        taskWidth = calculateTaskWidth(localScreenSize, isLandscape, taskHeight);
        float taskSpace = mViewConfig.getSpaceX();
        // The card is right-aligned, inset by the gap. For example, with screen width 1600, gap 40
        // and width 500, right is 1560 and left is 1060.
        windowRect.set(Math.round(localScreenSize.x - taskSpace - taskWidth), Math
                        .round(taskBottom - taskHeight), Math.round(localScreenSize.x - taskSpace),
                Math.round(taskBottom));
        // The rect is built in screen coordinates and then mapped through the orientation handler.
        orientationHandler.transitionRect(windowRect, localScreenSize, true);
        // The stored width is the primary-axis value and the stored height the secondary-axis
        // value, so they follow the handler's axis order rather than raw width and height.
        LayoutUtils.setTaskWidth(orientationHandler.getPrimaryValue(Math.round(taskWidth), Math.round(taskHeight)));
        LayoutUtils.setTaskHeight(orientationHandler.getSecondaryValue(
                Math.round(taskWidth), Math.round(taskHeight)));
        // calculateConfig receives the distance from one card to the next, card width plus gap.
        calculateConfig(taskWidth + taskSpace, localScreenSize.x);
    }

    private float calculateTaskWidth(Point screenSize, boolean isLandscape, float taskHeight) {
        float taskWidth;
        // A non-positive aspect ratio falls back to the screen's proportion. For example, a height
        // of 600 on a 1600x2560 screen gives a width of 375.
        if (Float.compare(mViewConfig.getAspectRatio(), 0f) <= 0) {
            taskWidth = taskHeight * screenSize.x * 1.0f / screenSize.y;
        } else if (mViewConfig.isLocalTaskDisplay()) {
            taskWidth = isLandscape ? taskHeight / mViewConfig.getAspectRatio() :
                    taskHeight * mViewConfig.getAspectRatio();
        } else {
            taskWidth = taskHeight / mViewConfig.getAspectRatio();
        }
        return taskWidth;
    }

    /**
     * Returns the same height fractions as calculateLauncherTaskSize: 0.248 for fold-full,
     * otherwise 0.3, which is one of the two values passed in the pad non-fold-full case.
     */
    @Override
    public float getPortraitScale() {
        if (mViewConfig.isLocalDeviceFoldFull()) {
            return 0.24800001f;
        }
        return 0.3f;
    }

    /**
     * 0.246 is the other fraction passed to getTaskScale in the pad non-fold-full case.
     */
    @Override
    public float getLandScale() {
        if (mViewConfig.isLocalDeviceFoldFull()) {
            return 0.24800001f;
        }
        return 0.246f;
    }
}
