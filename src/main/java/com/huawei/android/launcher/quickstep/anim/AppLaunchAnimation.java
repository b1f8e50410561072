/*
 * Morphs a floating icon view into the launched app window, frame by frame, on top of
 * BaseLaunchAnimation. For each progress value v, applyToView first asks isNeedIconAnim whether
 * the icon should still be drawn; past a threshold it hides the floating view and stops. Otherwise
 * it maps v through getViewInterpolation, scales the icon's outer rect toward the window width,
 * and passes the crop rect to calculateWindowCrop. It then hands window rect, icon rect, alpha,
 * progress and corner radius to FloatingIconView.update. When middle-ground mode is enabled and
 * mIsStartMiddleGround is set, the interpolation methods switch to one shared curve.
 */
package com.huawei.android.launcher.quickstep.anim;

import android.animation.Animator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.middleground.MiddleGroundConstant;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.views.FloatingIconView;

/**
 *
 * Launcher launch animation to launch an application
 *
 */
public class AppLaunchAnimation extends BaseLaunchAnimation {
    /**
     * Window alpha curve, applied only over the 0.1 to 0.2 stretch of progress in
     * getWindowAlphaInterpolation.
     */
    private final PathInterpolator mIconWindowAlphaInterpolator =
            new PathInterpolator(0.32f, 0.94f, 0.6f, 1.0f);

    /**
     * First half of the icon curve, used while v is below 0.5 and scaled by 0.93.
     */
    private final PathInterpolator mIconPartOneInterpolator
            = new PathInterpolator(0.28f, 0f, 0.3f, 0.79f);
    /**
     * Second half of the icon curve, used from v = 0.5 on and adding at most 0.07 on top of 0.93.
     */
    private final PathInterpolator mIconPartTwoInterpolator
            = new PathInterpolator(0.23f, 0.9f, 0.55f, 1f);

    // Window crop interpolator, control the rect change speed on the screen
    private final PathInterpolator mWindowCropInterpolator =
            new PathInterpolator(0.21f, 0.0f, 0.05f, 0.0f);
    /**
     * Linear crop curve for adaptive icons, which start cropping from progress 0 instead of 0.2.
     */
    private final BaseInterpolator mAdaptiveCropInterpolator = new LinearInterpolator();

    public AppLaunchAnimation(View targetView, FloatingIconView floatingView, Rect rect, RectF view) {
        super(targetView, floatingView, rect, view);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Super runs first so base start handling happens before the beta trace opens;
        // onAnimationEnd closes that same trace.
        super.onAnimationStart(animation);
        PerfTestUtils.beginTraceForBeta("appLaunchAnim");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        PerfTestUtils.endTraceForBeta();
    }

    @Override
    void updateRectInset(View floatingView) {
        // Only a FloatingIconView gets its rect inset updated; any other view is logged and left
        // as is.
        if (floatingView instanceof FloatingIconView) {
            updateViewRectInset((FloatingIconView) floatingView);
        } else {
            Logger.warn("AppLaunchAnimation ", "view is not FloatingIconView, can't get animateBitmap!");
        }
    }

    @Override
    float getViewInterpolation(float v) {
        if (MiddleGroundUtils.isMiddleGroundModeEnabled() && mIsStartMiddleGround) {
            return convertInterpolatorPercent(v, 0.0f, 1.0f, MiddleGroundConstant.MIDDLE_GROUND_INTERPOLATOR);
        }
        // If each converted value runs from 0 to 1, the icon covers 93% of its travel in the first
        // half of v and the last 7% in the second half.
        return v < 0.5f ? convertInterpolatorPercent(v, 0.0f, 0.5f, mIconPartOneInterpolator) * 0.93f
                : 0.93f + (convertInterpolatorPercent(v, 0.5f, 1.0f, mIconPartTwoInterpolator) * 0.07f);
    }

    @Override
    float getWindowAlphaInterpolation(float v) {
        // Window alpha curve
        return convertInterpolatorPercent(v, 0.1f, 0.2f, mIconWindowAlphaInterpolator);
    }

