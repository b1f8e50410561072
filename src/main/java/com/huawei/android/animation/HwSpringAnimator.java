package com.huawei.android.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.SurfaceControl;
import android.view.View;

import com.huawei.android.launcher.utils.Logger;

/**
 * Spring animator stub: it never animates, it only logs the calls made on it.
 */
public class HwSpringAnimator extends Animator {
    private static final String TAG = "HwSpringAnimator";

    /**
     * The target view is neither stored nor logged; only the spring values appear in the log.
     */
    public HwSpringAnimator(android.view.View target, int property, float finalValue, float response,
            float dampingRatio) {
        Logger.info(TAG, "HwSpringAnimator constructor"
                + " property:" + property
                + " finalValue:" + finalValue
                + " response:" + response
                + " dampingRatio:" + dampingRatio);
    }

    @Override
    public void start() {
        // No frames run and no listener is notified, so work waiting for the animation to end
        // never runs.
        Logger.info(TAG, "HwSpringAnimator start");
    }

    @Override
    public void cancel() {
        Logger.info(TAG, "HwSpringAnimator cancel");
    }

    @Override
    public void end() {
        // No final value is applied, so the view stays wherever it was when end() is called.
        Logger.info(TAG, "HwSpringAnimator end");
    }

    /**
     * The listener is not stored, so it is never called back.
     */
    @Override
    public void addListener(Animator.AnimatorListener listener) {
        Logger.info(TAG, "HwSpringAnimator addListener");
    }

    /**
     * Duration is dropped without a log line, and getDuration still returns 0. The return type
     * lets call chains stay typed as HwSpringAnimator.
     */
    @Override
    public HwSpringAnimator setDuration(long duration) {
        return this;
    }

    @Override
    public void removeListener(Animator.AnimatorListener listener) {
        Logger.info(TAG, "HwSpringAnimator removeListener");
    }

    @Override
    public void removeAllListeners() {
        Logger.info(TAG, "HwSpringAnimator removeAllListeners");
    }

    @Override
    public void setStartDelay(long startDelay) {
        Logger.info(TAG, "HwSpringAnimator setStartDelay startDelay:" + startDelay);
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        Logger.info(TAG, "HwSpringAnimator setInterpolator");
    }

    /**
     * @return always 0
     */
    @Override
    public long getStartDelay() {
        return 0;
    }

    /**
     * @return always 0
     */
    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Stays false even after start(), so callers checking this never see the animation as running.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    /**
     * Like the other constructor, this drops the surface and view and keeps nothing for later
     * updates.
     */
    public HwSpringAnimator(android.view.SurfaceControl surfaceControl, View view, int property, float finalValue, float response, float dampingRatio) {
        Logger.info(TAG, "HwSpringAnimator constructor"
                + " property:" + property
                + " finalValue:" + finalValue
                + " response:" + response
                + " dampingRatio:" + dampingRatio);
    }

    public void setStartValue(float value) {
        Logger.info(TAG, "HwSpringAnimator setStartValue"
                + " startValue:" + value);
    }

    /**
     * The log text says setOffset, not setOffsetX.
     */
    public void setOffsetX(float offsetX) {
        Logger.info(TAG, "HwSpringAnimator setOffset"
                + " offsetX:" + offsetX);
    }

    public void updateFinalValueWithoutAnimation(float value) {
        Logger.info(TAG, "HwSpringAnimator updateFinalValueWithoutAnimation"
                + " finalValue:" + value);
    }

    public void updateFinalValue(float finalValue, float response, float dampingRatio, float blendDuration) {
        Logger.info(TAG, "HwSpringAnimator updateFinalValue"
                + " finalValue:" + finalValue
                + " response:" + response
                + " dampingRatio:" + dampingRatio
                + " blendDuration:" + blendDuration);
    }

    /**
     * The log text says setIsBackgroundAnimation.
     */
    public void setBackgroundAnimationFlag(boolean isBackground) {
        Logger.info(TAG, "HwSpringAnimator setIsBackgroundAnimation"
                + " isBackground:" + isBackground);
    }

    public void updateSurface(View view, SurfaceControl surfaceControl, int appStage) {
        Logger.info(TAG, "HwSpringAnimator updateSurface"
                + " appStage:" + appStage);
    }

    /**
     * Calls {@link #updateSurface} and then {@link #updateFinalValue}.
     */
    public void updateSurfaceAndFinalValue(View view, SurfaceControl surfaceControl,
            int appStage, float finalValue, float response, float dampingRatio, float blendDuration) {
        updateSurface(view, surfaceControl, appStage);
        updateFinalValue(finalValue, response, dampingRatio, blendDuration);
    }
}
