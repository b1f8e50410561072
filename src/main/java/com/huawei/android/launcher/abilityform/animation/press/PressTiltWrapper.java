package com.huawei.android.launcher.abilityform.animation.press;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.dynamicanimation.interpolator.SpringInterpolator;

public class PressTiltWrapper {
    private static final String LOG_TAG = "PressTiltWrapper";
    private static final int PRESS_MAX_DISTANCE = 50;
    private static final int MOVE_MIN_DISTANCE = 15;
    private static final int ANIM_MOVE_DURATION = 200;

    private float mDamping;
    private float mStiffness;
    private float mMomentCoefficient;
    private float mMaxDegree;
    private float mLastX;
    private float mLastY;
    private int mCenterX;
    private int mCenterY;
    private long mDuration;
    private long mResetDuration;
    private View mTargetView;
    private ValueAnimator mRotateAnimatorX;
    private ValueAnimator mRotateAnimatorY;

    private SpringInterpolator mInterpolatorX;
    private SpringInterpolator mInterpolatorY;

    /**
     * constructor of PressTiltWrapper
     *
     * @param view View of the target view.
     */
    public PressTiltWrapper(View view) {
        mDamping = 30.0f;
        mStiffness = 228.0f;
        mMomentCoefficient = 50.0f;
        mMaxDegree = 4.5f;
        mLastX = -1;
        mLastY = -1;
        mCenterX = -1;
        mCenterY = -1;
        mDuration = 300L;
        mResetDuration = 300L;
        // With a null view, mTargetView and both animators stay null. The guarded methods then log
        // a warning and return.
        if (view == null) {
            Logger.warn(LOG_TAG, "PressTiltWrapper view is null");
            return;
        }
        mTargetView = view;
        initCoordinate(view);
        // Placeholders that the first rotation replaces with ObjectAnimators. They are never
        // started themselves.
        mRotateAnimatorX = ValueAnimator.ofFloat(0.0f, 1.0f);
        mRotateAnimatorY = ValueAnimator.ofFloat(0.0f, 1.0f);
    }

    private void initCoordinate(View view) {
        int[] viewPosition = new int[2];
        view.getLocationOnScreen(viewPosition);
        // Uses the measured size, so before the view is measured this is its top-left corner.
        mCenterX = viewPosition[0] + view.getMeasuredWidth() / 2;
        mCenterY = viewPosition[1] + view.getMeasuredHeight() / 2;
    }

    /**
     * Set the center point for triggering the animation.
     *
     * @param centerX int
     * @param centerY int
     */
    public void setGravityPoint(int centerX, int centerY) {
        if (mTargetView == null) {
            Logger.warn(LOG_TAG, "setGravityPoint mTargetView is null");
            return;
        }

        int[] location = new int[2];
        mTargetView.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // The press point is used as center only when it lies inside the view;
        // otherwise the previously stored center is kept.
        if (viewY <= centerY && viewY + mTargetView.getMeasuredHeight() >= centerY
            && viewX <= centerX && viewX + mTargetView.getMeasuredWidth() >= centerX) {
            mCenterX = centerX;
            mCenterY = centerY;
        }

        // Do not set this under dynamic layout.
        if (!DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            // The pivot is relative to the view, so the screen center is shifted by the view's
            // screen position.
            mTargetView.setPivotX(mCenterX - viewX);
            mTargetView.setPivotY(mCenterY - viewY);
        }
    }

    /**
     * set support z value for this view.
     *
     * @param enabled boolean
     */
    public void setSupportZ(boolean enabled) {
        if (mTargetView == null) {
            Logger.warn(LOG_TAG, "setSupportZ mTargetView is null");
            return;
        }

        float elevation = enabled ? 18.0f : 0.0f;
        mTargetView.setTranslationZ(elevation);
    }

    /**
     * Set the duration of the animation.
     *
     * @param duration the animation duration by milliseconds.
     */
    public void setDuration(long duration) {
        // Negative durations clamp to 0.
        mDuration = Math.max(0L, duration);
    }


