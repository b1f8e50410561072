/*
 * Computes the top margin in pixels for the device information view as a fraction of screen
 * height. calculatorDeviceViewMarginTop picks a landscape/portrait ratio pair by device type.
 * calculatorMarginTop decides the orientation and fetches the screen size. It lets the recents
 * orientation handler adjust that size, then scales the height by the chosen ratio.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;
import android.graphics.Point;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;

/**
 * 包含多个Launcher公共页面计算尺寸
 */

public class CalculatorDimenUtils {

    /**
     * 设备信息View上边距
     *
     * @param context 上下文
     * @return 上边距
     */
    public static int calculatorDeviceViewMarginTop(Context context) {
        // Pad or full display uses 4% of height in landscape and 5% in portrait; other devices use
        // 8% in both.
        if (Utilities.isPadOrFullDisplay()) {
            return calculatorMarginTop(context, 0.04F, 0.05F);
        }
        return calculatorMarginTop(context, 0.08F, 0.08F);
    }

    /**
     * 根据横竖屏控制上边距的像素值
     *
     * @param context        上下文
     * @param landScapeScale 横屏比例
     * @param portScape      竖屏比例
     * @return 横竖屏上边距
     */
    private static int calculatorMarginTop(Context context, float landScapeScale,
        float portScape) {
        boolean isLandscape;
        // The orientation source depends on isThirdHome: the context's configuration in one case,
        // LayoutUtils in the other.
        if (TouchInteractionService.isThirdHome()) {
            isLandscape = Utilities.isLandscape(context);
        } else {
            isLandscape = LayoutUtils.isLandscape();
        }
        Point point = CellNumCalculator.getScreenSize(context, false, true);
        // The handler receives the point before y is read, so any size change it makes is used by
        // the scaling below.
        RecentsAnimUtils.getRecentsOrientationHandler().updatePointSize(point);
        if (isLandscape) {
            // Example: y = 2400 with ratio 0.05F gives Math.round(120.0) = 120 pixels.
            return Math.round(point.y * landScapeScale);
        } else {
            return Math.round(point.y * portScape);
        }
    }
}
