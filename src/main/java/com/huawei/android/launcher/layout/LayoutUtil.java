/*
 * Static helpers for the launcher's layout code. They convert dp, sp, mm and vp values to pixels,
 * work out screen and window sizes, parse "4x8"-style cell option strings into int pairs, and read
 * dimensions from themes and resources. All the getScreenSize overloads pass defaults down to the
 * five-argument version. That version reads a raw size through getScreenSizeInner, swaps it to
 * match the target orientation, applies the fold double-screen width in updateScreenSize, and can
 * trim side margins in fixWidthSideDisplayDev. getOriginDisplay keeps its result in two static
 * fields that are refreshed only when the resource configuration changes. Cell parsing runs
 * splitToOptions or prepareCellsData, then cellOptionsArray, then cellArrayString2Int.
 */
package com.huawei.android.launcher.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.manager.distribute.dm.FeatureSupportStateChangeController;
import com.huawei.android.launcher.compat.CommonCompat;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.DisplayEx;
import com.huawei.android.view.DisplayInfoEx;

import java.lang.reflect.Array;
import java.util.Locale;
import java.util.Optional;

/**
 * Layout tool class
 */
public final class LayoutUtil {
    private static final String TAG = "LayoutUtil";
    /**
     * Sentinel value of -1. It is the default returned by getHwResourceDimenInPixel, and in
     * getDpiAdaptedIconSize it means "use the app_big_icon_size resource".
     */
    private static final int DEFAULT_DATA_RES_ID = -1;

    /**
     * Tolerance in dp used by isOnlyNavigationBarChange; it is converted to pixels on every call.
     */
    private static final int DEFAULT_BROKEN_LINE_DP = 2;

    /**
     * Cached result of getOriginDisplay. The same Point instance is returned to every caller and
     * refilled in place, so a caller that mutates it changes the cache.
     */
    private static Point sInitDisplaySize = new Point();
    /**
     * Configuration last seen by getOriginDisplay. While the current configuration has no
     * difference from it, the cached point is reused.
     */
    private static Configuration sLastInitConfig = new Configuration();

    // 1dp = (1/160)*dpi -> 1*density
    public static float dpToPx(Context context, float dp) {
        // Density is dpi / 160. When two-line app names are enabled on a pad or full display, the
        // system property ro.sf.lcd_density (default 160) replaces the resource densityDpi.
        // Example: dpi 480 and dp 2 give 3.0 * 2 = 6 px. A null context returns dp unchanged.
        float density;
        if (context == null) {
            Logger.err(TAG, "dpToPx, context or resource is null");
            return dp;
        }
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (IconUtil.isAppNameTwoLineEnabled(context) && Utilities.isPadOrFullDisplay()) {
            dpi = SystemPropertiesEx.getInt("ro.sf.lcd_density", 160);
        }
        density = dpi / 160.0f;
        return dp * density;
    }

    /**
     * Get the corresponding pixel value according to the given density dpi.
     *
     * @param context context
     * @param dpi the density dpi
     * @param dp the given dpi value
     * @return the corresponding pixel value
     */
    public static float dpToPx(Context context, float dpi, float dp) {
        // The context is only null-checked; the density comes from the dpi argument alone.
        // Example: dpi 320 and dp 10 give 2.0 * 10 = 20 px.
        if (context == null) {
            Logger.err(TAG, "dpToPx, context or resource is null");
            return dp;
        }

        float density = dpi / 160.0f;
        return dp * density;
    }

