/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.recents.utilities.RectFEvaluator
 * (not served by any registry): interpolates between two rectangles, reusing one result rectangle.
 */
package com.android.systemui.shared.recents.utilities;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

public class RectFEvaluator implements TypeEvaluator<RectF> {
    private final RectF mRect = new RectF();

    @Override
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        mRect.set(startValue.left + (endValue.left - startValue.left) * fraction,
                startValue.top + (endValue.top - startValue.top) * fraction,
                startValue.right + (endValue.right - startValue.right) * fraction,
                startValue.bottom + (endValue.bottom - startValue.bottom) * fraction);
        return mRect;
    }
}
