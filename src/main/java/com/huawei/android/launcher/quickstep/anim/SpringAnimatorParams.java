package com.huawei.android.launcher.quickstep.anim;

/**
 * Holds the spring settings: minimum visible change, damping and stiffness. Values are stored as
 * given, without checks, and never change after construction.
 */
public class SpringAnimatorParams {

    private float mMinimumVisibleChange;

    private float mDamping;

    private float mStiffness;

    /**
     * Constructor of SpringAnimatorParams.
     *
     * @param minVisibleChange Minimum visible change.
     * @param damping The damping for the SpringForce
     * @param stiffness The stiffness for the SpringForce
     */
    public SpringAnimatorParams(float minVisibleChange, float damping, float stiffness) {
        mMinimumVisibleChange = minVisibleChange;
        mDamping = damping;
        mStiffness = stiffness;
    }

    public float getDamping() {
        return mDamping;
    }

    public float getMinimumVisibleChange() {
        return mMinimumVisibleChange;
    }

    public float getStiffness() {
        return mStiffness;
    }
}
