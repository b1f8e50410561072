package com.huawei.android.launcher.productive.rencent.anim;

import android.animation.Animator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.FloatingFormView;

/**
 * PcFormLaunchAnimation, used for responsing launch 2d windows in form cards
 *
 */
public class PcFormLaunchAnimation extends PcBaseLaunchAnimation {

    /**
     * Used for both view progress and window crop, so the card and the crop move in step.
     */
    public static final PathInterpolator FORM_INTERPOLATOR = new PathInterpolator(0.21f, 0f, 0.05f, 1f);
    private final PathInterpolator mFormWindowAlphaInterpolator = new PathInterpolator(0.32f, 0.94f, 0.6f, 1f);

    /**
     * PcFormLaunchAnimation constructure and the construcure of
     * PcBaseLaunchAnimation
     *
     * @param context Context（MainLauncher）
     * @param view the minisreen view
     * @param floatingView Floating window（Actuallyisfloatingfromview）
     * @param windowRect the windows position clip rect after rotate, has set
     *            aspect
     * @param viewRect Sreen layout rect（Exclude cards border around，positions
     *            in minisource)
     */
    public PcFormLaunchAnimation(PcHomeLauncher context, View view, View floatingView, Rect windowRect,
            RectF viewRect) {
        super(context, view, floatingView, windowRect, viewRect);
    }

    /**
     * onAnimationStart
     *
     * @param animation animation
     */
    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }

    @Override
    float getViewInterpolation(float fraction) {
        return FORM_INTERPOLATOR.getInterpolation(fraction);
    }

    /**
     * Obtains the corner radius of the window or card.
     *
     * @param width the card width, not used
     * @return the radius
     */
    @Override
    float getCorner(float width) {
        if (mFloatingView == null || mFloatingView.getContext() == null
                || mFloatingView.getContext().getResources() == null
                || mFloatingView.getContext().getResources().getDisplayMetrics() == null) {
            // Without display metrics this returns 16 raw pixels instead of 16dp.
            return 16;
        }
        return mFloatingView.getContext().getResources().getDisplayMetrics().density * 16;
    }

    @Override
    protected float getWindowCropInterpolation(float fraction) {
        return FORM_INTERPOLATOR.getInterpolation(fraction);
    }

    @Override
    float getWindowAlphaInterpolation(float fraction) {
        // Window alpha is 0 until fraction 0.05 and reaches 1 at 0.25. The base class then caps 1
        // at 0.99.
        return convertInterpolatorPercent(fraction, 0.05f, 0.25f, mFormWindowAlphaInterpolator);
    }

    /**
     * update view of rect, not have frame about physics window, this is a no math animation
     *
     */
    @Override
    void updateRectInset(View view) {

    }

    /**
     * Apply to view
     *
     * @param fraction the percent about animator
     */
    @Override
    protected void applyToView(float fraction) {
        if (!(mFloatingView instanceof FloatingFormView)) {
            Logger.warn("PcFormLaunchAnimation ", "Floating view is null, can not start form animation!");
            return;
        }
        // After fraction 0.2 the form view is hidden, and the window surface alone carries the
        // rest of the animation.
        if (fraction > 0.2f) {
            mFloatingView.setVisibility(View.GONE);
            return;
        }

        LaunchProgressParams params = getProgressParams(fraction);
        if (params == null) {
            return;
        }
        RectF baseRect = new RectF(mWindowRect);
        Rect crop = new Rect(mWindowRect);
        // Requires setRemoteAnimationTargetSet to have run, since it reads the first target.
        calculateWindowCrop(crop, params, mTargets[0], baseRect);

        // Same transform as a mode 0 app target, so the floating form stays over the cropped
        // window while it is visible.
        Matrix matrix = new Matrix();
        float scale = getWindowCropScale(params);
        matrix.preScale(scale, scale);
        matrix.preTranslate(-baseRect.centerX(), -baseRect.centerY());
        matrix.postTranslate(params.mCenterX, params.mCenterY);
        baseRect = new RectF(crop);
        matrix.mapRect(baseRect);

        FloatingFormView formView = (FloatingFormView) mFloatingView;
        formView.update(baseRect, mViewCorner);
    }
}
