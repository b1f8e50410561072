/*
 * Damps an overscroll drag: the drag-to-size ratio goes through an ease-out cubic curve, clamped
 * at one, so the result never exceeds 7% of size.
 */
package com.huawei.android.launcher.abilityform.view.pagedview.scroller;

/**
 * Over scroll
 */
public class OverScroll
{
    public static int dampedScroll(float delta, int size)
    {
        if (Float.compare(delta, 0f) == 0 || size == 0)
        {
            return 0;
        }
        // For delta 50 and size 100, f is 0.5, the curve gives 0.875, and the result is
        // round(6.125) = 6.
        float f = delta / size;
        float influence = (f / Math.abs(f)) * overScrollInfluenceCurve(Math.abs(f));
        if (Math.abs(influence) >= 1f)
        {
            influence /= Math.abs(influence);
        }
        return Math.round(influence * 0.07f * size);
    }

    private static float overScrollInfluenceCurve(float f)
    {
        f -= 1.0f;
        return f * f * f + 1.0f;
    }
}
