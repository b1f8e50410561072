/*
 * Holds an x and y scale pair and is also its own TypeEvaluator, so an animator can interpolate
 * between two ViewScale values. evaluate reads only its arguments, not this instance. Only scaleY
 * can change after construction.
 */
package com.huawei.android.launcher.utils;

import android.animation.TypeEvaluator;

/**
 * WidgetManager mode and desktop mode ViewScale entity
 *
 */
public class ViewScale implements TypeEvaluator<ViewScale> {
    private float mScaleX;
    private float mScaleY;

    public ViewScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public String toString() {
        return "ViewScaleUtil{" + "scaleX=" + mScaleX + ", "
            + "scaleY=" + mScaleY + "}";
    }

    /**
     * Each axis is start + (end - start) * v, so start (1, 1), end (0.5, 2) and v = 0.5 give
     * (0.75, 1.5); v outside 0..1 extrapolates.
     */
    @Override
    public ViewScale evaluate(float v, ViewScale startValue, ViewScale endValue) {
        if (startValue != null && endValue != null) {
            return new ViewScale(startValue.getScaleX()
                + ((endValue.getScaleX() - startValue.getScaleX()) * v),
                startValue.getScaleY() + ((endValue.getScaleY() - startValue.getScaleY()) * v));
        }

        // If the two are empty, they are scaled 0
        return new ViewScale(0, 0);
    }

    /**
     * Return length to width ratio
     *
     * @return float current current width height ratio
     */
    public float ratios() {
        // Float.compare treats -0.0 as different from 0, so an X of -0.0 skips these checks and
        // goes to the division.
        if (Float.compare(mScaleX, 0) == 0) {
            if (Float.compare(mScaleY, 0) == 0) {
                return 1f;
            } else {
                return Float.MAX_VALUE;
            }
        }
        // Y divided by X, so (2, 1) gives 0.5.
        return mScaleY / mScaleX;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }
}
