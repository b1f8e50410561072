/*
 * Stand-in for Huawei's transition library class com.huawei.hwtransition.interpolator.CubicBezierInterpolator
 * (not served by any registry): a cubic Bezier easing curve from (0, 0) to (1, 1) with two control
 * points, handed on to Android's PathInterpolator.
 */
package com.huawei.hwtransition.interpolator;

import android.view.animation.PathInterpolator;

public class CubicBezierInterpolator extends PathInterpolator {
    public CubicBezierInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        super(controlX1, controlY1, controlX2, controlY2);
    }
}
