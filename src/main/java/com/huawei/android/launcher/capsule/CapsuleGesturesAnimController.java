/*
 * Runs a return-to-home animation whose end rectangle is the capsule's on-screen bounds.
 * getToRectF reads the current capsule from the ExitAppAnimationManager singleton and sizes the
 * rectangle by the recents orientation. getScaleAndFasterValue adjusts the inherited per-frame
 * scale. Once its stretched branch is taken, the private mIsUseOld flag stays true for this
 * instance, so every later frame keeps that branch.
 */
package com.huawei.android.launcher.capsule;

import android.graphics.RectF;

import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnToHomeAnim;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewScale;

import java.util.Optional;

/**
 * 胶囊按压动画控制
 *
 */
public class CapsuleGesturesAnimController extends ReturnToHomeAnim {
    /**
     * ①动画经过拐点, 加快执行或纯速度减慢
     * ②先加快执行再扩大圆, 比率会大于1, 后续就直接使用扩大圆
     * ③动画经过拐点, 纯速度完成动画, 使用此变量做区别
     */
    private boolean mIsUseOld = false;

    public CapsuleGesturesAnimController() {
    }

    public CapsuleGesturesAnimController(float cornerRadius, float dragLength, float velocity,
            WindowTransformSwipeHandler windowTransformSwipeHandler, long animDuration) {
        super(cornerRadius, dragLength, velocity, windowTransformSwipeHandler, animDuration);
    }

    @Override
    protected Optional<ViewScale> getScaleAndFasterValue(ViewScale taskUnionViewScale, float dragValue,
            float midFractionWithFasterValue, ViewScale taskViewScale, ViewScale fasterPreviousViewScale) {
        // Either null input ends the step with an empty Optional after logging a warning.
        if (taskUnionViewScale == null || fasterPreviousViewScale == null) {
            Logger.warn("CapsuleGesturesAnimController", "getScaleAndFasterValue input parameter is incorrect.");
            return Optional.empty();
        }
        float newFraction = updatePercentByToScale(midFractionWithFasterValue, fasterPreviousViewScale);
        // ①永远使用按上一次执行比率后，第一次task成为很小的点不扩大点
        ViewScale slightlyChangeToScale = getScaleAndFasterValue(taskUnionViewScale);
        // Float.compare below zero means ratios() is strictly less than newFraction. For example,
        // with ratios() 0.3 and newFraction 0.5 the branch runs: a scaleX of 0.2 gives a scaleY of
        // 0.1. Equal values skip the branch unless the flag is already set.
        if (mIsUseOld || Float.compare(slightlyChangeToScale.ratios(), newFraction) < 0) {
            // ②加快形态的点大于原来的点比率扩大点，执行加快形态点扩大比率到原来点
            slightlyChangeToScale.setScaleY(slightlyChangeToScale.getScaleX() * newFraction);

            // ③使用旧矩阵方式
            mIsUseOld = true;
        }
        return Optional.of(slightlyChangeToScale);
    }

    @Override
    public RectF getToRectF(ExitAnimationInfo launchViewAnimInfo, int orientation, boolean isTablet,
            boolean hasNavBar) {
        CapsuleInfoWrapper capsuleInfoWrapper = ExitAppAnimationManager.getInstance().getCapsuleInfo();
        // With no capsule registered, this returns an all-zero RectF.
        if (capsuleInfoWrapper == null) {
            return new RectF();
        }

        RectF capsuleBound = capsuleInfoWrapper.getCapsuleBound();
        PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();

        // Resolve capsule dimension by the recents orientation.
        int capsuleWidth = (int) orientationHandler.getPrimaryValue(capsuleBound.width(), capsuleBound.height());
        // Both casts to int drop the fraction, so a capsule 199.6 pixels wide yields 199.
        int capsuleHeight = (int) orientationHandler.getSecondaryValue(capsuleBound.width(), capsuleBound.height());

        // The origin stays at the capsule's left and top. Only the width and height can trade
        // places, depending on how the orientation handler picks its primary and secondary values.
        return new RectF(capsuleBound.left, capsuleBound.top, capsuleBound.left + capsuleWidth,
                capsuleBound.top + capsuleHeight);
    }
}