    @Override
    protected void applyToView(float v, View backGround) {
        if (!isNeedIconAnim(v, backGround)) {
            return;
        }
        float viewInterpolation = getViewInterpolation(v);
        // In split screen the target rect comes from the split window, otherwise from the
        // full-window icon mapping.
        RectF winRectF = (isSplitScreen() ? getSplitWinToRectF(mWindowRect) : getWinRect4IconView(mWindowRect));
        LaunchProgressParams progressParams = getProgressParams(v, mViewRect, winRectF);
        // Without progress params this frame draws nothing and the floating view keeps its last
        // state.
        if (progressParams == null) {
            return;
        }

        // Window final crop rect
        Rect cropRect = new Rect();
        // The crop rect starts as the window rect rounded to whole pixels before
        // calculateWindowCrop adjusts it.
        winRectF.round(cropRect);

        // Calculate the final icon view scale and position
        float viewScale = Float.compare(progressParams.mViewBaseWidth, 0f) == 0 ? 1.0f :
                (progressParams.mWindowBaseWidth - progressParams.mViewBaseWidth)
                        * viewInterpolation / progressParams.mViewBaseWidth + 1.0f;
        // Update window final crop rect and final window scale
        calculateWindowCrop(cropRect, progressParams, mTargets[0], winRectF);

        // overview view final width
        float overviewWidth = mViewOuterRect.width() * viewScale;
        // viewScale grows from 1 toward windowBaseWidth / viewBaseWidth. For example, a view base
        // of 100, a window base of 400 and an interpolation of 0.5 give 300 * 0.5 / 100 + 1 = 2.5.
        // A zero view base keeps the scale at 1.
        float overviewHeight = mViewOuterRect.height() * viewScale;

        // The icon's outer rect is centred on the progress centre, so it grows about that point.
        RectF outerViewRect = new RectF(progressParams.mCenterX - overviewWidth / 2,
                progressParams.mCenterY - overviewHeight / 2,
                progressParams.mCenterX + overviewWidth / 2,
                progressParams.mCenterY + overviewHeight / 2);
        // Final outerViewRect width and height
        float outerWidth;
        float outerHeight;
        // Portrait keeps the icon width and takes the height from the crop's aspect ratio. For
        // example, a crop of 1080x2340 with overviewWidth 540 gives a height of 1170. Landscape
        // does the reverse, and a zero crop side yields 0 rather than a division by zero.
        if (progressParams.mIsPortrait) {
            outerWidth = overviewWidth;
            outerHeight = Float.compare(cropRect.width(), 0f) == 0 ? 0f
                    : cropRect.height() * overviewWidth / cropRect.width();
        } else {
            outerHeight = overviewHeight;
            outerWidth = Float.compare(cropRect.height(), 0f) == 0 ? 0f
                    : cropRect.width() * overviewHeight / cropRect.height();
        }
        // window final position
        RectF windowRectF = new RectF(progressParams.mCenterX - outerWidth / 2,
                progressParams.mCenterY - outerHeight / 2,
                progressParams.mCenterX + outerWidth / 2,
                progressParams.mCenterY + outerHeight / 2);
        // The corner radius scales with the icon, so it widens in step with the rect.
        float newRadius = mViewCorner * viewScale;

        // Alpha is 1 minus convertPercent over the 0.1 to 0.2 window, the same range used by
        // getWindowAlphaInterpolation.
        float windowAlpha = 1.0f - convertPercent(v, 0.1f, 0.2f);
        if (mFloatingView instanceof FloatingIconView) {
            ((FloatingIconView) mFloatingView)
                    .update(windowRectF, outerViewRect, windowAlpha, viewInterpolation, newRadius);
        }
    }

    /**
     * Returns false if the view is not a FloatingIconView. It also returns false, and sets the
     * view to GONE, once v exceeds the threshold, so later frames return early here too.
     */
    private boolean isNeedIconAnim(float v, View backGround) {
        if (!(mFloatingView instanceof FloatingIconView)) {
            Logger.warn("AppLaunchAnimation ", "Floating view is not FloatingIconView, can not start app animation!");
            return false;
        }
        // Hide the floating icon once the progress passes the threshold.
        if (Float.compare(v, RecentsAnimUtils.getAnimationTurboSwitch()
                && (RecentsAnimUtils.getAnimationTurboSwitch()
                || !LauncherFormChildAnimationProxyUtils.isClickChildIconInForm(backGround))
                && !CombinationShortcutUtils.isClickCombinationShortcut(backGround) ? 0.01f : 0.3f) > 0) {
            mFloatingView.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    @Override
    protected float getWindowCropInterpolation(float v) {
        // A non-icon floating view gets crop progress 1 on every frame.
        if (!(mFloatingView instanceof FloatingIconView)) {
            return 1.0f;
        }
        FloatingIconView view = (FloatingIconView) mFloatingView;
        // Crop progress follows the icon's interpolated progress rather than raw v, so crop and
        // icon scale stay in step.
        float viewInterpolator = getViewInterpolation(v);

        // When end the animation, the icon with transparent background, start crop more quickly.
        boolean isAdaptiveIcon = view.isAdaptiveIcon();
        if (MiddleGroundUtils.isMiddleGroundModeEnabled() && mIsStartMiddleGround) {
            return convertInterpolatorPercent(viewInterpolator, 0.0f,
                    1.0f, MiddleGroundConstant.MIDDLE_GROUND_INTERPOLATOR);
        } else {
            // Adaptive icons crop linearly across the whole range; other icons wait until the icon
            // progress passes 0.2 and then use mWindowCropInterpolator.
            return convertInterpolatorPercent(viewInterpolator, isAdaptiveIcon ? 0f : 0.2f, 1.0f,
                    isAdaptiveIcon ? mAdaptiveCropInterpolator : mWindowCropInterpolator);
        }
    }

    /**
     * For example, a size of 46 gives a radius of about 10.
     */
    @Override
    float getCorner(float v) {
        // Corner radius is a fixed ratio of the given size.
        return v * 0.2173913f;
    }
}
