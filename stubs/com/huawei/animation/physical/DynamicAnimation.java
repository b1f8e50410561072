/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: a value moved frame by frame by physics. The frames and the spring come from
 * androidx.dynamicanimation, which does that work; this class keeps the library's own listener
 * types and lets a caller set the value directly (a value that follows a finger).
 */
package com.huawei.animation.physical;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {
    /**
     * The horizontal scroll of a view.
     */
    public static final androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty SCROLL_X =
        androidx.dynamicanimation.animation.DynamicAnimation.SCROLL_X;

    private final List<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();

    private final List<OnAnimationEndListener> mEndListeners = new ArrayList<>();

    /**
     * The spring that moves the value; its stiffness and damping are set before each run.
     */
    protected final SpringAnimation mSpring;

    private float mStiffness;

    private float mDamping;

    protected <K> DynamicAnimation(K target, FloatPropertyCompat<K> property, float stiffness, float damping) {
        mSpring = new SpringAnimation(target, property);
        mStiffness = stiffness;
        mDamping = damping;
        mSpring.addUpdateListener((animation, value, velocity) -> {
            notifyUpdate(value, velocity);
        });
        mSpring.addEndListener((animation, canceled, value, velocity) -> {
            for (OnAnimationEndListener listener : new ArrayList<>(mEndListeners)) {
                listener.onAnimationEnd(this, canceled, value, velocity);
            }
        });
    }

    /**
     * The value now.
     */
    public abstract float getValue();

    /**
     * Puts the value in place at once, without a spring.
     */
    protected abstract void writeValue(float value);

    /**
     * Sets the value at once, as when it follows a finger, and tells the update listeners.
     */
    public void setPropertyValue(float value) {
        if (mSpring.isRunning()) {
            mSpring.cancel();
        }
        writeValue(value);
        notifyUpdate(value, 0f);
    }

    public void setStiffness(float stiffness) {
        mStiffness = stiffness;
    }

    /**
     * Damping of the spring, as a coefficient (a critically damped spring has 2 * sqrt(stiffness)).
     */
    public void setDamping(float damping) {
        mDamping = damping;
    }

    /**
     * The smallest change of the value that is still seen; the spring settles within it.
     */
    public void setValueThreshold(float threshold) {
        if (threshold > 0) {
            mSpring.setMinimumVisibleChange(threshold);
        }
    }

    /**
     * Runs the spring from the value now, with the given start velocity, to the position; a spring
     * already running only turns toward the new position.
     */
    protected void animateTo(float position, float velocity) {
        float stiffness = Math.max(mStiffness, 1e-3f);
        float dampingRatio = Math.max(mDamping, 0f) / (2f * (float) Math.sqrt(stiffness));
        if (mSpring.isRunning()) {
            // A running spring keeps its speed and turns toward the new position.
            mSpring.getSpring().setStiffness(stiffness).setDampingRatio(dampingRatio);
            mSpring.animateToFinalPosition(position);
            return;
        }
        SpringForce force = new SpringForce(position).setStiffness(stiffness).setDampingRatio(dampingRatio);
        mSpring.setSpring(force);
        mSpring.setStartValue(getValue());
        mSpring.setStartVelocity(velocity);
        mSpring.start();
    }

    public boolean isRunning() {
        return mSpring.isRunning();
    }

    public void cancel() {
        mSpring.cancel();
    }

    @SuppressWarnings("unchecked")
    public T addUpdateListener(OnAnimationUpdateListener listener) {
        if (listener != null && !mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return (T) this;
    }

    public void removeUpdateListener(OnAnimationUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public T addEndListener(OnAnimationEndListener listener) {
        if (listener != null && !mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return (T) this;
    }

    private void notifyUpdate(float value, float velocity) {
        for (OnAnimationUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            listener.onAnimationUpdate(this, value, velocity);
        }
    }

    /**
     * Told of each new value.
     */
    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    /**
     * Told when a run ends, or is cancelled.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }
}
