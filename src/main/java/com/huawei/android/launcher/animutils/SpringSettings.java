/*
 * Holds spring and page-swipe parameters with fixed defaults for callers to read through getters.
 * Only damping, stiffness, over-damping and over-stiffness have setters, and toString reports
 * those four.
 */
package com.huawei.android.launcher.animutils;

/**
 * Spring parameter settings
 *
 */
public class SpringSettings {

    // 判断展示是多页还是单页，ture为多页，false为单页
    private boolean mIsMultiPages = true;

    private int mSkbPageCount = 0;

    private float mSkbPageThreshold = 0.4f;

    private float mSkbPageVelocity = 10.0f;

    private float mSkbDampRatio = 80.0f;

    private float mSkbStiffness = 500.0f;

    private float mSkbOverDamping = 50.0f;

    private float mSkbOverStiffness = 300.0f;

    private float mSkbVpc = 20.0f;

    private float mSkbMaxVelocity = 40000.0f;

    private float mSkbDelay = 0.0f;

    private float mSkbTransferDampingK = 0.0f;

    private float mSkbTransferStiffnessK = -10.0f;

    private float mValueThresHold = 0.25f;


    @Override
    public String toString() {
        // The labels are joined with no separators, so the defaults print as
        // damping:80.0stiff:500.0overdamping:50.0overstiff:300.0.
        StringBuilder stringBuffer = new StringBuilder(128);
        stringBuffer.append("damping:").append(mSkbDampRatio).append("stiff:")
                .append(mSkbStiffness).append("overdamping:")
                .append(mSkbOverDamping).append("overstiff:")
                .append(mSkbOverStiffness);
        return stringBuffer.toString();
    }

    /**
     * Each getter returns the stored field as is, with no derivation.
     */
    public float getSkbDampRatio() {
        return mSkbDampRatio;
    }

    public float getSkbMaxVelocity() {
        return mSkbMaxVelocity;
    }

    public float getSkbOverDamping() {
        return mSkbOverDamping;
    }

    public float getSkbOverStiffness() {
        return mSkbOverStiffness;
    }

    public float getSkbPageThreshold() {
        return mSkbPageThreshold;
    }

    public float getSkbPageVelocity() {
        return mSkbPageVelocity;
    }

    public float getSkbStiffness() {
        return mSkbStiffness;
    }

    public float getSkbTransferDampingK() {
        return mSkbTransferDampingK;
    }

    public float getSkbTransferStiffnessK() {
        return mSkbTransferStiffnessK;
    }

    public float getSkbVpc() {
        return mSkbVpc;
    }

    public float getValueThresHold() {
        return mValueThresHold;
    }

    /**
     * Setters do no range checks, so zero, negative or NaN values are stored as given.
     */
    public void setSkbDampRatio(float skbDampRatio) {
        mSkbDampRatio = skbDampRatio;
    }

    public void setSkbOverDamping(float skbOverDamping) {
        mSkbOverDamping = skbOverDamping;
    }

    public void setSkbOverStiffness(float skbOverStiffness) {
        mSkbOverStiffness = skbOverStiffness;
    }

    public void setSkbStiffness(float skbStiffness) {
        mSkbStiffness = skbStiffness;
    }
}
