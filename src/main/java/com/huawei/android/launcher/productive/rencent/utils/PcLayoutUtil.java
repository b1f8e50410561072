/*
 * Supplies screen measurements and unit conversions for the PC-mode launcher layout. Screen size
 * comes from the running PcHomeLauncher's display configuration. It falls back to a fixed
 * 3840x2560 size when the context, launcher, its config or the display config is missing. In
 * double-screen mode the width is then replaced by the folded main width, and when requested the
 * shorter side is trimmed by the side width. A second path reads the real display size from
 * WindowManager and applies the same trimming, and the class also converts dp to px and builds
 * per-grid table names.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.config.configs.PcDisplayConfig;
import com.huawei.android.launcher.productive.rencent.PcFoldDeviceManager;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 电脑模式布局工具
 *
 */
public final class PcLayoutUtil {
    /**
     * Baseline density at which one dp equals one px; dpToPx divides the chosen density by it.
     */
    private static final int DISPLAY_DEFAULT_DPI = 160;

    public static boolean isSplitMode() {
        return false;
    }

    /**
     * dp转换px
     *
     * @param context 上下文
     * @param dp      dp值
     *
     * @return px值
     */
    public static float dpToPx(Context context, float dp) {
        // Without a context the dp value is returned unchanged, so callers get a 1:1 result rather
        // than an exception.
        if (context == null) {
            Logger.err("PcLayoutUtil dpToPx, context or resource is null");
            return dp;
        }

        int displayDpi;
        // On a pad with two-line app names, the density comes from the ro.sf.lcd_density system
        // property instead of the context's resources, with 160 as the fallback when the property
        // is unset.
        if (IconUtil.isAppNameTwoLineEnabled(context) && PcUtilities.isPad()) {
            displayDpi = SystemPropertiesEx.getInt("ro.sf.lcd_density", DISPLAY_DEFAULT_DPI);
        } else {
            displayDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        // Example: at 480 dpi, 480 / 160 = 3, so 10 dp becomes 30 px.
        return displayDpi / (float) DISPLAY_DEFAULT_DPI * dp;
    }

    /**
     * 获取表的名字，根据X，Y轴坐标
     *
     * @param tableName table name
     * @param xPos      width
     * @param yPos      height
     *
     * @return table name
     */
    public static String toFavouriteTableName(String tableName, int xPos, int yPos) {
        // A null name is only logged; the concatenation still runs, and Java string concatenation
        // then writes the text null at the start.
        if (tableName == null) {
            Logger.warn("PcLayoutUtil ", "toFavouriteTableName. Null table.");
        }
        // Example: table favorites with x 4 and y 6 gives favorites4x6.
        return tableName + xPos + "x" + yPos;
    }

    /**
     * 获取屏幕尺寸(获取缓存并强制更新)
     *
     * @param context 上下文
     *
     * @return 屏幕大小
     */
    public static Point getCacheScreenSize(Context context) {
        // Passes true for every flag, so side trimming is applied and the last flag is set.
        return getScreenSize(context, true, true, true, true);
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context  上下文
     * @param isCached 是否使用缓存
     * @param isForce  是否强制更新屏幕尺寸
     *
     * @return 屏幕大小
     */
    public static Point getScreenSize(Context context, boolean isCached, boolean isForce) {
        // Delegates with side trimming turned on.
        return getScreenSize(context, isCached, isForce, true);
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context       上下文
     * @param isCached      是否使用缓存
     * @param isForce       是否强制更新屏幕尺寸
     * @param fixWidthSides 是否计算宽度
     *
     * @return 屏幕大小
     */
    public static Point getScreenSize(Context context, boolean isCached, boolean isForce, boolean fixWidthSides) {
        // Delegates with the last caching flag set to false.
        return getScreenSize(context, isCached, isForce, fixWidthSides, false);
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context       上下文
     * @param isCached      是否使用缓存
     * @param isForce       是否强制更新屏幕尺寸
     * @param fixWidthSides 是否计算宽度
     * @param isCache       是否缓存
     *
     * @return 屏幕大小
     */
    public static Point getScreenSize(Context context, boolean isCached, boolean isForce, boolean fixWidthSides,
        boolean isCache) {
        if (context == null) {
            Logger.warn("PcLayoutUtil ", "getScreenSize input param context is null.");
            return getDefaultScreen();
        }

        // The double-screen width is set before side trimming, so any trimming subtracts from the
        // already replaced width.
        Point point = getScreenSizeInner(context, isCached, isCache);
        updateScreenSize(point);
        if (fixWidthSides) {
            fixWidthSideDisplayDev(point);
        }

        return point;
    }

    /**
     * inner-->获取屏幕尺寸
     *
     * @param context  上下文
     * @param isCached 是否使用缓存
     * @param isForce  是否强制更新屏幕尺寸
     *
     * @return 屏幕大小
     */
    private static Point getScreenSizeInner(Context context, boolean isCached, boolean isForce) {
        // A null at any step of the chain (context, launcher, its config, display config) falls
        // back to the default size.
        if (context == null) {
            return getDefaultScreen();
        }

        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null || launcher.getPcConfig() == null) {
            return getDefaultScreen();
        }

        PcDisplayConfig displayConfig = launcher.getPcConfig().getDisplayConfig();
        if (displayConfig == null) {
            return getDefaultScreen();
        }

        // A new Point is built on each call, because updateScreenSize and fixWidthSideDisplayDev
        // change the result in place.
        return new Point(displayConfig.getPcDisplayScreenWidth(), displayConfig.getPcDisplayScreenHeight());
    }

    /**
     * 获取默认屏，默认3:2
     *
     * @return 默认的屏幕大小
     */
    private static Point getDefaultScreen() {
        return new Point(3840 , 2560);
    }

    /**
     * Only the width changes: the folded main screen width times the device resource's ROG mode
     * scale, truncated to int. Example: 2200 with scale 0.75 gives x = 1650, and the height stays
     * as read.
     */
    private static void updateScreenSize(Point point) {
        if (PcFoldDeviceManager.isDoubleScreenMode()) {
            point.x = (int) (FoldableState.getScreenFoldMainWidth() * DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance()).getRogModeScale());
        }
    }

    /**
     * 获取真实屏幕尺寸
     *
     * @param context 上下文
     *
     * @return 真实屏幕尺寸
     */
    public static Point getScreenRealSize(Context context) {
        if (context == null) {
            Logger.warn("PcLayoutUtil ", "getScreenRealSize input param context is null.");
            return getDefaultScreen();
        }

        // Delegates with side trimming turned on.
        return getScreenRealSize(context, true);
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context       上下文
     * @param fixWidthSides 是否计算宽度
     *
     * @return 屏幕大小
     */
    public static Point getScreenRealSize(Context context, boolean fixWidthSides) {
        if (context == null) {
            Logger.warn("PcLayoutUtil ", "getScreenRealSize input param context is null.");
            return getDefaultScreen();
        }

        // getRealSize gives the full display size, not the configured PC display size used by
        // getScreenSize.
        Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        if (fixWidthSides) {
            fixWidthSideDisplayDev(point);
        }

        return point;
    }

    /**
     * modify see {@link DeviceProfileCompat}
     */
    private static void fixWidthSideDisplayDev(Point point) {
        // Trimming applies only when DeviceProfileCompat reports the forced display-side mode as
        // never; otherwise the point is left as is.
        if (!DeviceProfileCompat.getInstance().isForcedDisplaySideModeNever()) {
            return;
        }
        LayoutConfigFactory.Material material = LayoutConfigFactory.getMaterial();
        // The shorter or equal side loses twice the configured side width: the width when portrait
        // or square, otherwise the height. Example: 1080x2340 with side width 40 becomes
        // 1000x2340.
        if (point.x <= point.y) {
            point.x -= material.getRoConfSideWidth() * 2;
        } else {
            point.y -= material.getRoConfSideWidth() * 2;
        }
    }
}