    /**
     * Add movement and trigger animation.
     *
     * @param xIndex the x index
     * @param yIndex the y index
     */
    public void addMovement(float xIndex, float yIndex) {
        if (RoPropConstant.IS_EMUI_LITE || RoPropConstant.LOW_PERF_ANIM) {
            return;
        }

        // Avoid dividing by zero.
        if (Float.compare(mMomentCoefficient, 0.0f) == 0) {
            Logger.warn(LOG_TAG, "Moment coefficient is zero!");
            return;
        }

        // Rotate hint.
        // Left or right ======================================================================================
        int xPosFactor = (xIndex < mCenterX) ? -1 : 1;
        int xOffset = Math.abs((int) xIndex - mCenterX);
        // This axis updates only after the touch moves more than 15 px from the last accepted
        // point, so smaller moves add up until then. mLastX starts at -1, and init() sets it to 0.
        if (Math.abs((int) (xIndex - mLastX)) > MOVE_MIN_DISTANCE) {
            float newValue = 0f;
            // Within 50 px of center the target is 0, reusing the previous spring. Farther out the
            // target is the full mMaxDegree with a new spring whose first argument scales with
            // distance: 100 px * 228 / 50 = 456 with the defaults.
            if (xOffset > PRESS_MAX_DISTANCE) {
                mInterpolatorY = new SpringInterpolator((xOffset * mStiffness) / mMomentCoefficient, mDamping, 1.0f, 0f, 0.001f);
                newValue = xPosFactor * mMaxDegree;
            }
            // Until a spring exists, startRotationAnimation logs a warning and leaves the animator
            // unchanged.
            mRotateAnimatorY = startRotationAnimation(mRotateAnimatorY, mInterpolatorY, "rotationY", newValue, false);
            mLastX = xIndex;
        }

        // Up or down ======================================================================================
        int yPosFactor = (yIndex > mCenterY) ? -1 : 1;
        int yOffset = Math.abs((int) yIndex - mCenterY);
        if (Math.abs((int) (yIndex - mLastY)) > MOVE_MIN_DISTANCE) {
            float newValue = 0f;
            if (yOffset > PRESS_MAX_DISTANCE) {
                mInterpolatorX = new SpringInterpolator((yOffset * mStiffness) / mMomentCoefficient, mDamping, 1.0f, 0f, 0.001f);
                newValue = yPosFactor * mMaxDegree;
            }
            mRotateAnimatorX = startRotationAnimation(mRotateAnimatorX, mInterpolatorX, "rotationX", newValue, false);
            mLastY = yIndex;
        }
    }

    /**
     * Reset the animation.
     */
    public void reset() {
        // Must run before the two animations, because it reads the play time of the animators they
        // cancel and replace.
        mResetDuration = calculateDuration();
        mRotateAnimatorY = startRotationAnimation(mRotateAnimatorY, mInterpolatorY, "rotationY", 0, true);
        mRotateAnimatorX = startRotationAnimation(mRotateAnimatorX, mInterpolatorX, "rotationX", 0, true);
    }

    /**
     * Cancel the animation.
     */
    public void cancel() {
        if (mRotateAnimatorX != null && mRotateAnimatorX.isRunning()) {
            mRotateAnimatorX.cancel();
        }
        if (mRotateAnimatorY != null && mRotateAnimatorY.isRunning()) {
            mRotateAnimatorY.cancel();
        }
    }

    /**
     * Calculate duration time.
     *
     * @return duration time.
     */
    private long calculateDuration() {
        // Calculate the duration of animation by ValueAnimator X and Y playtime.
        if (mRotateAnimatorX != null && mRotateAnimatorY != null
            && mRotateAnimatorX.isRunning() && mRotateAnimatorY.isRunning()) {
            // The return lasts as long as the longer tilt has run, but at least 200 ms. Example:
            // 120 ms and 250 ms give 250; 90 ms and 150 ms give 200. If either animator is not
            // running, mDuration is used.
            return Math.max(Math.max(ANIM_MOVE_DURATION, mRotateAnimatorX.getCurrentPlayTime()), Math.max(ANIM_MOVE_DURATION, mRotateAnimatorY.getCurrentPlayTime()));
        } else {
            return mDuration;
        }
    }

    /**
     * Starts rotation animation.
     *
     * @param animator rotation animator.
     * @param interpolator Interpolator.
     * @param propertyName propertyName.
     * @param degree the degree of the view tilt.
     * @param needReset true is reset or not.
     * @return the ValueAnimator of rotation.
     */
    private ValueAnimator startRotationAnimation(ValueAnimator animator, SpringInterpolator interpolator,
                                                 String propertyName, float degree, boolean needReset) {
        if (animator != null && interpolator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            // Starts from the current rotation, so an interrupted tilt continues without a jump.
            float rotate = "rotationX".equals(propertyName) ? mTargetView.getRotationX() : mTargetView.getRotationY();
            ValueAnimator rotationAnimator = ObjectAnimator.ofFloat(mTargetView, propertyName, rotate, degree);
            rotationAnimator.setInterpolator(interpolator);
            rotationAnimator.setDuration(needReset ? mResetDuration : mDuration);
            rotationAnimator.start();
            // The caller stores this animator, so the next call on this axis cancels it.
            return rotationAnimator;
        } else {
            Logger.warn(LOG_TAG, "Rotation animator or interpolator is null");
            // Returned unchanged so the caller's field keeps the old animator.
            return animator;
        }
    }

    /**
     * Initialize.
     */
    public void init() {
        mLastX = 0.0f;
        mLastY = 0.0f;
    }

    /**
     * Set the damping of the Spring Dynamics model.
     *
     * @param damping Must be a positive float value.
     */
    public void setDamping(float damping) {
        mDamping = damping;
    }

    /**
     * Set the MaxDegree of the Spring Dynamics model.
     *
     * @param maxDegree Must be a positive float value.
     */
    public void setMaxDegree(float maxDegree) {
        mMaxDegree = maxDegree;
    }

    /**
     * set moment Coefficient of the Spring Dynamics model.
     *
     * @param momentCoefficient moment Coefficient model.
     */
    public void setMomentCoefficient(float momentCoefficient) {
        // A coefficient of 0 makes addMovement return without tilting.
        mMomentCoefficient = momentCoefficient;
    }

    /**
     * Set the stiffness of the Spring Dynamics model.
     *
     * @param stiffness Must be a positive float value.
     */
    public void setStiffness(float stiffness) {
        mStiffness = stiffness;
    }
}
