/*
 * Works out the corner radius, in pixels, used for window and task animations.
 * getWindowCornerRadius tries several sources in order: a main-screen property on foldables in
 * main display mode, then the fillet radius property, then the notch corner. If none gives a
 * positive radius, it falls back to the task_corner_radius dimension divided by the recent scale.
 * getMinCornerRadius raises a radius toward a floor of MIN_RADIUS_VALUE divided by the recent
 * scale, unless GraphicUtil.isG2Disable() returns true.
 */
package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.HwNotchSizeUtil;

/**
 * RoundCornerProcessUtil
 *
 */
public class RoundCornerProcessUtil {
    private static final String TAG = "RoundCornerProcessUtil";

    /**
     * Floor before scaling; with a recent scale of 0.5 the floor passed on is 20.
     */
    private static final float MIN_RADIUS_VALUE = 10.0f;

    /**
     * Read once when the class loads; false if the system property is absent.
     */
    public static final boolean IS_EMUI_ROUNDER_SOLUTION =
        SystemPropertiesEx.getBoolean("hw_mc_launcher_gesture_snapshot_enable", false);

    private RoundCornerProcessUtil() {}

    /**
     * get Recent Task Corner Radius
     *
     * @param context Context
     * @return corner Radius
     */
    public static float getWindowCornerRadius(Context context) {
        // A null context yields 0 instead of reaching the resource lookup.
        if (context == null) {
            return 0.0f;
        }
        Resources resources = context.getResources();
        return getWindowCornerRadius(resources);
    }

    public static float getWindowCornerRadius(Resources resources) {
        if (resources == null) {
            Logger.warn(TAG, "getWindowCornerRadius resources is null");
            return 0.0f;
        }
        // Starts empty so the fillet property is used unless the device is foldable in main
        // display mode and the main-screen value is non-empty.
        String radiusSize = "";
        if (FoldDeviceManager.isFoldable() && FoldDeviceManager.isMainDisplayMode()) {
            radiusSize = RoPropConstant.MAIN_SCREEN_RADIUS_SIZE;
        }

        if (TextUtils.isEmpty(radiusSize)) {
            radiusSize = RoPropConstant.FILLET_RADIUS_SIZE;
        }

        // -1 marks "no property value" so the positive check below takes the fallback path.
        float radius = -1.0f;
        if (!TextUtils.isEmpty(radiusSize)) {
            // The property string is read as a dp value and converted to pixels with the display
            // metrics.
            radius = DataProcessUtil.string2Float(radiusSize);
            try {
                DisplayMetrics outMetrics = resources.getDisplayMetrics();
                radius = LayoutUtil.pxFromDp(radius, outMetrics);
            } catch (NumberFormatException e) {
                Logger.warn(TAG, " get ro.config.fillet_radius_size config error");
            }
        }
        // Any non-positive result (no property, a zero value or the -1 marker) falls back to the
        // notch corner. If that is non-positive too, the dimension is scaled up by the inverse
        // recent scale: 8 px at scale 0.8 gives 10 px.
        if (Float.compare(radius, 0.0f) <= 0) {
            radius = HwNotchSizeUtil.getNotchCorner();
            if (Float.compare(radius, 0.0f) <= 0) {
                float scale = 1 / LayoutUtils.getRecentScale();
                return scale * resources.getDimension(R.dimen.task_corner_radius);
            }
        }
        return radius;
    }

    /**
     * get Task Corner Radius with minimum value
     *
     * @param cornerRadius window corner radius
     * @return corner Radius Minimum
     */
    public static float getMinCornerRadius(float cornerRadius) {
        // With G2 disabled the radius is returned unchanged, with no floor applied.
        if (GraphicUtil.isG2Disable()) {
            return cornerRadius;
        }
        float currentScale = LayoutUtils.getRecentScale();
        // The floor applies only for a positive scale; a zero or negative scale returns the radius
        // unchanged.
        if (Float.compare(currentScale, 0.0f) > 0) {
            return DataProcessUtil.getMaxValue(cornerRadius, MIN_RADIUS_VALUE / currentScale);
        }
        return cornerRadius;
    }
}
