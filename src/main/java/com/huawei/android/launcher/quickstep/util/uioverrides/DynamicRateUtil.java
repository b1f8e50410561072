package com.huawei.android.launcher.quickstep.util.uioverrides;

/**
 * How strongly a device item leans toward the dragged card, by how far the card is from the item's
 * centre (0 at the centre, 1 at the edge): full at the centre, falling to nothing at the edge, the
 * faster the smaller the rate.
 */
public class DynamicRateUtil {
    private final float mRate;

    public DynamicRateUtil(float rate) {
        mRate = rate;
    }

    public float getRate(float distance) {
        float clamped = Math.max(0f, Math.min(distance, 1f));
        return (float) Math.pow(1f - clamped, 1f / mRate);
    }
}
