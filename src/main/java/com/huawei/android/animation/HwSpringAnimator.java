package com.huawei.android.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;
import android.view.View;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.android.launcher.animutils.HwSpringAnimation.ViewProperty;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;

/**
 * Spring animator of the vendor framework: one property runs from its start value to its final
 * value on a spring of the given response (its period, in seconds) and damping ratio, through
 * androidx's SpringAnimation, on the main thread. A view's property (a ViewProperty ordinal) is set
 * on the view at each frame; a surface's property (a SurfaceProperty ordinal) is composed by the
 * system's compositor, which is not on this host, so only its value runs. Listeners hear the start
 * and the end (or the cancel, then the end), as an Animator's do.
 */
public class HwSpringAnimator extends Animator {
    private static final String TAG = "HwSpringAnimator";

    /** The spring's end is its distance to the final value shrunk to this part (for getDuration). */
    private static final double SETTLE_PART = 0.001;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final View mTarget;

    private final boolean mIsSurface;

    private final int mProperty;

    private float mValue;

    private float mFinalValue;

    private float mResponse;

    private float mDampingRatio;

    private float mOffsetX;

    private long mStartDelay;

    private boolean mIsStarted;

    private SpringAnimation mSpring;

    /**
     * The target view is kept for its property; only the spring values appear in the log.
     */
    public HwSpringAnimator(android.view.View target, int property, float finalValue, float response,
            float dampingRatio) {
        mTarget = target;
        mIsSurface = false;
        mProperty = property;
        mFinalValue = finalValue;
        mResponse = response;
        mDampingRatio = dampingRatio;
        Logger.info(TAG, "HwSpringAnimator constructor"
                + " property:" + property
                + " finalValue:" + finalValue
                + " response:" + response
                + " dampingRatio:" + dampingRatio);
    }

