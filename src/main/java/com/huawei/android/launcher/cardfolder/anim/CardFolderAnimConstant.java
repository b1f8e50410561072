/*
 * Holds the shared interpolators for card-folder animations. Each subclasses OvershootInterpolator
 * but replaces getInterpolation with its own closed-form curve.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.view.animation.OvershootInterpolator;

/**
 * 卡片文件夹关于动画的常量类
 */
public class CardFolderAnimConstant {

    /**
     * 长按卡片的回弹动效 pathinterpolator
     */
    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator() {
        @Override
        public float getInterpolation(float input) {
            // x0 runs from -1 to 0, so the curve goes from 0 to 1 and overshoots midway: input 0.5
            // gives x0 = -0.5 and a value of 1.1875.
            double x = (input + 1) * Math.PI;
            float x0 = (float)Math.cos(x) * 0.5f + 0.5f - 1;
            float val = 2.0f;
            return 1.0f + x0 * x0 * (val * x0 * x0 * x0 + 1.0f);
        }
    };

    /**
     * 卡片文件夹动效回弹
     */
    public static final OvershootInterpolator CARD_FOLDER_RING_OVERSHOOT_INTERPOLATOR = new OvershootInterpolator() {
        @Override
        public float getInterpolation(float input) {
            double x = (input + 1) * Math.PI;
            float x0 = (float)Math.cos(x) * 0.5f + 0.5f - 1;
            float val = 1.8f;
            float val1 = 0.8f;
            // Same shape with softer constants: input 0 gives 0, input 0.5 gives 1.14375, and
            // input 1 gives 1.
            return 1.0f + x0 * x0 * (val * x0 * x0 * x0 + val1);
        }
    };

    /**
     * 卡片退场动效
     */
    protected static final OvershootInterpolator TO_FOLDER_ICON_OVERSHOOT_INTERPOLATOR
        = new OvershootInterpolator() {
        @Override
        public float getInterpolation(float input) {
            // t runs from -1 to 0, so the output goes from 0 at input 0 to 1 at input 1.
            float t = input - 1;
            return 1.0f + t * t * (1.3f * t * t * t + 0.3f);
        }
    };
}
