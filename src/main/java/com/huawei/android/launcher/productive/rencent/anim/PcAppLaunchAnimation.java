/*
 * Drives an app-open animation in which a floating app icon grows from its own bounds toward the
 * full window. For each progress value, applyToView takes an interpolated scale from
 * getViewInterpolation and base sizes from the parent class's getProgressParams. It then computes
 * a centered icon rectangle, a window rectangle with the window's aspect ratio, a corner radius
 * and an alpha, and pushes them to the PcFloatingIconView. Window cropping uses
 * getWindowCropInterpolation, and the interpolator fields drive the timing curves.
 */
package com.huawei.android.launcher.productive.rencent.anim;

import android.animation.Animator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.views.PcFloatingIconView;
import com.huawei.android.launcher.utils.Logger;

/**
 * Define params to show open app animation.
 *
 */
public class PcAppLaunchAnimation extends PcBaseLaunchAnimation {
    /**
     * Create a app launch animation.
     *
     * @param launcher The current launcher activity
     * @param window The target animate window
     * @param floatingView The targets icon
     * @param windowRect The animate window rect
     * @param deviceProfile The device profile
     */
    public PcAppLaunchAnimation(PcHomeLauncher launcher, View window, PcFloatingIconView floatingView,
                                Rect windowRect, RectF deviceProfile) {
        super(launcher, window, floatingView, windowRect, deviceProfile);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }

    /**
     * Only a PcFloatingIconView supplies the animate bitmap used for the inset; any other view
     * just logs a warning and leaves the inset unchanged.
     */
    @Override
    void updateRectInset(View floatingView) {
        if (floatingView instanceof PcFloatingIconView) {
            updateViewRectInset(((PcFloatingIconView) floatingView).getAnimateBitmap());
        } else {
            Logger.warn("PcAppLaunchAnimation ", "view is not FloatingIconView, can't get animateBitmap!");
        }
    }

    /**
     * The curve has two parts: the first half of progress uses the part-one interpolator scaled by
     * 0.93, and the second half uses the part-two interpolator scaled by 0.07 and offset by 0.93.
     */
    @Override
    float getViewInterpolation(float percent) {
        if (percent < 0.5f) {
            return convertInterpolatorPercent(percent, 0.0f, 0.5f,
                    mIconPartOneInterpolator) * 0.93f;
        } else {
            return convertInterpolatorPercent(percent, 0.5f, 1.0f,
                    mIconPartTwoInterpolator) * 0.07f + 0.93f;
        }
    }

    /**
     * Alpha timing is taken only from the 0.1 to 0.2 span of progress, shaped by the alpha path
     * interpolator.
     */
    @Override
    float getWindowAlphaInterpolation(float percent) {
        return convertInterpolatorPercent(percent, 0.1f, 0.2f,
                mIconWindowAlphaInterpolator);
    }

