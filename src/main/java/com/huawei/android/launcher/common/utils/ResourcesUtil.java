package com.huawei.android.launcher.common.utils;

import android.content.Context;
import android.content.res.Resources;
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

    /**
     * Get a dimension of the system (framework) resources in pixels
     *
     * @param context context whose resources are asked
     * @param name    name of the framework dimen, e.g. "status_bar_height"
     * @return the size in pixels, or 0 when there is no such dimen
     */
    public static int getSystemDimens(Context context, String name) {
        if (context == null) {
            Logger.err("ResourcesUtil", "getSystemDimens, context is null");
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
