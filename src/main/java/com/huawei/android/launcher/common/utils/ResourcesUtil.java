package com.huawei.android.launcher.common.utils;

import android.content.Context;
import android.util.TypedValue;

import com.huawei.android.launcher.utils.Logger;

/**
 * Resources Util
 *
 */
public class ResourcesUtil {
    /**
     * Convert dp number to pixel
     *
     * @param context activity context
     * @param dp      dp number
     * @return float number
     */
    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            Logger.err("ResourcesUtil", "dpToPx, context is null");
            // Without a context the value passes through unscaled, as if density were 1.
            return dp;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 3, 16 dp gives 48 px.
        return dp * scale;
    }

    /**
     * Convert sp number to pixel
     *
     * @param context activity context
     * @param sp      sp number
     * @return float number
     */
    public static float spToPx(Context context, float sp) {
        if (context == null) {
            Logger.err("ResourcesUtil", "spToPx, context is null");
            return sp;
        }
        // Uses the scaled density, so the result follows the user's font size setting as well as
        // screen density.
        return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
