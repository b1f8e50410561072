package com.huawei.android.launcher.graphics;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;

/**
 * Makes the soft shadow drawn under icons: a blur whose radius follows the icon size, set up
 * again when the icon size changes.
 */
public class ShadowGenerator {
    private static final float BLUR_FACTOR = 0.5f / 48;
    private static final int KEY_SHADOW_ALPHA = 61;
    private static final ShadowGenerator INSTANCE = new ShadowGenerator();

    private final Paint mBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float mIconSize;

    private ShadowGenerator() {
    }

    public static ShadowGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the shadow up for the current icon size.
     *
     * @param context context of the launcher
     */
    public synchronized void reset(Context context) {
        if (context == null) {
            return;
        }
        mIconSize = CellNumCalculator.getInstance(context).getIconSize(true);
        float radius = Math.max(1f, mIconSize * BLUR_FACTOR);
        mBlurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        mBlurPaint.setAlpha(KEY_SHADOW_ALPHA);
    }
}