    @Override
    public void start() {
        Logger.info(TAG, "HwSpringAnimator start");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(this::start);
            return;
        }
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        for (AnimatorListener listener : listeners()) {
            listener.onAnimationStart(this);
        }
        if (mStartDelay > 0) {
            mMainHandler.postDelayed(this::runSpring, mStartDelay);
        } else {
            runSpring();
        }
    }

    private void runSpring() {
        if (!mIsStarted || mSpring != null) {
            return;
        }
        if (mResponse <= 0 || mValue == mFinalValue) {
            // No period, or nowhere to go: the value is there at the next frame, after the other
            // springs started with this one.
            mMainHandler.post(() -> {
                if (mIsStarted && mSpring == null) {
                    end();
                }
            });
            return;
        }
        SpringAnimation spring = new SpringAnimation(new FloatValueHolder(mValue));
        spring.setSpring(new SpringForce(mFinalValue));
        setSpringForce(spring);
        if (isUnitProperty()) {
            spring.setMinimumVisibleChange(SpringAnimation.MIN_VISIBLE_CHANGE_SCALE);
        }
        spring.addUpdateListener((animation, value, velocity) -> {
            mValue = value;
            apply();
        });
        spring.addEndListener((animation, isCanceled, value, velocity) -> {
            if (animation == mSpring) {
                mSpring = null;
                mValue = value;
                apply();
                finish(false);
            }
        });
        mSpring = spring;
        spring.start();
    }

    private void setSpringForce(SpringAnimation spring) {
        // The response is the spring's period: stiffness (2 pi / response)^2 for a unit mass.
        double omega = 2 * Math.PI / mResponse;
        spring.getSpring().setStiffness((float) (omega * omega))
                .setDampingRatio(Math.max(mDampingRatio, 0f));
    }

    private boolean isUnitProperty() {
        if (mIsSurface) {
            // Scale x, scale y and alpha of a surface.
            return mProperty >= 2 && mProperty <= 4;
        }
        return mProperty == ViewProperty.SCALE_X.ordinal() || mProperty == ViewProperty.SCALE_Y.ordinal()
                || mProperty == ViewProperty.ALPHA.ordinal();
    }

    /** The value (and the offset) on the view's property; a surface's is left to the compositor. */
    private void apply() {
        if (mIsSurface || mTarget == null || mProperty < 0 || mProperty >= ViewProperty.values().length) {
            return;
        }
        float value = mValue + mOffsetX;
        switch (ViewProperty.values()[mProperty]) {
            case TRANSLATION_X:
                mTarget.setTranslationX(value);
                break;
            case TRANSLATION_Y:
                mTarget.setTranslationY(value);
                break;
            case TRANSLATION_Z:
                mTarget.setTranslationZ(value);
                break;
            case SCALE_X:
                mTarget.setScaleX(value);
                break;
            case SCALE_Y:
                mTarget.setScaleY(value);
                break;
            case ROTATION:
                mTarget.setRotation(value);
                break;
            case ROTATION_X:
                mTarget.setRotationX(value);
                break;
            case ROTATION_Y:
                mTarget.setRotationY(value);
                break;
            case ABSOLUTE_X:
                mTarget.setX(value);
                break;
            case ABSOLUTE_Y:
                mTarget.setY(value);
                break;
            case ABSOLUTE_Z:
                mTarget.setZ(value);
                break;
            case ALPHA:
                mTarget.setAlpha(value);
                break;
            default:
                // Crop insets and the corner radius are the vendor render node's, not a view's.
                break;
        }
    }

    private void finish(boolean isCanceled) {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;
        SpringAnimation spring = mSpring;
        mSpring = null;
        if (spring != null && spring.isRunning()) {
            spring.cancel();
        }
        for (AnimatorListener listener : listeners()) {
            if (isCanceled) {
                listener.onAnimationCancel(this);
            }
            listener.onAnimationEnd(this);
        }
    }

    private ArrayList<AnimatorListener> listeners() {
        return getListeners() == null ? new ArrayList<>() : new ArrayList<>(getListeners());
    }

    @Override
    public void cancel() {
        Logger.info(TAG, "HwSpringAnimator cancel");
        finish(true);
    }

    @Override
    public void end() {
        Logger.info(TAG, "HwSpringAnimator end");
        mValue = mFinalValue;
        apply();
        finish(false);
    }

    @Override
    public void addListener(Animator.AnimatorListener listener) {
        Logger.info(TAG, "HwSpringAnimator addListener");
        super.addListener(listener);
    }

    /**
     * A spring's length is its own (see getDuration), so a duration is dropped. The return type
     * lets call chains stay typed as HwSpringAnimator.
     */
    @Override
    public HwSpringAnimator setDuration(long duration) {
        return this;
    }

    @Override
    public void removeListener(Animator.AnimatorListener listener) {
        Logger.info(TAG, "HwSpringAnimator removeListener");
        super.removeListener(listener);
    }

    @Override
    public void removeAllListeners() {
        Logger.info(TAG, "HwSpringAnimator removeAllListeners");
        super.removeAllListeners();
    }

    @Override
    public void setStartDelay(long startDelay) {
        Logger.info(TAG, "HwSpringAnimator setStartDelay startDelay:" + startDelay);
        mStartDelay = startDelay;
    }

    /** A spring has its own curve: an interpolator is not used. */
    @Override
    public void setInterpolator(TimeInterpolator value) {
        Logger.info(TAG, "HwSpringAnimator setInterpolator");
    }

    @Override
    public long getStartDelay() {
        return mStartDelay;
    }

    /**
     * How long the spring takes to settle: its distance shrinks by exp(-damping * omega * t), and it
     * has settled at SETTLE_PART of it. 0 for a spring with no period.
     */
    @Override
    public long getDuration() {
        if (mResponse <= 0) {
            return 0;
        }
        double decay = Math.max(mDampingRatio, 0.1) * 2 * Math.PI / mResponse;
        return (long) (1000 * Math.log(1 / SETTLE_PART) / decay);
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    @Override
    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * A spring of a surface's property (a SurfaceProperty ordinal); the view is the home's root
     * view, which the surface belongs to.
     */
    public HwSpringAnimator(android.view.SurfaceControl surfaceControl, View view, int property, float finalValue, float response, float dampingRatio) {
        mTarget = view;
        mIsSurface = true;
        mProperty = property;
        mFinalValue = finalValue;
        mResponse = response;
        mDampingRatio = dampingRatio;
        Logger.info(TAG, "HwSpringAnimator constructor"
                + " property:" + property
                + " finalValue:" + finalValue
                + " response:" + response
                + " dampingRatio:" + dampingRatio);
    }

    public void setStartValue(float value) {
        Logger.info(TAG, "HwSpringAnimator setStartValue"
                + " startValue:" + value);
        mValue = value;
    }

    /**
     * The offset is added to the value the property shows. The log text says setOffset, not
     * setOffsetX.
     */
    public void setOffsetX(float offsetX) {
        Logger.info(TAG, "HwSpringAnimator setOffset"
                + " offsetX:" + offsetX);
        mOffsetX = offsetX;
        apply();
    }

    /** The property is at the value at once; a running spring ends there. */
    public void updateFinalValueWithoutAnimation(float value) {
        Logger.info(TAG, "HwSpringAnimator updateFinalValueWithoutAnimation"
                + " finalValue:" + value);
        mFinalValue = value;
        mValue = value;
        apply();
        finish(false);
    }

    /**
     * A running spring is turned to the new final value (keeping its speed); a stopped one starts
     * from where it is. The blend is the vendor's handover between springs, not modelled.
     */
    public void updateFinalValue(float finalValue, float response, float dampingRatio, float blendDuration) {
        Logger.info(TAG, "HwSpringAnimator updateFinalValue"
                + " finalValue:" + finalValue
                + " response:" + response
                + " dampingRatio:" + dampingRatio
                + " blendDuration:" + blendDuration);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(() -> updateFinalValue(finalValue, response, dampingRatio, blendDuration));
            return;
        }
        mFinalValue = finalValue;
        mResponse = response;
        mDampingRatio = dampingRatio;
        if (mSpring != null && response > 0) {
            setSpringForce(mSpring);
            mSpring.animateToFinalPosition(finalValue);
        } else if (mIsStarted) {
            finish(false);
            start();
        } else {
            start();
        }
    }

    /**
     * The vendor runs a background animation at its own frame rate; the spring is the same here.
     * The log text says setIsBackgroundAnimation.
     */
    public void setBackgroundAnimationFlag(boolean isBackground) {
        Logger.info(TAG, "HwSpringAnimator setIsBackgroundAnimation"
                + " isBackground:" + isBackground);
    }

    /** The surface is the compositor's to draw, which is not on this host: the value runs on. */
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
