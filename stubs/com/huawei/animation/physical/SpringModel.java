/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: a damped spring of unit mass, x'' + damping * x' + stiffness * x = 0, that
 * carries a value from 0 to endPosition, starting with the given velocity.
 */
package com.huawei.animation.physical;

public class SpringModel implements PhysicalModel {
    private static final int SETTLE_STEPS = 4000;

    private static final float MAX_DURATION_SECONDS = 30f;

    private static final double MIN_OMEGA = 1e-3;

    private static final double CRITICAL_EPSILON = 1e-4;

    private final float mEndPosition;

    private final double mOmega;

    private final double mZeta;

    // Displacement from rest, x(t), in the form of the damping case (see the constructor).
    private final double mCoefA;

    private final double mCoefB;

    private final double mRateA;

    private final double mRateB;

    private final int mCase;

    private final float mDuration;

    public SpringModel(float stiffness, float damping, float endPosition, float velocity, float valueThreshold) {
        mEndPosition = endPosition;
        mOmega = Math.max(MIN_OMEGA, Math.sqrt(Math.max(0f, stiffness)));
        mZeta = damping / (2 * mOmega);
        double x0 = -endPosition;
        double v0 = velocity;
        if (Math.abs(mZeta - 1) < CRITICAL_EPSILON) {
            // critically damped: x = (A + B t) e^(-w t)
            mCase = 0;
            mCoefA = x0;
            mCoefB = v0 + mOmega * x0;
            mRateA = -mOmega;
            mRateB = 0;
        } else if (mZeta < 1) {
            // under damped: x = e^(-z w t) (A cos(wd t) + B sin(wd t))
            mCase = 1;
            double wd = mOmega * Math.sqrt(1 - mZeta * mZeta);
            mCoefA = x0;
            mCoefB = (v0 + mZeta * mOmega * x0) / wd;
            mRateA = -mZeta * mOmega;
            mRateB = wd;
        } else {
            // over damped: x = A e^(r1 t) + B e^(r2 t)
            mCase = 2;
            double root = Math.sqrt(mZeta * mZeta - 1);
            mRateA = -mOmega * (mZeta - root);
            mRateB = -mOmega * (mZeta + root);
            mCoefB = (v0 - mRateA * x0) / (mRateB - mRateA);
            mCoefA = x0 - mCoefB;
        }
        mDuration = computeDuration(Math.abs(valueThreshold), Math.abs(x0), Math.abs(v0));
    }

    private double displacement(double t) {
        switch (mCase) {
            case 0:
                return (mCoefA + mCoefB * t) * Math.exp(mRateA * t);
            case 1:
                return Math.exp(mRateA * t) * (mCoefA * Math.cos(mRateB * t) + mCoefB * Math.sin(mRateB * t));
            default:
                return mCoefA * Math.exp(mRateA * t) + mCoefB * Math.exp(mRateB * t);
        }
    }

    private double speed(double t) {
        switch (mCase) {
            case 0:
                return (mCoefB + mRateA * (mCoefA + mCoefB * t)) * Math.exp(mRateA * t);
            case 1:
                double cos = Math.cos(mRateB * t);
                double sin = Math.sin(mRateB * t);
                return Math.exp(mRateA * t) * (mRateA * (mCoefA * cos + mCoefB * sin)
                    + mRateB * (mCoefB * cos - mCoefA * sin));
            default:
                return mCoefA * mRateA * Math.exp(mRateA * t) + mCoefB * mRateB * Math.exp(mRateB * t);
        }
    }

    /**
     * The last moment the value is still at least the threshold away from its rest, searched up
     * to a bound taken from the slowest decay of the spring.
     */
    private float computeDuration(float threshold, double x0, double v0) {
        if (threshold <= 0) {
            return MAX_DURATION_SECONDS;
        }
        double slowestRate = Math.abs(mRateA);
        double amplitude = x0 + v0 / mOmega + Math.abs(mCoefA) + Math.abs(mCoefB);
        if (amplitude <= threshold) {
            return 0f;
        }
        double bound = 2 * Math.log(amplitude / threshold) / slowestRate + 0.1;
        double limit = Math.min(bound, MAX_DURATION_SECONDS);
        double step = limit / SETTLE_STEPS;
        for (int i = SETTLE_STEPS; i >= 0; i--) {
            double t = i * step;
            if (Math.abs(displacement(t)) >= threshold) {
                return (float) Math.min(limit, t + step);
            }
        }
        return 0f;
    }

    @Override
    public float getPosition(float seconds) {
        return (float) (mEndPosition + displacement(seconds));
    }

    @Override
    public float getVelocity(float seconds) {
        return (float) speed(seconds);
    }

    @Override
    public float getEstimatedDuration() {
        return mDuration * 1000f;
    }

    @Override
    public float getEndPosition() {
        return mEndPosition;
    }
}