    @Override
    protected void applyToView(float percent) {
        if (!(mFloatingView instanceof PcFloatingIconView)) {
            Logger.warn("PcAppLaunchAnimation ", "Floating view is not FloatingIconView, can not start app animation!");
            return;
        }

        // Past 30% progress the floating icon is hidden and no further geometry is computed.
        if (percent > 0.3f) {
            mFloatingView.setVisibility(View.GONE);
            return;
        }

        float viewInterpolationValue = getViewInterpolation(percent);
        RectF cropRectF = new RectF(mWindowRect);
        LaunchProgressParams progressParams = getProgressParams(percent);
        // Without progress parameters nothing is updated for this frame.
        if (progressParams == null) {
            return;
        }

        RectF iconRectF = new RectF();

        // The ratio is 1 when the interpolation is 0 and grows toward window width over view
        // width; e.g. window 1000, view 100 and interpolation 0.5 give 900 * 0.5 / 100 + 1 = 5.5.
        float iconAnimateMaxRatio = (progressParams.mWindowBaseWidth - progressParams.mViewBaseWidth)
                * viewInterpolationValue / progressParams.mViewBaseWidth + 1.0f;

        Rect baseViewRect = new Rect(mWindowRect);

        calculateWindowCrop(baseViewRect, progressParams, mTargets[0], cropRectF);

        float viewRectBottom = mViewOuterRect.height() * iconAnimateMaxRatio;
        float viewRectRight = mViewOuterRect.width() * iconAnimateMaxRatio;
        // The icon rectangle is the outer view rectangle scaled by the ratio and kept centered on
        // the progress center point.
        iconRectF.set(progressParams.mCenterX - viewRectRight / 2.0f,
                progressParams.mCenterY - viewRectBottom / 2.0f,
                progressParams.mCenterX + viewRectRight / 2.0f,
                progressParams.mCenterY + viewRectBottom / 2.0f);

        float windowTargetRectBottom;
        float windowTargetRectRight;
        // Portrait keeps the icon width and derives the height from the window aspect; e.g. width
        // 200 on a 1000 x 2000 window gives height 400. Landscape keeps the height instead, and a
        // zero base side yields 0 rather than dividing.
        if (progressParams.mIsPortrait) {
            windowTargetRectBottom = Float.compare(baseViewRect.width(), 0.0f) == 0 ? 0
                    : viewRectRight * baseViewRect.height() / baseViewRect.width();
            windowTargetRectRight = viewRectRight;
        } else {
            windowTargetRectBottom = viewRectBottom;
            windowTargetRectRight = Float.compare(baseViewRect.height(), 0.0f) == 0 ? 0
                    : viewRectBottom * baseViewRect.width() / baseViewRect.height();
        }

        RectF windowTargetRectF = new RectF();
        windowTargetRectF.set(
                progressParams.mCenterX- windowTargetRectRight / 2.0f,
                progressParams.mCenterY - windowTargetRectBottom / 2.0f,
                progressParams.mCenterX + windowTargetRectRight / 2.0f,
                progressParams.mCenterY + windowTargetRectBottom / 2.0f);

        // The corner radius scales by the same ratio as the icon so the rounding stays in
        // proportion.
        float viewTargetCornerRadius = mViewCorner * iconAnimateMaxRatio;

        // Alpha is one minus the progress mapped over the 0.1 to 0.2 span.
        float animateAlpha = 1 - convertPercent(percent, 0.1f, 0.2f);
        ((PcFloatingIconView) mFloatingView).update(windowTargetRectF, iconRectF, animateAlpha,
            viewInterpolationValue, viewTargetCornerRadius);
    }

    @Override
    protected float getWindowCropInterpolation(float percent) {
        PcFloatingIconView floatingView = (PcFloatingIconView) mFloatingView;
        float viewInterpolation = getViewInterpolation(percent);
        // A null floating view counts as non-adaptive, which gets the 0.2 delay and the path crop
        // interpolator; adaptive icons crop from the start with a linear curve.
        boolean isAdaptiveIcon = floatingView != null && floatingView.isAdaptiveIcon();
        float delay = isAdaptiveIcon ? 0.0f : 0.2f;
        BaseInterpolator interpolator = isAdaptiveIcon ? mAdaptiveCropInterpolator : mWindowCropInterpolator;
        // The icon's interpolated scale is fed here rather than the raw percent, so cropping
        // follows the icon's timing.
        return convertInterpolatorPercent(viewInterpolation, delay, 1.0f, interpolator);
    }

    @Override
    float getCorner(float percent) {
        // The corner grows linearly with progress.
        return percent * 0.2173913f;
    }

    private final PathInterpolator mIconWindowAlphaInterpolator = new PathInterpolator(0.32f, 0.94f, 0.6f, 1f);

    /**
     * the icon animation is two part, part 1 is between 0 ~ 0.5f, and part 2 is
     * between 0.5f to 1.0f. In order to achieve the two part effect, create interpolator respectively
     */
    private final PathInterpolator mIconPartOneInterpolator = new PathInterpolator(0.28f, 0.0f, 0.3f, 0.79f);
    private final PathInterpolator mIconPartTwoInterpolator = new PathInterpolator(0.23f, 0.9f, 0.55f, 1.0f);

    /**
     * Used for window cropping only when the icon is not adaptive.
     */
    private final PathInterpolator mWindowCropInterpolator = new PathInterpolator(0.21f, 0.0f, 0.05f, 0.0f);
    private final BaseInterpolator mAdaptiveCropInterpolator = new LinearInterpolator();
}
