/*
 * Launches a form by morphing a floating form view toward the app window, on top of
 * BaseLaunchAnimation. applyToView hides the form once progress passes 0.2. Before that, it builds
 * a matrix that scales the cropped window rect about winRectF's centre and moves it to the
 * progress centre, then hands the mapped frame and corner radius to FloatingFormView.update.
 * Outside middle-ground mode, both view and crop progress follow FORM_INTERPOLATOR directly.
 */
package com.huawei.android.launcher.quickstep.anim;

import android.animation.Animator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.huawei.android.launcher.middleground.MiddleGroundConstant;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.views.FloatingFormView;

/**
 *
 * Launcher launch animation to launch a form
 *
 */
public class FormLaunchAnimation extends BaseLaunchAnimation {
    // interpolator to adjust the time curve.
    public static final PathInterpolator FORM_INTERPOLATOR
            = new PathInterpolator(0.21f, 0.0f, 0.05f, 1.0f);

    /**
     * Form window alpha curve, applied over the 0.05 to 0.25 stretch of progress.
     */
    private final PathInterpolator mFormWindowAlphaInterpolator =
            new PathInterpolator(0.32f, 0.94f, 0.6f, 1.0f);

    // Window crop interpolator, control the rect change speed on the screen
    private final PathInterpolator mFormWindowCropInterpolator =
            new PathInterpolator(0.21f, 0.0f, 0.05f, 0.0f);

    public FormLaunchAnimation(View targetView, View floatingView, Rect rect, RectF view) {
        super(targetView, floatingView, rect, view);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        PerfTestUtils.beginTraceForBeta("formLaunchAnimation");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        PerfTestUtils.endTraceForBeta();
    }

    @Override
    float getViewInterpolation(float v) {
        if (MiddleGroundUtils.isMiddleGroundModeEnabled() && mIsStartMiddleGround) {
            return convertInterpolatorPercent(v, 0.0f, 1.0f, MiddleGroundConstant.MIDDLE_GROUND_INTERPOLATOR);
        }

        return FORM_INTERPOLATOR.getInterpolation(v);
    }

    @Override
    float getCorner(float v) {
        // The corner is 16 dp converted to pixels: density 3 gives 48, and a null floating view
        // falls back to 16.
        float density = mFloatingView != null ? mFloatingView.getContext().getResources().getDisplayMetrics().density
                : 1.0f;
        return 16.0f * density;
    }

    @Override
    float getWindowAlphaInterpolation(float v) {
        return convertInterpolatorPercent(v, 0.05f, 0.25f, mFormWindowAlphaInterpolator);
    }

    @Override
    protected float getWindowCropInterpolation(float v) {
        if (MiddleGroundUtils.isMiddleGroundModeEnabled() && mIsStartMiddleGround) {
            // In middle-ground mode the crop curve is applied on top of view progress instead of
            // raw v.
            float viewInterpolator = getViewInterpolation(v);
            return convertInterpolatorPercent(viewInterpolator, 0.0f,
                    1.0f, mFormWindowCropInterpolator);
        }

        return FORM_INTERPOLATOR.getInterpolation(v);
    }

    @Override
    protected void applyToView(float v, View view) {
        if (!(mFloatingView instanceof FloatingFormView)) {
            Logger.warn("FormLaunchAnimation ", "Floating view is null, can not start form animation!");
            return;
        }
        // Past 0.2 progress the form is hidden and the view is never updated again in this frame.
        if (v > 0.2f) {
            mFloatingView.setVisibility(View.GONE);
            return;
        }

        RectF winRectF = getWinRect4IconView(mWindowRect);
        LaunchProgressParams progressParams = getProgressParams(v, mViewRect, winRectF);
        if (progressParams == null) {
            return;
        }

        // Window final crop rect
        Rect cropRect = new Rect(mWindowRect);
        // Unlike the icon launch, the crop starts from the unrounded full window rect mWindowRect.
        calculateWindowCrop(cropRect, progressParams, mTargets[0], winRectF);

        Matrix transformMatrix = new Matrix();
        // Calculate the final form view scale and position
        float windowCropScale = getWindowCropScale(progressParams);
        // preTranslate is applied before preScale, so each point is first moved so winRectF's
        // centre is at the origin, then scaled. postTranslate then moves it to the progress
        // centre. For example, centre (540,1170), scale 0.5 and target (200,300) map (640,1170) to
        // (250,300).
        transformMatrix.preScale(windowCropScale, windowCropScale);
        transformMatrix.preTranslate(-winRectF.centerX(), -winRectF.centerY());
        transformMatrix.postTranslate(progressParams.mCenterX, progressParams.mCenterY);
        RectF frame = new RectF(cropRect);
        transformMatrix.mapRect(frame);

        ((FloatingFormView) mFloatingView).update(frame, mViewCorner);
    }

    /**
     * Left empty because the form view is hidden after 0.2 progress rather than inset.
     */
    @Override
    void updateRectInset(View floatingView) {
        // Form will hide floating view, so not need do something here.
    }
}