    public static float spToPx(Context context, float sp) {
        // COMPLEX_UNIT_SP scales by the metrics' scaled density, so the user's font scale affects
        // the result, unlike dpToPx. A null context returns sp unchanged.
        if (context == null) {
            Logger.err(TAG, "spToPx, context is null");
            return sp;
        }

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float mmToPx(Context context, float mm) {
        // A null context returns the millimetre value unchanged rather than a pixel value.
        if (context == null) {
            Logger.err(TAG, "mmToPx, context is null");
            return mm;
        }

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }

    public static float vp2px(float vp, Context context) {
        // Unlike the other converters, a null context yields 0 rather than the input value.
        // Otherwise the value is multiplied by the display metrics density.
        if (context == null) {
            return 0f;
        }

        return vp * context.getResources().getDisplayMetrics().density;
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // Converts through the dip unit and rounds to the nearest pixel, so 13.5 becomes 14.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    public static int getGestureStartPx(DisplayMetrics metrics) {
        // Branches are checked in order. In landscape on a pad or full display, or with the OSD
        // switch off, the result is 2dp at density 2 or below and 4.5dp above it. Example: density
        // 3 gives 4.5 * 3 = 13.5, which rounds to 14 px. Null metrics yield 0.
        if (metrics == null) {
            return 0;
        }
        final boolean isOsdSwitchEnabled = FeatureSupportStateChangeController.getInstance().isOsdSwitchEnabled();
        final boolean isPadOrFullDisplay = Utilities.isPadOrFullDisplay();
        if (DisplayRotationListener.isLandscape()
                && (isPadOrFullDisplay || !isOsdSwitchEnabled)) {
            if (Float.compare(metrics.density, 2.0f) <= 0) {
                return pxFromDp(2.0f, metrics);
            }
            return pxFromDp(4.5f, metrics);
        }

        // Reached in landscape only when the first test failed, which means the device is not a
        // pad or full display and the OSD switch is on; so every remaining landscape case takes
        // 46dp.
        if (DisplayRotationListener.isLandscape() && isOsdSwitchEnabled) {
            return pxFromDp(46f, metrics);
        }
        // Portrait without pad or full display and with OSD on takes 33.67dp; every other portrait
        // case falls through to 8.75dp.
        if (!isPadOrFullDisplay && isOsdSwitchEnabled) {
            return pxFromDp(33.67f, metrics);
        }
        return pxFromDp(8.75f, metrics);
    }

    public static int getDensityDpi(Context context) {
        // Fixed fallback dpi of 480 when there is no context.
        if (context == null) {
            return 480;
        }
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String toFavouriteTableName(final String tableName, final int cellX, final int cellY) {
        // A null name is only logged. String concatenation then produces "null" as the prefix.
        // Example: "favorites" with 4 and 5 gives "favorites4x5".
        if (tableName == null) {
            Logger.warn(TAG, "toFavouriteTableName. Null table.");
        }
        return tableName + cellX + "x" + cellY;
    }

    /**
     * Get cached screen size
     *
     * @param context activity
     * @return screen size
     */
    public static Point getCacheScreenSize(Context context) {
        // Passes all four flags as true: split ignored, current rotation applied, side margins
        // trimmed, and the real size read from DefaultDisplay.
        return getScreenSize(context, true, true, true, true);
    }

    /**
     * Get target window size
     *
     * @param context activity context
     * @param targetType switch window type
     * @param rotationType rotate target type
     * @param isIgnoreSplit is ignore split
     * @return target size
     */
    public static Point getTargetWindowSize(Context context, int targetType, int rotationType, boolean isIgnoreSplit) {
        // Types 1 and 2 fill point and then fall through to the common tail, which forces a
        // portrait result. Type 7 returns the global full size as reported, swapped when
        // rotationType is 1. Type -1 passes isIgnoreSplit as both the split flag and the rotation
        // flag. Any other type returns the current size with both flags true.
        Point pointSwitch = new Point();
        Point point = new Point();
        switch (targetType) {
            case -1:
                Logger.info(TAG, "layout preview target type not applicable");
                return getScreenSize(context, isIgnoreSplit, isIgnoreSplit);
            case 1:
                Logger.info(TAG, "layout preview target type 1M");
                point.y = FoldableState.getScreenFoldFullHeight();
                point.x = FoldableState.getScreenFoldFullWidth();
                break;
            case 2:
                Logger.info(TAG, "layout preview target type 2F");
                point.y = FoldableState.getScreenFoldMainHeight();
                point.x = FoldableState.getScreenFoldMainWidth();
                break;
            case 7:
                Logger.info(TAG, "layout preview target type 7G landscope view");
                pointSwitch.y = FoldableState.getScreenFoldGlobalFullHeight();
                pointSwitch.x = FoldableState.getScreenFoldGlobalFullWidth();
                if (rotationType == 1) {
                    Logger.info(TAG, "layout preview target type 7G portrait view");
                    pointSwitch.x = FoldableState.getScreenFoldGlobalFullHeight();
                    pointSwitch.y = FoldableState.getScreenFoldGlobalFullWidth();
                }
                return pointSwitch;
            default:
                Logger.info(TAG, "layout preview target type equals to current layout");
                return getScreenSize(context, true, true);
        }
        Logger.info(TAG, "foldable2 device portrait view");
        // The longer side goes to y and the shorter to x. Example: point 2480x2200 becomes 2200
        // wide and 2480 high.
        pointSwitch.y = DataProcessUtil.getMaxValue(point.x, point.y);
        pointSwitch.x = DataProcessUtil.getMinValue(point.x, point.y);
        return pointSwitch;
    }

    public static Point getScreenSize(Context context, boolean isIgnoreSplit,
            boolean isUsingCurrentOrientation) {
        // Defaults isNeedFix to true, so side margins are trimmed.
        return getScreenSize(context, isIgnoreSplit, isUsingCurrentOrientation, true);
    }
    /**
     * Get screen size
     *
     * @param context context
     * @param isIgnoreSplit is ignore split
     * @param applyCurrentRotation whether to use the current display orientation
     * @param isNeedFix whether to subtract the side display width
     * @return screen size
     */
    public static Point getScreenSize(Context context, boolean isIgnoreSplit,
            boolean applyCurrentRotation, boolean isNeedFix) {
        // Defaults ignoreDisplaySide to false, so getScreenSizeInner reads the logical display
        // size.
        return getScreenSize(context, isIgnoreSplit, applyCurrentRotation, isNeedFix, false);
    }

    /**
     * Get screen size
     *
     * @param context context
     * @param isIgnoreSplit is ignore split
     * @param applyCurrentRotation whether to use the current display orientation
     * @param isNeedFix whether to subtract the side display width
     * @param ignoreDisplaySide is ignore display side
     * @return screen size
     */
    public static Point getScreenSize(Context context, boolean isIgnoreSplit,
            boolean applyCurrentRotation, boolean isNeedFix, boolean ignoreDisplaySide) {
        // A null context returns the fixed 768x1560 default with no orientation or fold
        // adjustment.
        if (context == null) {
            return getDefaultScreen();
        }
        Point point = getScreenSizeInner(context, isIgnoreSplit, ignoreDisplaySide);
        int currentOrientation = context.getResources().getConfiguration().orientation;
        int newOrientation = DisplayRotationListener.getCurrentOrientation();
        // The rotation listener's orientation is used when applyCurrentRotation is set or the fold
        // device 2 is in double-screen mode; otherwise the resource configuration's orientation is
        // used.
        int dstOrientation = (applyCurrentRotation || FoldDeviceManager.isDoubleScreenModeInFoldDevice2())
                ? newOrientation : currentOrientation;
        // Swaps so that the sides match the target orientation. Example: 1080x2340 with a
        // landscape target becomes 2340x1080. Square sizes and undefined orientations are left as
        // they are.
        if ((dstOrientation == Configuration.ORIENTATION_PORTRAIT && point.x > point.y)
            || (dstOrientation == Configuration.ORIENTATION_LANDSCAPE && point.y > point.x)) {
            int temp = point.x;
            point.x = point.y;
            point.y = temp;
        }
        // Runs after the swap, so in double-screen mode the width is replaced whatever the
        // orientation.
        updateScreenSize(point);
        if (isNeedFix) {
            fixWidthSideDisplayDev(point);
        }
        return point;
    }

    public static double getPhysicsScreenSize(Context context) {
        // Diagonal in inches from pixel size over physical dpi per axis. Example: 1080 / 400 = 2.7
        // and 2340 / 400 = 5.85, and sqrt(7.29 + 34.2225) is about 6.44. Split is ignored and the
        // logical size is used.
        Point point = getScreenSizeInner(context, true, false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        double widthInch = Math.pow(point.x / dm.xdpi, 2);
        double heightInch = Math.pow(point.y / dm.ydpi, 2);
        return Math.sqrt(widthInch + heightInch);
    }

    private static Point getScreenSizeInner(Context context, boolean isIgnoreSplit, boolean ignoreDisplaySide) {
        if (context == null) {
            return getDefaultScreen();
        }

        Point point = new Point();
        // isSplitMode returns a constant false, so isSplit is false and the choice rests on
        // ignoreDisplaySide: the real size from DefaultDisplay when it is set, otherwise the
        // logical size from DisplayInfoEx.
        boolean isSplit = isSplitMode() && !isIgnoreSplit;
        if (!isSplit && ignoreDisplaySide) {
            DefaultDisplay.INSTANCE.get(context).getInfo().getRealSize(point);
        } else {
            Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
            if (isSplit) {
                display.getSize(point);
            } else {
                DisplayInfoEx info = DisplayEx.getDisplayInfo(display.getDisplayId());
                point.set(info.getLogicalWidth(), info.getLogicalHeight());
            }
        }
        return point;
    }

    /**
     * Get the original display size of the default display, reusing the cached value while the
     * configuration is unchanged.
     *
     * @param context context
     * @return Point point
     */
    public static Point getOriginDisplay(Context context) {
        // Configuration.diff returns a bitmask of the fields that changed. A zero mask returns the
        // cached point without querying the window manager. A null context returns a fresh default
        // point, and a RemoteException returns null, which getOriginDisWidth turns into -1.
        if (context == null) {
            Logger.warn(TAG, "getOriginDisplay context is null");
            return getDefaultScreen();
        }
        try {
            Configuration curConfig = context.getResources().getConfiguration();
            // diff != 0 is changed, equals zero is reused.
            if (curConfig.diff(sLastInitConfig) == 0) {
                Logger.info(TAG, "configchange init getOriginDisplay reuse");
                return sInitDisplaySize;
            } else {
                Logger.info(TAG, "configchange init getOriginDisplay");
            }
            Point res = sInitDisplaySize;
            // The new configuration is recorded before the size is queried; the cached Point is
            // then filled in place by getDisplaySize.
            sLastInitConfig.setTo(curConfig);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Falls back to Display.DEFAULT_DISPLAY when the window manager reports no default
            // display.
            int displayId = wm.getDefaultDisplay() == null ? Display.DEFAULT_DISPLAY
                    : wm.getDefaultDisplay().getDisplayId();
            // outSize will be set in getDisplaySize
            WindowManagerEx.getDisplaySize(0, displayId, res);
            return res;
        } catch (RemoteException e) {
            Logger.warn(TAG, "getOriginDisplay throw remote exception");
            return null;
        }
    }

    /**
     * Get default screen size, it's not accurate.
     *
     * @return default screen size
     */
    private static Point getDefaultScreen() {
        // Portrait-shaped fallback: getShortSide uses its x and getLongSide its y when given a
        // null point.
        return new Point(768, 1560);
    }

    /**
     * Get screen long side length
     *
     * @param screenSize screen size
     * @return screen long side length
     */
    public static int getLongSide(Point screenSize) {
        // A null point yields the default long side, 1560.
        if (screenSize == null) {
            return getDefaultScreen().y;
        }
        return DataProcessUtil.getMaxValue(screenSize.x, screenSize.y);
    }

    /**
     * Get screen short side length
     *
     * @param screenSize screen size
     * @return screen short side length
     */
    public static int getShortSide(Point screenSize) {
        // A null point yields the default short side, 768.
        if (screenSize == null) {
            return getDefaultScreen().x;
        }
        return DataProcessUtil.getMinValue(screenSize.x, screenSize.y);
    }

    // Only for folding dev
    private static void updateScreenSize(Point point) {
        // In double-screen mode only the width changes. It becomes the main-screen width, or the
        // full width on fold device 2, times the ROG mode scale, truncated by the int cast.
        // Example: 1000 * 0.75 gives 750. The height is left untouched.
        if (FoldDeviceManager.isDoubleScreenMode()) {
            point.x = (int) (FoldableState.getScreenFoldMainWidth()
                    * DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance())
                    .getRogModeScale());
            if (FoldableState.isFoldDevice2()) {
                point.x = (int) (FoldableState.getScreenFoldFullWidth()
                        * DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance())
                        .getRogModeScale());
            }
        }
    }

    public static boolean isSplitMode() {
        return false;
    }

    /**
     * Get screen real size
     *
     * @param context activity
     * @return screen real size
     */
    /**
     * Whether the activity's window is as wide as the screen, as it is unless the window shares
     * the screen side by side.
     *
     * @param activity activity
     * @return true when the window spans the screen's width
     */
    public static boolean isFittedScreen(Activity activity) {
        // A null activity counts as fitted. The window's metrics width is compared with the real
        // screen side that lies across the current orientation: the long side in landscape and the
        // short side otherwise. Because getScreenRealSize trims side margins, the window only
        // needs to cover the trimmed width. Example: a 1170 px window on a 2340x1080 landscape
        // screen returns false.
        if (activity == null) {
            return true;
        }
        int windowWidth = getDisplayMetrics(activity).widthPixels;
        Point screenSize = getScreenRealSize(activity);
        boolean isLandscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = isLandscape ? getLongSide(screenSize) : getShortSide(screenSize);
        return windowWidth >= screenWidth;
    }

    public static Point getScreenRealSize(Context context) {
        // The one-argument form always applies the side-margin trim.
        if (context == null) {
            return getDefaultScreen();
        }
        return getScreenRealSize(context, true);
    }

    /**
     * Get screen real size
     *
     * @param context activity
     * @param isFixWidthSideDisplayDev whether to subtract the specified side width
     * @return screen real size
     */
    public static Point getScreenRealSize(Context context, boolean isFixWidthSideDisplayDev) {
        if (context == null) {
            return getDefaultScreen();
        }
        // Reads the logical size of the default display through DisplayInfoEx, with no orientation
        // swap and no fold adjustment, unlike getScreenSize.
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        DisplayInfoEx info = DisplayEx.getDisplayInfo(display.getDisplayId());
        point.set(info.getLogicalWidth(), info.getLogicalHeight());
        if (isFixWidthSideDisplayDev) {
            fixWidthSideDisplayDev(point);
        }
        return point;
    }

    /**
     * Simulate capturing the specified left and right sizes
     *
     * @param point Screen size
     */
    private static void fixWidthSideDisplayDev(Point point) {
        // Trims only when the forced display side mode is "never". It removes twice the configured
        // side width from the shorter side, which is x when the sides are equal. Example: side
        // width 40 turns 1080x2340 into 1000x2340.
        if (!DeviceProfileCompat.getInstance().isForcedDisplaySideModeNever()) {
            return;
        }
        int x = point.x;
        int y = point.y;
        if (x <= y) {
            point.x = x - LayoutConfigFactory.getMaterial().getRoConfSideWidth() * 2;
        } else {
            point.y = y - LayoutConfigFactory.getMaterial().getRoConfSideWidth() * 2;
        }
    }

    /**
     * Get display device metric, such as screen device param.
     *
     * @param context context
     * @return the display device metric.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // A null context returns an unfilled DisplayMetrics instead of throwing. Otherwise the
        // metrics come from the default display of the context's window manager.
        if (context == null) {
            Logger.warn(TAG, "Null context when get DisplayMetrics");
            return new DisplayMetrics();
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        return metric;
    }

    public static boolean isSmallMode() {
        // persist.sys.dpi takes priority, then ro.sf.lcd_density, then 0. Only the exact value 306
        // counts.
        final int densityDpi = SystemPropertiesEx.getInt("persist.sys.dpi",
                SystemPropertiesEx.getInt("ro.sf.lcd_density", 0));
        return densityDpi == 306;
    }

    /**
     * Convert String to be trimed and to array.
     *
     * @param cellsOptions cellsOptions = 4x8, 4x10, 4x12, 4x14
     * @return array cells array.
     */
    public static String[] splitToOptions(String cellsOptions) {
        // The string is normalised through DataProcessUtil.trimSpace2LowerCase and then split on
        // commas. A null input gives an empty array, while an empty string splits into one empty
        // entry.
        if (cellsOptions == null) {
            Logger.err(TAG, "splitToOptions. cellsOptions is null");
            return new String[0];
        }
        String trimSpaceStr = DataProcessUtil.trimSpace2LowerCase(cellsOptions);
        return trimSpaceStr.split(",");
    }

    /**
     * Convert String to be trimed and to array.
     *
     * @param cellXxCellYs cellsOptions array.
     * @return array cells array.
     */
    public static String[][] cellOptionsArray(String[] cellXxCellYs) {
        // Each entry is split on "x" and copied into a two-slot row. Example: "4x8" becomes {"4",
        // "8"}, and "4" becomes {"4", null}. A null input returns a 0x0 array built through
        // reflection.
        if (cellXxCellYs == null) {
            Logger.warn(TAG, "Null cellXxCellYs when get cellOptionsArray");
            return (String[][]) Array.newInstance(String.class, 0, 0);
        }

        int length = cellXxCellYs.length;
        String[][] cells = new String[length][2];
        for (int i = 0; i < length; ++i) {
            String[] singleCell = cellXxCellYs[i].split("x");
            CommonCompat.arrayCopy(singleCell, 0, cells[i], 0, singleCell.length);
        }
        return cells;
    }

    /**
     * Format size options to cells data, like "4x8".
     *
     * @param cellsOptions options array.
     * @return coordinates of item width and height.
     */
    public static int[][] prepareCellsData(String cellsOptions) {
        // Same normalisation and comma split as splitToOptions, followed by conversion to ints.
        // Example: "4x8,5x10" gives {{4, 8}, {5, 10}}.
        if (cellsOptions == null) {
            Logger.err(TAG, "prepareCellsData. cellsOptions is null.");
            return new int[0][0];
        }
        String trimSpaceStr = DataProcessUtil.trimSpace2LowerCase(cellsOptions);
        String[] cellOptions = trimSpaceStr.split(",");
        return cellArrayString2Int(cellOptionsArray(cellOptions));
    }

    private static int[][] cellArrayString2Int(final String[][] cellxXcell) {
        if (cellxXcell[0].length != 2) {
            Logger.err(TAG, "cellArrayString2Int. null param.");
            return new int[0][0];
        }

        // Each row keeps its position from the options string. Column 0 holds the cellX value and
        // column 1 the cellY value, each parsed by DataProcessUtil.string2Int.
        int length = cellxXcell.length;
        int[][] dataPartition = new int[length][2];
        for (int i = 0; i < length; ++i) {
            int cellX = DataProcessUtil.string2Int(cellxXcell[i][0]);
            int cellY = DataProcessUtil.string2Int(cellxXcell[i][1]);
            dataPartition[i][0] = cellX;
            dataPartition[i][1] = cellY;
        }
        return dataPartition;
    }

    /**
     * get icon size according to dpi.
     *
     * @param size icon size
     * @param context context
     * @return icon size
     */
    public static float getDpiAdaptedIconSize(float size, Context context) {
        // A size of -1 selects the app_big_icon_size dimension; any other size is ROG-scaled by
        // getRogModeSize. Either result is then multiplied by MoreDpiAdapter's fixed dpi value. A
        // null context returns the size with no scaling at all.
        if (context == null) {
            return size;
        }
        float iconSize;
        if (size == DEFAULT_DATA_RES_ID) {
            iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_big_icon_size);
        } else {
            iconSize = getRogModeSize(context, size);
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "Rog mode icon size:%f", iconSize));
        }
        return iconSize * MoreDpiAdapter.getInstance().getFixedDpiValue();
    }

    public static float getRogModeSize(Context context, float originSize) {
        if (context == null) {
            return originSize;
        }
        // With dynamic layout on, the size is scaled by realDpi / densityDpi and then by the ROG
        // scale. Example: 48 * 480 / 400 * 1.0 gives 57.6. If either dpi is 0, the size comes back
        // without even the ROG scale. Without dynamic layout the result is size * scale, so 48 *
        // 0.75 gives 36.
        double rogScreenScale = DeviceResourceManager.getDeviceResource(context)
                .getRogModeScale();
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            int realDpi = MoreDpiAdapter.getInstance().getRealDpi();
            int densityDpi = context.getResources().getConfiguration().densityDpi;
            if (realDpi == 0 || densityDpi == 0) {
                return originSize;
            }
            return (float) (originSize * realDpi / densityDpi * rogScreenScale);
        }
        float rogModeSize = (float) (originSize * rogScreenScale);
        Logger.info(TAG, "getRogModeSize rogScreenScale:" + rogScreenScale + ",originSize:" + originSize
                + ",rogModeSize:" + rogModeSize);
        return rogModeSize;
    }

    public static int getOriginDisWidth(Context context) {
        // Returns -1 for a null context or when getOriginDisplay fails. Otherwise it returns the
        // shorter side of the origin display, whatever its orientation.
        if (context == null) {
            return -1;
        }
        Point point = getOriginDisplay(context);
        if (point == null) {
            return -1;
        }
        int width = Math.min(point.x, point.y);
        return width;
    }

    /**
     * Launcher type 5 forces 1.2 whatever the input. Otherwise values are clamped to [0, 1], so
     * 1.5 gives 1.0 and -0.2 gives 0.0. NaN fails both comparisons and is returned unchanged.
     */
    public static float getSuitableIconScale(float iconScale) {
        float curIconScale = iconScale;
        if (Settings.getLauncherType() == 5) {
            curIconScale = 1.2F;
        } else if (iconScale < 0) {
            curIconScale = 0.0F;
        } else if (iconScale > 1) {
            curIconScale = 1.0F;
        }
        return curIconScale;
    }

    public static boolean isOnlyNavigationBarChange(Context context, int newStatusBarHeight) {
        // True when the new height is strictly within 2dp of BaseActivity.getNavigationBarSize.
        // Example: at dpi 480, 2dp is 6 px, so 132 against 130 differs by 2 and gives true, while
        // 136 gives false.
        float diffInCalculate = Math.abs(newStatusBarHeight - BaseActivity.getNavigationBarSize());
        // navigation bar height diff within 2dp
        boolean result = Float.compare(diffInCalculate, LayoutUtil.dpToPx(context, DEFAULT_BROKEN_LINE_DP)) < 0;
        Logger.dbg(TAG,
                String.format(Locale.ENGLISH, "diffInCalculate:%f, changeSize:%d, isOnlyNavigationBarChange:%b",
                        diffInCalculate, newStatusBarHeight, result));
        return result;
    }

    public static View inflateViewWithOwnerOrientation(boolean shouldChangeRotation, Activity ownerActivity,
            int ownerOrientation, int resId) {
        // With rotation requested, the resource configuration's orientation is set to the owner's
        // orientation, the view is inflated so orientation-qualified resources resolve for that
        // orientation, and the previous orientation is then written back. Inflating after the
        // restore would pick the wrong resources. A null root means the view gets no parent layout
        // params.
        if (ownerActivity == null) {
            Logger.warn(TAG, "inflateViewWithOwnerOrientation ownerActivity is null");
            return null;
        }
        View custViewRoot;
        if (shouldChangeRotation) {
            DisplayMetrics metric = new DisplayMetrics();
            ownerActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            Configuration configuration = ownerActivity.getResources().getConfiguration();
            int toOrientation = configuration.orientation;
            configuration.orientation = ownerOrientation;
            ownerActivity.getResources().updateConfiguration(configuration, metric);
            custViewRoot = LayoutInflater.from(ownerActivity).inflate(resId, null);
            configuration.orientation = toOrientation;
            ownerActivity.getResources().updateConfiguration(configuration, metric);
        } else {
            custViewRoot = LayoutInflater.from(ownerActivity).inflate(resId, null);
        }
        return custViewRoot;
    }

    /**
     * this method is when not setting default value, if cannot be caught, value will be -1
     *
     * @param context context
     * @param attr the specific attribute resource id.
     * @return the value.
     */
    public static int getHwResourceDimenInPixel(Context context, int attr) {
        // Uses -1 as the default when the attribute cannot be resolved to a dimension.
        return getHwResourceDimenInPixel(context, attr, DEFAULT_DATA_RES_ID);
    }

    /**
     * allow to fill default value
     *
     * @param context context
     * @param attr attribute
     * @param defValue default value
     * @return the value.
     */
    public static int getHwResourceDimenInPixel(Context context, int attr, int defValue) {
        // The theme attribute is resolved with references followed. If it does not lead to a
        // dimension resource, getDimensionPixelSize throws NotFoundException and defValue is kept.
        // A missing context, theme or resources also returns defValue.
        if (context == null || context.getTheme() == null || context.getResources() == null) {
            return defValue;
        }
        int pixelValue = defValue;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        try {
            pixelValue = context.getResources().getDimensionPixelSize(outValue.resourceId);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "meet exception for hw resource id:" + attr);
        }
        return pixelValue;
    }

    public static int getDimenInPixel(int dimenId, int defValue) {
        // defValue is returned only when there is no active application instance or it has no
        // resources; the lambda always yields a boxed int.
        return Optional.ofNullable(LauncherApplication.getActiveInstance())
            .map(Context::getResources)
            .map((resources) -> {
                return resources.getDimensionPixelSize(dimenId);
            }).orElse(defValue);
    }

    public static float getDisplayWidth() {
        // Returns 0 without a launcher. The width reflects the resource orientation, does not
        // ignore split and has no side-margin trim.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0f;
        }
        Point point = getScreenSize(launcher, false, false, false);
        return point.x;
    }

    /**
     * Create LayoutParams by view size and position
     *
     * @param view current view
     * @return LayoutParams
     */
    public static DragLayer.LayoutParams createLayoutParams(View view) {
        // Returns null for a null view. The size is the view's current laid-out width and height,
        // which are 0 before layout, and the position comes from
        // ViewUtils.getViewPositionOnScreen.
        if (view == null) {
            Logger.err(TAG, "getLayoutParams, view is null");
            return null;
        }
        DragLayer.LayoutParams layoutParams = new DragLayer.LayoutParams(view.getWidth(), view.getHeight());
        Point point = ViewUtils.getViewPositionOnScreen(view);
        layoutParams.setX(point.x);
        layoutParams.setY(point.y);
        return layoutParams;
    }
}
