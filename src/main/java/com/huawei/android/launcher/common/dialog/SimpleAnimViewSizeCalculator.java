/*
 * Sizes a dialog's animation view by setting only its layout height, which is a rate times a base
 * length and is scaled again on foldable devices.
 */
package com.huawei.android.launcher.common.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;

/**
 * The default size calculator strategy, using halfShortWidth instead.
 *
 */
public class SimpleAnimViewSizeCalculator implements AnimViewSizeCalcStrategy {
    private float mAnimWidthRate;
    private float mAnimWidthRateFold;

    /**
     * SimpleAnimViewSizeCalculator construction.
     *
     * @param animWidthRate the animation view width rate.
     * @param animWidthRateFold the animation view width rate.
     */
    public SimpleAnimViewSizeCalculator(float animWidthRate, float animWidthRateFold) {
        mAnimWidthRate = animWidthRate;
        mAnimWidthRateFold = animWidthRateFold;
    }

    @Override
    public void calcAnimViewSize(Context context, FrameLayout animView) {
        // Null arguments leave the view untouched.
        if (context == null || animView == null) {
            return;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The base length is getMinValue over the screen width and half the screen height, both in
        // pixels; the view's width is never changed here.
        int height = DataProcessUtil.getMinValue(metrics.widthPixels, metrics.heightPixels / 2);
        int imgHeight = (int) (mAnimWidthRate * height);
        animView.getLayoutParams().height = imgHeight;
        // A fold rate of zero or below keeps the plain height; otherwise it scales the already
        // truncated height, so imgHeight 500 with a rate of 0.8 gives 400.
        if (FoldDeviceManager.isFoldable() && Float.compare(mAnimWidthRateFold, 0) > 0) {
            animView.getLayoutParams().height = (int) (imgHeight * mAnimWidthRateFold);
        }
    }
}
