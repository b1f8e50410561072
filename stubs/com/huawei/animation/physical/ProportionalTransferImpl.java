/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: a parameter that changes by k percent for each place away from the control
 * spring, value * (1 + k * distance / 100); a negative k makes farther springs softer, k = 0 passes
 * the value on unchanged. It never falls below a twentieth of the value.
 */
package com.huawei.animation.physical;

public class ProportionalTransferImpl implements ParamTransfer {
    private static final float PERCENT = 100f;

    private static final float MIN_RATIO = 0.05f;

    private float mK;

    public void setK(float k) {
        mK = k;
    }

    @Override
    public float transfer(float value, int position) {
        float ratio = 1f + mK * Math.abs(position) / PERCENT;
        return value * Math.max(MIN_RATIO, ratio);
    }
}
