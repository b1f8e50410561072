/*
 * Sizes a dialog's animation view from the shorter screen side, capped at half the longer side,
 * and sets both layout width and height. Width uses the pad rate on pads and the normal rate
 * elsewhere. Height follows the height-to-width rate on pads and foldables and equals the width
 * otherwise.
 */
package com.huawei.android.launcher.common.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;

/**
 * Animation view size calculator using standard size.
 *
 */
public class StandardAnimViewSizeCalculator implements AnimViewSizeCalcStrategy {
    private final float mAnimWidthRate;
    private final float mAnimWidthRatePad;

    private final float mAnimHeightWidthRate;

    /**
     * StandardAnimViewSizeCalculator construction.
     *
     * @param animWidthRate the animation view width rate.
     * @param animWidthRatePad the animation view width rate for pad mode.
     * @param animHeightWidthRate the animation height & width rate.
     */
    public StandardAnimViewSizeCalculator(float animWidthRate, float animWidthRatePad, float animHeightWidthRate) {
        mAnimWidthRate = animWidthRate;
        mAnimWidthRatePad = animWidthRatePad;
        mAnimHeightWidthRate = animHeightWidthRate;
    }

    @Override
    public void calcAnimViewSize(Context context, FrameLayout animView) {
        if (context == null || animView == null) {
            return;
        }

        // calculate the real size of animation view
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int[] size = getShortLongLength(metrics.widthPixels, metrics.heightPixels);
        int shortLength = size[0];
        int halfLongLength = size[1] / 2;
        // The cap keeps wide screens from giving a large view: 2560x1600 has short side 1600 and
        // half long side 1280, so 1280 is used, while 1080x2340 keeps 1080.
        if (shortLength > halfLongLength) {
            shortLength = halfLongLength;
        }
        int imgWidth = (int) (mAnimWidthRate * shortLength);
        // On pads the pad rate replaces the normal one, so 1280 with a pad rate of 0.5 gives a
        // width of 640, truncated by the int cast.
        if (Utilities.isPad()) {
            imgWidth = (int) (mAnimWidthRatePad * shortLength);
        }
        animView.getLayoutParams().width = imgWidth;
        if (Utilities.isPad() || FoldDeviceManager.isFoldable()) {
            animView.getLayoutParams().height = (int) (imgWidth * mAnimHeightWidthRate);
        } else {
            animView.getLayoutParams().height = imgWidth;
        }
    }

    /**
     * Returns a two-element array {short side, long side}; on a square screen both slots hold the
     * same value.
     */
    private int[] getShortLongLength(int width, int height) {
        int shortLength;
        int longLength;
        if (height < width) {
            shortLength = height;
            longLength = width;
        } else {
            shortLength = width;
            longLength = height;
        }
        return new int[] {shortLength, longLength};
    }
}
