package com.huawei.android.launcher.utils.scroller;

/**
 * Damping helpers for over-scroll distances.
 */
public class OverScroll {
    /**
     * Scale applied to the damped over-scroll distance.
     */
    private static final float OVER_SPINGY_SCALE = 0.07f;

    /**
     * Fetch the gap value.
     *
     * @param amount
     *            an offset
     * @param max
     *            a max value
     * @return a gap value
     */
    public static int dampedScroll(float amount, int max) {
        if (Float.compare(amount, 0.0f) == 0 || max == 0) {
            return 0;
        }
        float standardScale = amount / max;
        // This keeps the sign of amount/max and applies a cubic ease-out to its magnitude. For
        // amount 50 and max 100: ratio 0.5, curve 0.875, result round(0.875*0.07*100)=6.
        float scale = standardScale / Math.abs(standardScale) * overScrollInfluenceCurve(Math.abs(standardScale));
        // Clamps the value to ±1, so the output magnitude never exceeds 7% of max.
        if (Math.abs(scale) >= 1f) {
            scale /= Math.abs(scale);
        }
        return Math.round(scale * OVER_SPINGY_SCALE * max);
    }

    private static float overScrollInfluenceCurve(float value) {
        value -= 1.0F;
        return value * value * value + 1.0F;
    }
}
