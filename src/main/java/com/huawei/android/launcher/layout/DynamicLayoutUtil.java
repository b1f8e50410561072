/*
 * Computes the home-screen grid metrics (icon size, column and line spacing, dock height, reserved
 * space) for phones and for single-panel and two-panel foldable layouts, then derives dock and
 * quick-navigation margins from them. calcGlobalDynamicLayoutInfo picks a builder from the fold
 * state, panel count, orientation and navigation-bar visibility, and stores the result in the
 * static sDynamicLayoutInfo. Many public getters read that value back and, until it is set, fall
 * back to defaults such as 0, -1 or the caller's own value. Per-grid pixel tweaks come from
 * comma-separated config strings, which are parsed once per key into a cache. Other static fields
 * hold the last hotseat bottom margin, dock height, quick-navigation view height and form density
 * scale, and these are shared between the Hotseat and QuickNavigationView margin passes.
 */
package com.huawei.android.launcher.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.QuickNavigationView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingAnimConfig;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.model.DynamicLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.calculator.NaviBarCalculator;
import com.huawei.android.launcher.provider.gridoptionsprovider.FakeLayoutUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

public class DynamicLayoutUtil {
    private static final String TAG = "DynamicLayoutUtil";
    /**
     * Accepts grid option lists such as "4x6,5x6". It is used with find(), so a string passes if
     * it contains at least one single-digit NxM item.
     */
    private static final Pattern PATTERN_CELL_OPTIONS = Pattern.compile("(,?\\dx\\d)+", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts signed single-digit offset lists such as "-2,3". Like the options pattern it is
     * applied with find(), so it only rejects strings that contain no digit at all.
     */
    private static final Pattern PATTERN_CELL_OFFSETS = Pattern.compile("(,?-?\\d)+", Pattern.CASE_INSENSITIVE);
    /**
     * Result of the last successful calcGlobalDynamicLayoutInfo. It is read through
     * getDynamicLayoutInfo() by every dock and margin helper below, and fake previews never write
     * it.
     */
    private static DynamicLayoutInfo sDynamicLayoutInfo;
    /**
     * Last hotseat bottom margin written by offsetBottomMarginForView. calculateRealHotSeatBottom
     * returns it when no launcher is given, and the two-panel quick-navigation margin uses it.
     */
    private static volatile int sHotSeatBottom = 0;
    /**
     * Last positive measured height of the quick-navigation view. Once set, it is preferred over
     * the height passed to getQuickNaviViewBottomMargin.
     */
    private static volatile int sQuickNaviViewHeight = 0;
    /**
     * Dock height from the most recent layout builder, fake previews included. It stays -1 until
     * any builder has run, and getDynamicLayoutDockHeight then returns that -1.
     */
    private static int sHotSeatHeight = -1;
    /**
     * Small-form size relative to 150 dp, computed by calFormDensity; it is 0 until that method
     * runs.
     */
    private static volatile float sDensityScale = 0f;
    /**
     * Parsed offsets per config key, each mapping a grid string like "4x6" to a pixel offset. Only
     * maps that parsed completely are stored here.
     */
    private static Map<String, Map<String, Integer>> configCellOptionOffsetMaps = new HashMap<>(8);

    /**
     * Returns the cached map for a key, or builds it by pairing the i-th item of
     * config_desktopCellsOptionItems with the i-th item of the key's offset list. For example,
     * options "4x6,5x6" with offsets "-2,3" give {4x6=-2, 5x6=3}. Any failure (empty key, missing
     * or unmatched strings, differing item counts) returns an empty map that is not cached, so the
     * config is read again on the next call.
     */
    private static Map<String, Integer> getConfigCellOptionOffsetMap(String cellOffsetsKey) {
        if (configCellOptionOffsetMaps != null && configCellOptionOffsetMaps.containsKey(cellOffsetsKey)) {
            return configCellOptionOffsetMaps.get(cellOffsetsKey);
        }

        Map<String, Integer> configCellOptionOffsetMap = new HashMap<>(8);
        if (DataProcessUtil.isStringEmpty(cellOffsetsKey)) {
            Logger.warn(TAG,
                    "The cellOffsetsKey is incorrect. cellOffsetsKey = " + cellOffsetsKey);
            return configCellOptionOffsetMap;
        }

        String cellOptions = Settings.getStringConfig("config_desktopCellsOptionItems", "");
        if (DataProcessUtil.isStringEmpty(cellOptions) || !PATTERN_CELL_OPTIONS.matcher(cellOptions).find()) {
            Logger.warn(TAG,
                    "The cellOptions is not configured or the format is incorrect. cellOptions = " + cellOptions);
            return configCellOptionOffsetMap;
        }

        String cellOffsets = Settings.getStringConfig(cellOffsetsKey, "");
        if (DataProcessUtil.isStringEmpty(cellOffsets) || !PATTERN_CELL_OFFSETS.matcher(cellOffsets).find()) {
            Logger.warn(TAG,
                    "The cellOffsets is not configured or the format is incorrect. cellOffsets = " + cellOffsets);
            return configCellOptionOffsetMap;
        }

        String[] cellOptionsItems = cellOptions.split(",");
        String[] cellOffsetsItems = cellOffsets.split(",");
        // Items are paired by index, so both lists must have the same length; "4x6,5x6" with "3"
        // is rejected.
        if (cellOptionsItems.length == 0 || cellOffsetsItems.length == 0
                || cellOptionsItems.length != cellOffsetsItems.length) {
            Logger.warn(TAG, "The format of the configured offset is incorrect.");
            return configCellOptionOffsetMap;
        }

        for (int i = 0; i < cellOptionsItems.length; i++) {
            // string2Int converts each offset item. The grid string is stored exactly as written,
            // so lookups must use the spelling that getCellOption produces.
            configCellOptionOffsetMap.put(cellOptionsItems[i], DataProcessUtil.string2Int(cellOffsetsItems[i]));
        }

        configCellOptionOffsetMaps.put(cellOffsetsKey, configCellOptionOffsetMap);
        Logger.info(TAG, String
                .format(Locale.ENGLISH, "getConfigCellOptionOffsetMap = %s, cellOffsetsKey = %s", configCellOptionOffsetMap, cellOffsetsKey));
        return configCellOptionOffsetMap;
    }

    /**
     * Builds the lookup key for the offset maps from the live cell counts: 5 columns and 6 rows
     * give "5x6". It returns null when either count is 0, and no parsed map contains null.
     */
    private static String getCellOption(Context context) {
        int[] cellNumXY = getCellNumXY(context);
        String cellOption = null;
        if (cellNumXY != null && cellNumXY.length == 2 && cellNumXY[0] != 0 && cellNumXY[1] != 0) {
            cellOption = cellNumXY[0] + "x" + cellNumXY[1];
        }
        return cellOption;
    }

    /**
     * Returns the configured pixel offset for the current grid under one of five known keys. It
     * returns 0 for any other key, for an empty or unparsable config, and for a grid the config
     * does not list.
     */
    private static int getOffsetByConfigMap(Context context, String cellOffsetsKey) {
        if (!DataProcessUtil.isStringEmpty(cellOffsetsKey)) {
            if ("config_cell_icon_size_offsets".equals(cellOffsetsKey)
                    || "config_cell_line_port_offsets".equals(cellOffsetsKey)
                    || "config_cell_line_land_offsets".equals(cellOffsetsKey)
                    || "config_cell_column_offsets".equals(cellOffsetsKey)
                    || "config_cell_line_g_port_offsets".equals(cellOffsetsKey)) {
                String cellOption = getCellOption(context);
                if (DataProcessUtil.isStringEmpty(cellOffsetsKey)) {
                    return 0;
                }

                Map<String, Integer> configCellOptionOffsetMap = getConfigCellOptionOffsetMap(cellOffsetsKey);
                if (configCellOptionOffsetMap != null && configCellOptionOffsetMap.containsKey(cellOption)) {
                    return configCellOptionOffsetMap.get(cellOption);
                }
            }
        }
        return 0;
    }

    /**
     * Requires the build flag and a launcher type of 1 or 4. Every reader of the cached info goes
     * through getDynamicLayoutInfo(), which checks this again.
     */
    public static boolean isDynamicLayoutEnabled() {
        return RoPropConstant.USE_DYNAMIC_LAYOUT && (Settings.getLauncherType() == 1
                || Settings.getLauncherType() == 4);
    }

    /**
     * Computes the layout for the live device state and caches it in sDynamicLayoutInfo. Only 4-
     * and 5-column grids are handled. If the feature is disabled, an argument is null or the
     * column count differs, it returns empty and leaves the previously cached value in place.
     */
    public static Optional<DynamicLayoutInfo> calcGlobalDynamicLayoutInfo(Context context, LayoutConfig layoutConfig) {
        if (!isDynamicLayoutEnabled()) {
            return Optional.empty();
        }

        if (context == null || layoutConfig == null) {
            Logger.warn(TAG, "calcGlobalDynamicLayoutInfo illegal params");
            return Optional.empty();
        }
        int oriCellNumX = layoutConfig.getCellNumX();
        if (oriCellNumX != 4 && oriCellNumX != 5) {
            Logger.warn(TAG, "calcGlobalDynamicLayoutInfo illegal cell x");
            return Optional.empty();
        }

        Optional<DynamicLayoutInfo> dynamicLayoutInfo = getDynamicLayoutInfo(context, layoutConfig);
        // Every builder returns a present Optional, so after this line the cache holds the new
        // info.
        sDynamicLayoutInfo = dynamicLayoutInfo.orElse(null);
        return dynamicLayoutInfo;
    }

    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfo(Context context, LayoutConfig layoutConfig) {
        return getDynamicLayoutInfo(context, layoutConfig, false);
    }

    /**
     * Runs the same calculation for a lock-screen preview. Orientation comes from FakeLayoutUtil
     * and the result is not cached, but the chosen builder still overwrites sHotSeatHeight.
     */
    public static Optional<DynamicLayoutInfo> getDynamicLayoutFakeInfo(Context context, LayoutConfig layoutConfig) {
        return getDynamicLayoutInfo(context, layoutConfig, true);
    }

    /**
     * Chooses one of five builders. A foldable in full display mode that is not split into two
     * panels uses the single-panel builders. With two panels it uses the landscape builder when
     * exactly one of "global full display" and "landscape" holds, and the portrait builder
     * otherwise. Every other case, including foldables outside full display mode, goes to the
     * phone builder.
     */
    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfo(Context context, LayoutConfig layoutConfig, boolean
            isLockPreview) {
        boolean isFoldable = FoldDeviceManager.isFoldable();
        boolean isNavigationBarShown = isNavigationBarShown();
        boolean isSafeFullMode = FoldDeviceManager.isFullDisplayModeSafe();
        boolean isLan;
        if (isLockPreview) {
            isLan = FakeLayoutUtil.isFakeLandscape(context);
        } else {
            isLan = Utilities.isLandscape(context);
        }
        if (isFoldable && isSafeFullMode) {
            int oriCellNumX = layoutConfig.getCellNumX();
            if (!FoldDeviceManager.isTwoPanels()) {
                if (isLan) {
                    return getDynamicLayoutInfoForSinglePanelLan(context, oriCellNumX, isNavigationBarShown);
                } else {
                    return getDynamicLayoutInfoForSinglePanelVer(context, oriCellNumX, isNavigationBarShown);
                }
            } else {
                // && binds tighter than ||, so this reads as (not global full display and
                // landscape) or (global full display and portrait).
                if (!FoldDeviceManager.isGlobalFullDisplayModeSafe() && isLan || FoldDeviceManager
                        .isGlobalFullDisplayModeSafe() && !isLan) {
                    // The preview flag is passed through so that the landscape builder skips its
                    // adjustments, which read the live display mode and orientation.
                    if (isLockPreview) {
                        return getDynamicLayoutInfoForTwoPanelLan(context, oriCellNumX, isNavigationBarShown, true);
                    } else {
                        return getDynamicLayoutInfoForTwoPanelLan(context, oriCellNumX, isNavigationBarShown, false);
                    }
                } else {
                    return getDynamicLayoutInfoForTwoPanelVer(context, oriCellNumX, isNavigationBarShown);
                }
            }
        } else {
            return getDynamicLayoutInfoForPhone(context, layoutConfig, isNavigationBarShown, isFoldable);
        }
    }

    /**
     * Returns the cached dock height. When the cache is empty or the feature is off it returns the
     * last builder's value instead, which is -1 if no builder has ever run.
     */
    public static int getDynamicLayoutDockHeight() {
        Optional<DynamicLayoutInfo> dynamicLayoutInfo = getDynamicLayoutInfo();
        if (dynamicLayoutInfo.isPresent()) {
            return dynamicLayoutInfo.get().getDockHeight();
        }
        // Fall back to the last calculated dock height
        return sHotSeatHeight;
    }

    /**
     * Single gate for all readers of the cache. It returns empty while the feature is disabled,
     * even if an older value is still stored.
     */
    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfo() {
        if (isDynamicLayoutEnabled() && sDynamicLayoutInfo != null) {
            return Optional.of(sDynamicLayoutInfo);
        } else {
            Logger.warn(TAG, "getDynamicLayoutInfo: DynamicLayout disabled or DynamicLayoutInfo uninitialized");
            return Optional.empty();
        }
    }

    /**
     * Returns the current cell counts as {x, y}; both stay 0 when the context is null.
     *
     * @param context Context
     * @return cell counts
     */
    private static int[] getCellNumXY(Context context) {
        int[] cellNumXY = new int[2];
        if (context == null) {
            Logger.warn(TAG, "getCellNumXY failed due to invalid context");
            return cellNumXY;
        }

        cellNumXY[0] = CellNumCalculator.getInstance(context).getCellNumX();
        cellNumXY[1] = CellNumCalculator.getInstance(context).getCellNumY();
        return cellNumXY;
    }

    /**
     * dynamicLayout for two panels in portrait
     *
     * @param context Context
     * @param cellNumX CellNumX
     * @param wideDisplay whether the navigation bar is shown
     * @return DynamicLayoutInfo
     */
    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfoForTwoPanelVer(Context context, int cellNumX,
            boolean wideDisplay) {
        DynamicLayoutInfo dynamicLayoutInfo = new DynamicLayoutInfo();
        // Panel width and height come from the fold state, capped at half the screen width and at
        // the full screen height. When the fold state reports width 0, those screen-derived values
        // are used directly.
        int width = FoldableState.getScreenFoldMainWidth();
        int height = FoldableState.getScreenFoldMainHeight();
        if (width == 0) {
            Logger.warn(TAG, "getScreenFoldMainHeight() = " + 0);
            width = LayoutUtil.getScreenSize(context, true, false).x / 2;
            height = LayoutUtil.getScreenSize(context, true, false).y;
        } else {
            width = Math.min(width, LayoutUtil.getScreenSize(context, true, false).x / 2);
            height = Math.min(height, LayoutUtil.getScreenSize(context, true, false).y);
            Logger.info(TAG, String.format(Locale.ENGLISH, "calIconSizeAndSpace: width=%d, height=%d", width, height));
        }

        // Icon size is chosen from the panel width. calCellOffset then derives the column space
        // from the width the icons leave free, and the line space from the aspect ratio and the
        // configured offsets.
        dynamicLayoutInfo.setIconSize(getIconSizeByWidthDp(context, cellNumX, width));
        int[] offsets = calCellOffset(context, dynamicLayoutInfo.getIconSize(), width, height, cellNumX);
        int horizationPadding = offsets[0];
        int lineSpace = offsets[1];
        dynamicLayoutInfo.setColumnSpace(horizationPadding);
        dynamicLayoutInfo.setLineSpace(lineSpace);

        Resources res = context.getResources();
        // Navigation-bar visibility picks the dock height. The value is also kept in
        // sHotSeatHeight for getDynamicLayoutDockHeight.
        int dockHeight = calDockHeightByNaviBar(wideDisplay, res);
        dynamicLayoutInfo.setDockHeight(dockHeight);
        sHotSeatHeight = dockHeight;

        int reservedSpace = wideDisplay ? res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_middle) : res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_bar);
        dynamicLayoutInfo.setReservedSpace(reservedSpace);

        // Only 4-column grids subtract the extra dot-area height; 5 columns use 0.
        int subtractHeightForNavigationDot = (cellNumX == 4)
                ? res.getDimensionPixelSize(R.dimen.delta_cell_bottom_to_dock_large)
                : 0;

        dynamicLayoutInfo.setSubtractHeightForNavigationDot(subtractHeightForNavigationDot);

        printDynamicLayoutInfo("getDynamicLayoutInfoForTwoPanelVer: info:" + dynamicLayoutInfo);

        return Optional.of(dynamicLayoutInfo);
    }

    /**
     * Returns {column space, line space} in pixels. Column space splits the width left after the
     * icons into cellNumX + 1 equal gaps, widened by the column offset at both edges. Width 1080,
     * offset 0 and 4 icons of 144 give (1080 - 576) / 5 = 100 after truncation. Line space starts
     * from that column space plus the aspect-ratio and configured line offsets.
     */
    private static int[] calCellOffset(Context context, int iconSize, int width, int height, int cellNumX) {
        int originalWidth = width;
        // Width 0 falls back to half the shorter screen side, with the longer side as height. Both
        // are read from the active application instance, not from the given context.
        if (width == 0) {
            width = Math.min(LayoutUtil.getScreenSize(LauncherApplication.getActiveInstance(),
                    true, false).x, LayoutUtil.getScreenSize(LauncherApplication.getActiveInstance(),
                    true, false).y) / 2;
            height = Math.max(LayoutUtil.getScreenSize(LauncherApplication.getActiveInstance(),
                    true, false).x, LayoutUtil.getScreenSize(LauncherApplication.getActiveInstance(),
                    true, false).y);
        }
        int horizationPadding;
        // Compared with the width as passed in, so a caller passing 0 gets isWide whenever the
        // fold state reports a positive width. When isWide is true the default column offset is
        // dropped and only the configured one is kept.
        boolean isWide = FoldableState.getScreenFoldMainWidth() > originalWidth;
        horizationPadding = (int) (((width + getColumnAndHorizonPaddingOffset(context, isWide) * 2.0f) - cellNumX
                * iconSize) / (cellNumX + 1));
        int lineSpace = getLineOffset(context, cellNumX, width, height)
                + getOffsetByConfigMap(context, "config_cell_line_port_offsets") + horizationPadding;

        // Outside fold device 2, the line space also covers the top bar height (a dp setting
        // converted to pixels) and two text margins of iconSize * 0.0520833333. For a 192 px icon
        // each margin is 10 px.
        if (!FoldableState.isFoldDevice2()) {
            int topBarHeight = LayoutUtil.pxFromDp(Settings.getDynamicPortLineHeight(),
                    context.getResources().getDisplayMetrics());
            int maxTextSize = Math.round(iconSize * 0.0520833333f);
            lineSpace = lineSpace + topBarHeight + 2 * maxTextSize;
        }
        // The column space gets one more fixed addition, but only in the fold-device-2 global
        // landscape case.
        int adjustColSpace = getAdjustColumnSpace(context, horizationPadding, cellNumX);
        int[] offsets = new int[] { adjustColSpace, lineSpace };
        return offsets;
    }

    /**
     * Adds a per-column-count fixed dimension to the column space only when all three hold: fold
     * device 2, global full display mode and landscape. In any other case the input is returned
     * unchanged.
     */
    private static int getAdjustColumnSpace(Context context, int columnSapce, int cellNumX) {
        if (!FoldableState.isFoldDevice2()) {
            return columnSapce;
        }
        if (!FoldDeviceManager.isGlobalFullDisplayMode()) {
            return columnSapce;
        }
        if (!Utilities.isLandscape(context)) {
            return columnSapce;
        }
        int id = R.dimen.fold_device2_g_columnspace_normal_fix_4;
        if (cellNumX != 4) {
            id = R.dimen.fold_device2_g_columnspace_fix_5;
        }
        columnSapce += context.getResources().getDimensionPixelSize(id);
        return columnSapce;
    }

    /**
     * 获取列间距与屏幕边距的偏移量
     *
     * @param context 上下文
     * @param onBoundaries 为true时不计入默认偏移，只取配置的偏移
     * @return 偏移量
     */
    private static int getColumnAndHorizonPaddingOffset(Context context, boolean onBoundaries) {
        int paddingOffset = 0;
        if (!onBoundaries) {
            paddingOffset = context.getResources().getDimensionPixelSize(R.dimen.column_and_screen_space_offset);
        }
        // The configured part is looked up for the current grid, for example "4x6", and is 0 when
        // nothing is configured.
        return paddingOffset + getOffsetByConfigMap(context, "config_cell_column_offsets");
    }

    /**
     * Only 5-column grids get a line offset. Fold device 2 in main display mode, in full-display
     * portrait, or in global full-display landscape gets one fixed dimension. All other cases are
     * bucketed by a height-to-width ratio.
     */
    private static int getLineOffset(Context context, int cellNumX, int width, int mef_height) {
        if (cellNumX != 5) {
            return 0;
        } else {
            if (!FoldDeviceManager.isMainDisplayModeWithFoldDevice2() && (!FoldDeviceManager
                    .isFullDisplayModeWithFoldDevice2() || Utilities.isLandscape(context))
                    && (!FoldDeviceManager.isGlobalFullDisplayMode() || !Utilities.isLandscape(context))) {
                // The ratio is height / width * 90, truncated. For 2340 x 1080 it is about 195,
                // which is above 187 but not above 195, so the middle offset is used; values of
                // 187 or less give 0.
                int gap = (int) ((float) mef_height / (float) width * 90.0f);
                if (gap > 204) {
                    return context.getResources().getDimensionPixelSize(R.dimen.line_space_offest_small);
                } else if (gap > 195) {
                    return context.getResources().getDimensionPixelSize(R.dimen.line_space_offest_large);
                } else if (gap > 187) {
                    return context.getResources().getDimensionPixelSize(R.dimen.line_space_offest_middle);
                }
                return 0;
            }
            return context.getResources().getDimensionPixelSize(R.dimen.fold_device2_f_line_space_offest);
        }
    }

    /**
     * Picks the icon size from the available width in dp and the column count, plus the configured offset.
     *
     * @param context Context
     * @param cellNumX CellNumX
     * @param navigationWidthDp available width in pixels
     * @return 返回iconSize的值
     */
    private static int getIconSizeByWidthDp(Context context, int cellNumX, int navigationWidthDp) {
        int iconSize;
        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        // Converts the pixel width to dp as px * 160 / densityDpi. 1080 px at 480 dpi is 360 dp,
        // which falls in the 360-374 dp band and picks the middle size.
        int navigationWidthPixel = Math.round(navigationWidthDp * DisplayMetrics.DENSITY_DEFAULT / (float)
                displayMetrics.densityDpi);
        int offset = getOffsetByConfigMap(context, "config_cell_icon_size_offsets");
        if (cellNumX == 4) {
            if (navigationWidthPixel >= 360 && navigationWidthPixel < 375) {
                iconSize = res.getDimensionPixelSize(R.dimen.icon_size_4_middle);
            } else if (navigationWidthPixel < 360) {
                // Below 360 dp, 4-column grids on fold device 2 use their own size; 5-column grids
                // have no such case.
                iconSize = FoldableState.isFoldDevice2() ? res.getDimensionPixelSize(R.dimen
                        .fold_device2_f_icon_size_4) : res.getDimensionPixelSize(R.dimen.icon_size_4_small);
            } else {
                iconSize = res.getDimensionPixelSize(R.dimen.icon_size_4_default);
            }
        } else {
            if (navigationWidthPixel >= 360 && navigationWidthPixel < 375) {
                iconSize = res.getDimensionPixelSize(R.dimen.icon_size_5_middle);
            } else if (navigationWidthPixel < 360) {
                iconSize = res.getDimensionPixelSize(R.dimen.icon_size_5_small);
            } else {
                iconSize = res.getDimensionPixelSize(R.dimen.icon_size_5_default);
            }
        }

        // The configured icon-size offset for the current grid is added in every band.
        return iconSize + offset;
    }

    private static void printDynamicLayoutInfo(String from) {
        Logger.info(TAG, from);
    }

    /**
     * Returns the hotseat bottom margin to use. With a translucent, non-minimized navigation bar,
     * landscape gives 0. Portrait gives the navigation bar size minus the hotseat margin offset,
     * where -1 becomes 1 (e.g. 126 - 127) and larger differences keep their sign. Otherwise it
     * reads the hotseat's current layout margin, and a null launcher returns the last stored
     * value.
     */
    public static int calculateRealHotSeatBottom(Launcher launcher) {
        if (launcher == null) {
            return sHotSeatBottom;
        }

        int resultHotSeatBottom;
        if (NaviBarCalculator.isTranslucentNavigationbar() && !launcher.getMinNavigationBar()) {
            if (launcher.isLand()) {
                resultHotSeatBottom = 0;
            } else {
                int startDimension = NaviBarCalculator.getHotseatBottomMarginOffset(launcher);
                int reducedCeilHeight = BaseActivity.getNavigationBarSize() - startDimension;
                resultHotSeatBottom = Math.abs(reducedCeilHeight) > 1 ? reducedCeilHeight : Math.abs(reducedCeilHeight);
            }
        } else {
            resultHotSeatBottom = ViewUtils.getViewMarginBottom(launcher.getHotseat());
        }
        return resultHotSeatBottom;
    }

    /**
     * Adjusts a child's bottom margin in place. For the Hotseat it recomputes the margin only
     * while the navigation bar is shown, and in every Hotseat case stores the resulting margin in
     * sHotSeatBottom for the two-panel quick-navigation margin. QuickNavigationView gets a
     * computed margin, and other views are left unchanged.
     */
    public static void offsetBottomMarginForView(View view, ViewGroup.MarginLayoutParams params) {
        if (view instanceof Hotseat) {
            boolean isNmaeHotSeat = isNavigationBarShown();
            if (isNmaeHotSeat) {
                sHotSeatBottom = calculateRealHotSeatBottom(Launcher.getLauncher());
                params.bottomMargin = reCalculateBottomMargin(sHotSeatBottom, view.getContext());
            }
            sHotSeatBottom = params.bottomMargin;
            return;
        }

        if (view instanceof QuickNavigationView) {
            params.bottomMargin = calcQuickNaviViewBottomMargin(view, params);
        }
    }

    /**
     * Raises the hotseat bottom margin when the dock is too short to hold the icon. tempPadding is
     * what remains of the dock after the navigation bar, the icon's bottom gap and the icon
     * itself. Dock 300 + margin 0 - navigation 126 - gap 60 - icon 150 = -36, so the margin
     * becomes 36. A non-negative result or a missing cache leaves the margin unchanged.
     */
    public static int reCalculateBottomMargin(int hotSeatBottom, Context context) {
        if (context == null) {
            LauncherApplication.getActiveInstance();
        }

        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        if (!layoutInfo.isPresent()) {
            return hotSeatBottom;
        }

        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
        int tempPadding = dynamicLayoutInfo.getDockHeight() + hotSeatBottom - BaseActivity.getNavigationBarSize()
                - dynamicLayoutInfo.getBottomSpaceOfDockIcon() - dynamicLayoutInfo
                .getIconSize();
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "tempPadding:%s, [dockHeight:%s," +
                            " hotSeatBottom:%s, naviSize:%s, bottomSpace:%s, iconSize:%s]",
                    tempPadding, dynamicLayoutInfo.getDockHeight(), hotSeatBottom, BaseActivity.getNavigationBarSize(),
                    dynamicLayoutInfo.getBottomSpaceOfDockIcon(), dynamicLayoutInfo.getIconSize()));
        }
        if (tempPadding < 0) {
            hotSeatBottom = hotSeatBottom + Math.abs(tempPadding);
        }
        return hotSeatBottom;
    }

    /**
     * Builds the two-panel landscape layout from fixed dimensions rather than from the screen
     * size. A lock-screen preview keeps the raw column and row spaces. Otherwise
     * getAdjustColumnSpace and getAdjustLineSpace add the fold-device-2 and setting-dependent
     * extras, which read the live display mode and orientation.
     */
    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfoForTwoPanelLan(Context context, int cellNumX, boolean
            wideDisplay, boolean isLockScreen) {
        Resources res = context.getResources();
        DynamicLayoutInfo dynamicLayoutInfo = new DynamicLayoutInfo();
        int iconSize = getIconSizeForLan(context, cellNumX);
        dynamicLayoutInfo.setIconSize(iconSize);
        int horizationPadding;
        int lineSpace;
        if (isLockScreen) {
            horizationPadding = getColumnSpaceForTwoPanelLan(res, cellNumX);
            lineSpace = getRowSpaceForTwoPanelLan(context, cellNumX);
        } else {
            horizationPadding = getAdjustColumnSpace(context, getColumnSpaceForTwoPanelLan(res, cellNumX),
                    cellNumX);
            lineSpace = getAdjustLineSpace(context, res, iconSize, getRowSpaceForTwoPanelLan(context, cellNumX),
                    cellNumX);
        }
        dynamicLayoutInfo.setColumnSpace(horizationPadding);
        dynamicLayoutInfo.setLineSpace(lineSpace);

        // Uses the single-pane dock height, which differs from calDockHeightByNaviBar only when
        // the navigation bar is hidden.
        int dockHeight = calcDockHeightByNavBarForSinglePane(wideDisplay, res);
        dynamicLayoutInfo.setDockHeight(dockHeight);
        sHotSeatHeight = dockHeight;

        int reservedSpace = wideDisplay ? res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_small) : res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_bar);
        dynamicLayoutInfo.setReservedSpace(reservedSpace);

        dynamicLayoutInfo.setSubtractHeightForNavigationDot(0);

        printDynamicLayoutInfo("getDynamicLayoutInfoForTwoPanelLan: info:" + dynamicLayoutInfo);
        return Optional.of(dynamicLayoutInfo);
    }

    /**
     * Derives the form density scale from a small form's pixel size divided by 150 dp. The current
     * size uses the workspace cell height minus the icon as its row space. Foldables then take the
     * min and max over the two-panel landscape and portrait sizes, while other devices use the
     * current size for both. Icon 192 and cell height 400 give 2 * 182 + 208 = 572 px; at 3x
     * density 150 dp is 450 px, so the scale is about 1.27.
     */
    public static void calFormDensity(Context context, int cellNumX, LauncherLayoutInfo layoutInfo) {
        if (context == null || layoutInfo == null) {
            return;
        }

        float workspaceCellHeight = layoutInfo.getWorkspace().getCellHeight();
        float iconSize = layoutInfo.getIcon().getIconSize();
        int currentSmallFormSize = getSmallAbilitySize((int) iconSize, (int) (workspaceCellHeight - iconSize));
        sDensityScale = currentSmallFormSize / LayoutUtil.dpToPx(context, 150f);
        int minSmallFormSize;
        int maxSmallFormSize;
        if (FoldDeviceManager.isFoldable()) {
            int globalSmallFormSize = getSmallAbilitySizeForTwoPanelLan(context, cellNumX);
            int subSmallFormSize = getSmallAbilitySizeForTwoPanelPort(context, cellNumX);
            minSmallFormSize = Math.min(globalSmallFormSize, subSmallFormSize);
            maxSmallFormSize = Math.max(globalSmallFormSize, subSmallFormSize);
        } else {
            minSmallFormSize = currentSmallFormSize;
            maxSmallFormSize = currentSmallFormSize;
        }
        final float minScale = minSmallFormSize / LayoutUtil.dpToPx(context, 150f);
        final float maxScale = maxSmallFormSize / LayoutUtil.dpToPx(context, 150f);

        // The min and max scales go to AbilityFormUtil on a separate executor, so this method
        // returns before they are applied; sDensityScale itself is already set.
        Executors.FA_HELPER_EXECUTOR.execute(() -> AbilityFormUtil.setFormDensityParam(minScale, maxScale));

        Logger.info(TAG, String.format(Locale.ENGLISH, "calFormDensity: minScale=%.3f, " +
                        "maxScale=%.3f, current=%.3f," + " smallFormSize=" + "%d", minScale, maxScale, sDensityScale,
                currentSmallFormSize));
    }

    /**
     * Returns a replacement line space for the lock-screen preview. This happens only when the
     * preview rotation is 1 and its display mode is 7, or is -100 while the device's current mode
     * is 7. In that case the result is the two-panel landscape row space plus a fixed 4- or
     * 5-column addition; otherwise the input is returned unchanged.
     */
    public static int getFakeLineSpace(Context context, int lineSpace, int cellNumX) {
        Resources res = context.getResources();
        if (res == null) {
            return lineSpace;
        }
        boolean isNormalLan = FakeLayoutUtil.getPreviewRotation() == 1 && (FakeLayoutUtil.getPreviewDispalyMode() ==
                7 || (FakeLayoutUtil.getPreviewDispalyMode() ==
                -100 && FoldDeviceManager.getCurrentDisPlayMode() ==
                7));
        if (isNormalLan) {
            int id = R.dimen.fold_device2_g_linespace_fix_4;
            if (cellNumX != 4) {
                id = R.dimen.fold_device2_g_linespace_fix_5;
            }
            return getRowSpaceForTwoPanelLan(context, cellNumX) + res.getDimensionPixelSize(id);
        }

        return lineSpace;
    }

    /**
     * Computes the small-form size for the two-panel portrait layout. It uses the same panel-size
     * fallback and cell calculation as the portrait builders, but does not cap the panel width at
     * half the screen.
     */
    private static int getSmallAbilitySizeForTwoPanelPort(Context context, int cellNumX) {
        int width = FoldableState.getScreenFoldMainWidth();
        int height = FoldableState.getScreenFoldMainHeight();
        if (width == 0) {
            width = LayoutUtil.getScreenSize(context, true, false).x / 2;
            height = LayoutUtil.getScreenSize(context, true, false).y;
        }

        int iconSize = getIconSizeByWidthDp(context, cellNumX, width);
        int[] offsets = calCellOffset(context, iconSize, width, height, cellNumX);
        int rowSpace = offsets[1];
        return getSmallAbilitySize(iconSize, rowSpace);
    }

    /**
     * Computes the small-form size for the two-panel landscape layout from the fixed landscape
     * icon size and row space, without the preview or setting adjustments.
     */
    private static int getSmallAbilitySizeForTwoPanelLan(Context context, int cellNumX) {
        Resources res = context.getResources();
        int iconSize = getIconSizeForLan(context, cellNumX);
        int rowSpace = getRowSpaceForTwoPanelLan(context, cellNumX);
        return getSmallAbilitySize(iconSize, rowSpace);
    }

    /**
     * A small form spans two icons minus their text margin, plus one row gap. Icon 192 (margin 10)
     * and row space 100 give 2 * 182 + 100 = 464 px.
     */
    private static int getSmallAbilitySize(int iconSize, int rowSpace) {
        int maxTextSize = Math.round(iconSize * 0.0520833333f);
        int smallAbilitySize = iconSize - maxTextSize;
        return smallAbilitySize * 2 + rowSpace;
    }

    /**
     * Landscape icon size is a fixed dimension for 4 columns or any other count, plus the
     * configured icon-size offset for the current grid.
     */
    private static int getIconSizeForLan(Context context, int cellNumX) {
        Resources res = context.getResources();
        int iconSize;
        if (cellNumX == 4) {
            iconSize = res.getDimensionPixelSize(R.dimen.icon_size_middle);
        } else {
            iconSize = res.getDimensionPixelSize(R.dimen.icon_size_small);
        }
        return iconSize + getOffsetByConfigMap(context, "config_cell_icon_size_offsets");
    }

    /**
     * Column space for two-panel landscape is a fixed dimension; unlike the row space, no
     * configured offset is added.
     */
    private static int getColumnSpaceForTwoPanelLan(Resources res, int cellNumX) {
        int columnSpace;
        if (cellNumX == 4) {
            columnSpace = res.getDimensionPixelSize(R.dimen.column_space_middle);
        } else {
            if (FoldableState.isFoldDevice2()) {
                columnSpace = res.getDimensionPixelSize(R.dimen.fold_device2_column_space_small_size);
            } else {
                columnSpace = res.getDimensionPixelSize(R.dimen.column_space_small);
            }
        }
        return columnSpace;
    }

    /**
     * Landscape row space is a fixed dimension for 4 columns or any other count, plus the
     * configured landscape line offset.
     */
    private static int getRowSpaceForTwoPanelLan(Context context, int cellNumX) {
        Resources res = context.getResources();
        int rowSpace;
        if (cellNumX == 4) {
            rowSpace = res.getDimensionPixelSize(R.dimen.line_space_middle);
        } else {
            rowSpace = res.getDimensionPixelSize(R.dimen.line_space_extreme_small);
        }
        rowSpace += getOffsetByConfigMap(context, "config_cell_line_land_offsets");
        return rowSpace;
    }

    /**
     * Adds to the landscape row space in one of two ways. In portrait global full display it adds
     * a fixed 4/5-column amount plus the configured global-portrait offset. Otherwise, when the
     * transparent add-icon setting is on, it adds two text margins (20 px for a 192 px icon). When
     * neither applies the row space is returned unchanged.
     */
    private static int getAdjustLineSpace(Context context, Resources res, int iconSize, int rowSpace, int cellNumX) {
        int maxTextSize = Math.round(iconSize * 0.0520833333f);
        int offset = 0;
        if (FoldDeviceManager.isPortraitGlobalFullDisplay(context)) {
            offset = getOffsetByConfigMap(context, "config_cell_line_g_port_offsets");
            int fix = res.getDimensionPixelSize(R.dimen.fold_device2_g_linespace_fix_4);
            if (cellNumX != 4) {
                fix = res.getDimensionPixelSize(R.dimen.fold_device2_g_linespace_fix_5);
            }
            rowSpace += fix;
        } else if (!Settings.isDynamicLandAddIconTransparent()) {
            return rowSpace;
        } else {
            offset = 2 * maxTextSize;
        }
        rowSpace = rowSpace + offset;
        return rowSpace;
    }

    /**
     * Builds the single-panel portrait layout for foldables in full display mode. Line space comes
     * from calCellOffset for the panel size, but column space is a fixed dimension, so
     * calCellOffset's column value is not used.
     */
    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfoForSinglePanelVer(Context context, int cellNumX,
            boolean wideDisplay) {
        Resources res = context.getResources();
        DynamicLayoutInfo dynamicLayoutInfo = new DynamicLayoutInfo();
        int width = FoldableState.getScreenFoldMainWidth();
        int height = FoldableState.getScreenFoldMainHeight();
        // A zero fold width falls back to half the screen width and the full screen height,
        // without capping.
        if (width == 0) {
            width = LayoutUtil.getScreenSize(context, true, false).x / 2;
            height = LayoutUtil.getScreenSize(context, true, false).y;
        }

        int iconSize = getIconSizeByWidthDp(context, cellNumX, width);
        dynamicLayoutInfo.setIconSize(iconSize);
        int horizationPadding;
        if (cellNumX == 4) {
            horizationPadding = res.getDimensionPixelSize(R.dimen.column_space_extreme_large);
        } else {
            horizationPadding = res.getDimensionPixelSize(R.dimen.column_space_large);
        }
        int[] offsets = calCellOffset(context, dynamicLayoutInfo.getIconSize(), width, height, cellNumX);
        int lineSpace = offsets[1];
        dynamicLayoutInfo.setColumnSpace(horizationPadding);
        dynamicLayoutInfo.setLineSpace(lineSpace);

        int dockHeight = calDockHeightByNaviBar(wideDisplay, res);
        dynamicLayoutInfo.setDockHeight(dockHeight);
        sHotSeatHeight = dockHeight;

        int reservedSpace = 0;
        int subtractHeightForNavigationDot = 0;
        // Sets the dock icon bottom gap, which reCalculateBottomMargin and
        // getQuickNaviViewBottomMargin later read from the cache.
        setBottomSpaceOfDockIcon(cellNumX, wideDisplay, res, dynamicLayoutInfo);

        reservedSpace = wideDisplay ? res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_middle) : res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_bar);
        dynamicLayoutInfo.setReservedSpace(reservedSpace);

        subtractHeightForNavigationDot = (cellNumX == 4)
                ? res.getDimensionPixelSize(R.dimen.delta_cell_bottom_to_dock_large)
                : 0;

        dynamicLayoutInfo.setSubtractHeightForNavigationDot(subtractHeightForNavigationDot);

        printDynamicLayoutInfo("getDynamicLayoutInfoForSinglePanelVer: info" + ":" + dynamicLayoutInfo);
        return Optional.of(dynamicLayoutInfo);
    }

    /**
     * Builds the single-panel landscape layout from fixed dimensions only. The line space repeats
     * the getRowSpaceForTwoPanelLan logic inline, and the column space uses the same large
     * dimensions as the single-panel portrait layout, with no adjustments.
     */
    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfoForSinglePanelLan(Context context, int cellNumX,
            boolean wideDisplay) {
        Resources res = context.getResources();
        DynamicLayoutInfo dynamicLayoutInfo = new DynamicLayoutInfo();
        int iconSize = getIconSizeForLan(context, cellNumX);
        dynamicLayoutInfo.setIconSize(iconSize);
        int horizationPadding = 0;
        if (cellNumX == 4) {
            horizationPadding = res.getDimensionPixelSize(R.dimen.column_space_extreme_large);
        } else {
            horizationPadding = res.getDimensionPixelSize(R.dimen.column_space_large);
        }
        int lineSpace = 0;
        if (cellNumX == 4) {
            lineSpace = res.getDimensionPixelSize(R.dimen.line_space_middle);
        } else {
            lineSpace = res.getDimensionPixelSize(R.dimen.line_space_extreme_small);
        }

        lineSpace += getOffsetByConfigMap(context, "config_cell_line_land_offsets");
        dynamicLayoutInfo.setColumnSpace(horizationPadding);
        dynamicLayoutInfo.setLineSpace(lineSpace);
        int dockHeight = calcDockHeightByNavBarForSinglePane(wideDisplay, res);
        dynamicLayoutInfo.setDockHeight(dockHeight);
        sHotSeatHeight = dockHeight;

        int reservedSpace = 0;
        int subtractHeightForNavigationDot = 0;
        setBottomSpaceOfDockIcon(cellNumX, wideDisplay, res, dynamicLayoutInfo);

        reservedSpace = wideDisplay ? res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_small) : res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_bar);
        dynamicLayoutInfo.setReservedSpace(reservedSpace);

        subtractHeightForNavigationDot = 0;
        dynamicLayoutInfo.setSubtractHeightForNavigationDot(subtractHeightForNavigationDot);

        printDynamicLayoutInfo("getDynamicLayoutInfoForSinglePanelLan: info" + ":" + dynamicLayoutInfo);
        return Optional.of(dynamicLayoutInfo);
    }

    /**
     * Stores the dock icon bottom gap by column count and navigation-bar visibility. Column counts
     * other than 4 and 5 leave the model's field untouched.
     */
    private static void setBottomSpaceOfDockIcon(int cellNumX, boolean wideDisplay, Resources res,
            DynamicLayoutInfo dynamicLayoutInfo) {
        if (cellNumX == 4) {
            int bottomSpaceOfDockIcon = wideDisplay ? res.getDimensionPixelSize(
                    R.dimen.dock_icon_bottom_gap_with_navigation_small)
                    : res.getDimensionPixelSize(
                    R.dimen.dock_icon_bottom_gap_no_navigation_small);
            dynamicLayoutInfo.setBottomSpaceOfDockIcon(bottomSpaceOfDockIcon);
        }

        if (cellNumX == 5) {
            int bottomSpaceOfDockIcon = wideDisplay ? res.getDimensionPixelSize(
                    R.dimen.dock_icon_bottom_gap_with_navigation_large)
                    : res.getDimensionPixelSize(
                    R.dimen.dock_icon_bottom_gap_no_navigation_large);
            dynamicLayoutInfo.setBottomSpaceOfDockIcon(bottomSpaceOfDockIcon);
        }
    }
    /**
     * dynamicLayout for phones and fold devices outside the full display mode
     *
     * @param context Context
     * @param layoutConfig LayoutConfig
     * @param wideDisplay whether the navigation bar is shown
     * @param isFoldDevice whether the device is foldable
     * @return DynamicLayoutInfo
     */
    private static Optional<DynamicLayoutInfo> getDynamicLayoutInfoForPhone(Context context, LayoutConfig layoutConfig,
            boolean wideDisplay, boolean isFoldDevice) {
        DynamicLayoutInfo dynamicLayoutInfo = new DynamicLayoutInfo();
        Point navigationSize = LayoutUtil.getScreenSize(context, true, false);
        int navigationWidthDp = getScreenWidthForPhone(layoutConfig, isFoldDevice, Math.min(navigationSize.x, navigationSize.y));

        int cellNumX = layoutConfig.getCellNumX();
        dynamicLayoutInfo.setIconSize(getIconSizeByWidthDp(context, cellNumX, navigationWidthDp));

        int height = Math.max(navigationSize.x, navigationSize.y);
        int[] offsets = calCellOffset(context, dynamicLayoutInfo.getIconSize(), navigationWidthDp, height, cellNumX);
        int horizationPadding = offsets[0];
        int lineSpace = offsets[1];
        dynamicLayoutInfo.setColumnSpace(horizationPadding);
        dynamicLayoutInfo.setLineSpace(lineSpace);

        Resources res = context.getResources();
        int dockHeight = calDockHeightByNaviBar(wideDisplay, res);
        dynamicLayoutInfo.setDockHeight(dockHeight);
        sHotSeatHeight = dockHeight;

        setBottomSpaceOfDockIcon(cellNumX, wideDisplay, res, dynamicLayoutInfo);

        // With the navigation bar hidden, the reserved space here uses the large dimension,
        // whereas the foldable builders use cell_blank_height_with_navigation_bar.
        int reservedSpace = wideDisplay ? res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_middle) : res.getDimensionPixelSize(
                R.dimen.cell_blank_height_with_navigation_large);
        dynamicLayoutInfo.setReservedSpace(reservedSpace);

        int subtractHeightForNavigationDot = 0;
        subtractHeightForNavigationDot = (cellNumX == 4)
                ? res.getDimensionPixelSize(R.dimen.delta_cell_bottom_to_dock_large)
                : 0;
        dynamicLayoutInfo.setSubtractHeightForNavigationDot(subtractHeightForNavigationDot);

        printDynamicLayoutInfo("getDynamicLayoutInfoForPhone: info:" + dynamicLayoutInfo);
        return Optional.of(dynamicLayoutInfo);
    }

    /**
     * Returns the width in pixels used for icon sizing. On a foldable whose main width exceeds
     * half the full fold width, half the full width replaces the screen side. On other devices the
     * screen padding is removed from both sides, e.g. 1080 - 2 * 24 = 1032.
     */
    private static int getScreenWidthForPhone(LayoutConfig layoutConfig,
                                              boolean isFoldDevice,
                                              int defaultScreenNavigationWidthDp) {
        int navigationWidthDp = defaultScreenNavigationWidthDp;
        int halfOfFullScreenWidth = FoldableState.getScreenFoldFullWidth() / 2;
        if (isFoldDevice && FoldableState.getScreenFoldMainWidth() > halfOfFullScreenWidth) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "calIconSize: halfOfFullScreenWidth=%d", halfOfFullScreenWidth));
            navigationWidthDp = halfOfFullScreenWidth;
        }
        // non-foldable devices subtract the horizontal screen padding on both sides
        if (!isFoldDevice) {
            navigationWidthDp = navigationWidthDp - layoutConfig.getScreenHorizonPadding() * 2;
        }
        return navigationWidthDp;
    }

    /**
     * Dock height for phone and portrait layouts: the navigation-bar dimension when the bar is
     * shown, otherwise the large no-navigation dimension.
     */
    public static int calDockHeightByNaviBar(boolean wideDisplay, Resources res) {
        int dockHeight;
        dockHeight = wideDisplay ? res.getDimensionPixelSize(R.dimen.dock_height_with_navigation_bar) : res
                .getDimensionPixelSize(R.dimen.dock_height_no_navigation_large);
        return dockHeight;
    }

    private static int calcDockHeightByNavBarForSinglePane(boolean wideDisplay, Resources res) {
        int dockHeight;
        dockHeight = wideDisplay ? res.getDimensionPixelSize(R.dimen.dock_height_with_navigation_bar) : res
                .getDimensionPixelSize(R.dimen.dock_height_no_navigation_small);
        return dockHeight;
    }

    /**
     * Returns the margin to apply to the quick-navigation view. The current margin is kept in
     * workspace edit mode, for a null view, or when the row count is 0. Otherwise it remembers the
     * latest positive measured height and delegates to getQuickNaviViewBottomMargin.
     */
    private static int calcQuickNaviViewBottomMargin(View view, ViewGroup.MarginLayoutParams params) {
        if (params == null) {
            return 0;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            GridPagedWorkspace workspace = launcher.getWorkspace();
            if (workspace != null && workspace.getState() == GridPagedWorkspace.State.EDIT_MODE) {
                return params.bottomMargin;
            }
        }
        if (view == null) {
            return params.bottomMargin;
        }

        int cellNumY = getCellNumXY(view.getContext())[1];
        if (cellNumY == 0) {
            return params.bottomMargin;
        }

        int currentHeight = view.getMeasuredHeight();
        if (currentHeight > 0 && sQuickNaviViewHeight != currentHeight) {
            sQuickNaviViewHeight = view.getMeasuredHeight();
        }
        return getQuickNaviViewBottomMargin(view.getContext(), currentHeight, params.bottomMargin);
    }

    /**
     * 获取快速导航视图的底边距大小值
     *
     * @param context 上下文
     * @param measureHeight 视图测量高度
     * @param defaultValue 无动态布局信息时返回的默认值
     * @return 底边距大小
     */
    public static int getQuickNaviViewBottomMargin(Context context, int measureHeight, int defaultValue) {
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }
        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        if (!layoutInfo.isPresent()) {
            Logger.warn(TAG, "getQuickNaviViewBottomMargin: defaultValue:" + defaultValue);
            return defaultValue;
        }

        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
        boolean navigationBarShown = isNavigationBarShown();
        int halfDockbgHeight;
        int extraMargin;
        Point size = LayoutUtil.getScreenSize(context, true, false);

        // totalArea ends as the screen height above the dock region. On two panels it subtracts
        // the stored hotseat margin and half the dock background (dock, icon and twice the
        // vertical padding, halved). Otherwise it subtracts the navigation bar when shown, one
        // icon and the dock icon bottom gap.
        int totalArea;
        if (FoldDeviceManager.isFoldable() && FoldDeviceManager.isTwoPanels()) {
            totalArea = size.y - sHotSeatBottom;
            // dock height + icon size + top and bottom padding
            halfDockbgHeight = (dynamicLayoutInfo.getDockHeight() + dynamicLayoutInfo
                    .getIconSize() + context.getResources().getDimensionPixelSize(
                    R.dimen.fold_two_panels_docker_verPadding) * 2) / 2;
        } else {
            totalArea = size.y - (navigationBarShown ? BaseActivity.getNavigationBarSize() : 0) - dynamicLayoutInfo
                    .getIconSize();
            halfDockbgHeight = dynamicLayoutInfo.getBottomSpaceOfDockIcon();
        }
        totalArea -= halfDockbgHeight;

        int upSpace = totalArea - ((int) CellNumCalculator.getInstance(context).getWorkSpaceTopPadding()
                + getCellNumXY(context)[1] * (dynamicLayoutInfo.getIconSize() + dynamicLayoutInfo.getLineSpace()))
                + (int) (dynamicLayoutInfo.getIconSize() * 0.0520833333f) + dynamicLayoutInfo
                .getSubtractHeightForNavigationDot() * 2;
        extraMargin = (upSpace - (sQuickNaviViewHeight > 0 ? sQuickNaviViewHeight : measureHeight)) / 2;

        int totalHeight;

        // The margin is measured from the screen bottom. On two panels it is size.y - totalArea +
        // extraMargin; otherwise it is navigation 126 + icon 150 + gap 60 + 55 = 391 in the
        // example above.
        if (FoldDeviceManager.isFoldable() && FoldDeviceManager.isTwoPanels()) {
            totalHeight = size.y - totalArea + extraMargin;
        } else {
            totalHeight = (navigationBarShown ? BaseActivity.getNavigationBarSize() : 0) + dynamicLayoutInfo
                    .getIconSize() + dynamicLayoutInfo.getBottomSpaceOfDockIcon() + extraMargin;
        }
        Logger.info(TAG, "getQuickNaviViewBottomMargin: newMargin:" + totalHeight);
        return totalHeight;
    }

    /**
     * Counts the bar as shown only with button navigation that is not minimized. It reads the
     * launcher's state, so a launcher instance must exist.
     */
    public static boolean isNavigationBarShown() {
        return !GestureUtil.isGestureNav() && !Launcher.getLauncher().getMinNavigationBar();
    }

    /**
     * Returns the top padding for dock icons from the cached layout. This is 0 without a cache,
     * the fixed docker vertical padding on two panels, and otherwise the getDockIconPaddingNormal
     * value for the current column count.
     */
    public static int getDockIconTopPadding(Context context) {
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }
        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        if (!layoutInfo.isPresent()) {
            return 0;
        }
        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
        Resources resources = context.getResources();
        int cellNumX = getCellNumXY(context)[0];
        if (FoldDeviceManager.isTwoPanels()) {
            return resources.getDimensionPixelSize(R.dimen.fold_two_panels_docker_verPadding);
        }

        return getDockIconPaddingNormal(dynamicLayoutInfo, resources, cellNumX);
    }

    /**
     * Places the icon so that its bottom gap matches the configured dimension. Without the
     * navigation bar the padding is dock - icon - gap. With the bar, the part of the hotseat
     * margin not covered by it also counts: 300 + 150 - 126 - 40 - 150 = 134. Negative results
     * become 0, and column counts other than 4 and 5 return 0.
     */
    private static int getDockIconPaddingNormal(DynamicLayoutInfo dynamicLayoutInfo, Resources resources,
            int cellNumX) {
        int topPadding = 0;
        int defineBottomSpace = 0;
        if (dynamicLayoutInfo != null && resources != null) {
            int dockHeight = dynamicLayoutInfo.getDockHeight();
            int hotSeatBottom = calculateRealHotSeatBottom(Launcher.getLauncher());
            int naviSize = BaseActivity.getNavigationBarSize();
            int iconSize = dynamicLayoutInfo.getIconSize();

            if (cellNumX == 4 && !isNavigationBarShown()) {
                topPadding = dockHeight - iconSize - resources.getDimensionPixelSize(R.dimen
                        .dock_icon_bottom_gap_no_navigation_small);
            }

            if (cellNumX == 4 && isNavigationBarShown()) {
                defineBottomSpace = resources.getDimensionPixelSize(R.dimen
                        .dock_icon_bottom_gap_with_navigation_small);
                topPadding = dockHeight + hotSeatBottom - naviSize - defineBottomSpace - iconSize;
            }

            if (cellNumX == 5 && !isNavigationBarShown()) {
                topPadding = dockHeight - iconSize - resources.getDimensionPixelSize(R.dimen
                        .dock_icon_bottom_gap_no_navigation_large);
            }

            if (cellNumX == 5 && isNavigationBarShown()) {
                defineBottomSpace = resources.getDimensionPixelSize(R.dimen
                        .dock_icon_bottom_gap_with_navigation_large);
                topPadding = dockHeight + hotSeatBottom - naviSize - defineBottomSpace - iconSize;
            }

            if (LauncherLayoutManager.ENABLE_DEBUG) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "topPadding:%s, [dockHeight:%s, hotSeatBottom:%s, naviSize:%s, "
                                + "defineBottomSpace:%s, infoBottomSpace:%s, iconSize:%s]", topPadding,
                        dynamicLayoutInfo.getDockHeight(), hotSeatBottom, BaseActivity.getNavigationBarSize()
                        , defineBottomSpace, dynamicLayoutInfo.getBottomSpaceOfDockIcon(),
                        dynamicLayoutInfo.getIconSize()));
            }

            if (topPadding < 0) {
                topPadding = 0;
            }
        }

        return topPadding;
    }

    /**
     * Width of one dock cell: the icon plus the docker vertical padding on both sides, e.g. 150 +
     * 2 * 24 = 198. Only two panels with a cached layout use the cached icon size; every other
     * case uses CellNumCalculator's icon size.
     */
    public static int calculateDockCellWidth(Context context) {
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }
        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        int cellViewWidth;
        int hotSeatHorizationMargin;
        if (!layoutInfo.isPresent()) {
            Logger.warn(TAG, "calculateDockCellWidth: invalid info");
            cellViewWidth = (int) CellNumCalculator.getInstance(context).getIconSize(false);
            hotSeatHorizationMargin = context.getResources().getDimensionPixelSize(R
                    .dimen.fold_two_panels_docker_verPadding);
        } else {
            DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
            if (FoldDeviceManager.isTwoPanels()) {
                cellViewWidth = dynamicLayoutInfo.getIconSize();
                Logger.info(TAG, "calculateDockCellWidth. dynamicInfoIconSize: "
                        + cellViewWidth);
                hotSeatHorizationMargin = context.getResources().getDimensionPixelSize(R
                        .dimen.fold_two_panels_docker_verPadding);
            } else {
                cellViewWidth = (int) CellNumCalculator.getInstance(context).getIconSize(false);
                Logger.info(TAG, "calculateDockCellWidth. iconSize: "
                        + cellViewWidth);
                hotSeatHorizationMargin = context.getResources().getDimensionPixelSize(R
                        .dimen.fold_two_panels_docker_verPadding);
            }

        }

        cellViewWidth = cellViewWidth + 2 * hotSeatHorizationMargin;
        return cellViewWidth;
    }

    /**
     * Gap between cells in the dock line. The width available to the dock is the screen minus
     * three workspace paddings and the workspace width from reSetPaddingRectF, plus one margin per
     * column. The cells' own widths are then removed, and the remainder is shared among
     * totalDockCellCount - 2 gaps, so totalDockCellCount must not be 2.
     */
    public static int setDockWidthGap(Context context, int totalDockCellCount) {
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }
        float lastWidth;
        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        if (!layoutInfo.isPresent()) {
            return 0;
        }
        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
        int iconSize = dynamicLayoutInfo.getIconSize();
        int colSpace = dynamicLayoutInfo.getColumnSpace();
        int cellNumX = getCellNumXY(context)[0];
        float[] result = reSetPaddingRectF(context, cellNumX, iconSize, colSpace);
        float workSpaceWidthPadding = result[0];
        // In the regular branch of reSetPaddingRectF, with a non-negative padding, this leaves the
        // fixed workspace constant. In the portrait fold branch it leaves one padding.
        float oriWorkSpaceWidth = result[1] - workSpaceWidthPadding;
        int hotSeatHorizationMargin = context.getResources().getDimensionPixelSize(R
                .dimen.fold_two_panels_docker_verPadding);
        int deteal = totalDockCellCount - 2;

        Point navigationSize = LayoutUtil.getScreenSize(context, true, false);
        float screenSize = FoldDeviceManager.isFullDisplayMode() && Utilities
                .isLandscape(context) ? Math.max(navigationSize.x, navigationSize.y) : Math.min(navigationSize.x,
                navigationSize.y);

        lastWidth = screenSize - workSpaceWidthPadding * 3 - oriWorkSpaceWidth + cellNumX * hotSeatHorizationMargin;
        Logger.info(TAG, String.format(Locale.ROOT,
                "lastWidth:%s, totalDockCellCount:%s, iconSize:%s, horizationPadding:%s", lastWidth, totalDockCellCount,
                iconSize, hotSeatHorizationMargin));

        lastWidth = lastWidth - totalDockCellCount * (iconSize + 2 * hotSeatHorizationMargin);

        // The float is cast to int before the integer division, so both truncations apply.
        int gap = (int) lastWidth / deteal;
        return gap;
    }

    /**
     * Gap for a five-cell dock: the cached column space minus the docker padding on both sides, or
     * 0 without a cache.
     */
    public static int setDockWidthGapOfFiveCell(Context context) {
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }
        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        if (!layoutInfo.isPresent()) {
            return 0;
        }
        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
        int colSpace = dynamicLayoutInfo.getColumnSpace();
        int hotSeatHorizationMargin = context.getResources().getDimensionPixelSize(R
                .dimen.fold_two_panels_docker_verPadding);

        Logger.info(TAG, String.format(Locale.ROOT, "colSpace:%s", colSpace));
        return colSpace - 2 * hotSeatHorizationMargin;
    }

    /**
     * Width of the dock line: the workspace width from reSetPaddingRectF minus the docker padding
     * on both sides, or 0 without a cache.
     */
    public static int getDockLineAreaWidth(Context context) {
        float oriWorkSpaceWidth;
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }
        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        if (!layoutInfo.isPresent()) {
            return 0;
        }
        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
        int iconSize = dynamicLayoutInfo.getIconSize();
        int colSpace = dynamicLayoutInfo.getColumnSpace();
        int cellNumX = getCellNumXY(context)[0];
        float[] result = reSetPaddingRectF(context, cellNumX, iconSize, colSpace);

        oriWorkSpaceWidth = result[1];

        int hotSeatHorizationMargin = context.getResources().getDimensionPixelSize(R
                .dimen.fold_two_panels_docker_verPadding);

        return (int) oriWorkSpaceWidth - 2 * hotSeatHorizationMargin;
    }

    /**
     * Returns {horizontal padding, workspace width}. The screen side is the longer one in
     * full-display landscape and the shorter one otherwise. In portrait, when the fold main width
     * exceeds half that side, the padding is the column space minus the configured column offset
     * and the width is twice that padding.
     */
    public static float[] reSetPaddingRectF(Context context, int cellNumX, int iconSize, int columnSpace) {
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }
        Point navigationSize = LayoutUtil.getScreenSize(context, true, false);
        float screenSize = FoldDeviceManager.isFullDisplayMode() && Utilities
                .isLandscape(context) ? Math.max(navigationSize.x, navigationSize.y) : Math.min(navigationSize.x,
                navigationSize.y);
        if (!Utilities.isLandscape(context) && FoldableState.getScreenFoldMainWidth() > screenSize / 2) {
            int columnAndScreenSpace = getColumnAndHorizonPaddingOffset(context, true);
            int mLeftPadding = columnSpace - columnAndScreenSpace;
            int mRightPadding = mLeftPadding * 2;
            return new float[] {mLeftPadding, mRightPadding};
        }

        float oriWorkSpaceWidth = Utilities.isLandscape(context) ? getWorkSpaceLandConstant(context,
                cellNumX) : getWorkSpaceVerConstant(context, cellNumX);

        // Removes the fixed workspace width and cellNumX cells of two icon-plus-gap widths from
        // the screen plus two column gaps, then splits the rest into three paddings. Screen 2400,
        // column 40, constant 1000 and 4 cells of 120 give (2480 - 1000 - 1280) / 3 = 66.7, and a
        // width of 1066.7.
        float workSpaceHorizonPaddingDouble = screenSize + columnSpace * 2 - oriWorkSpaceWidth - cellNumX * 2
                * (iconSize + columnSpace);
        float workSpaceWidthPadding = workSpaceHorizonPaddingDouble / 3;
        oriWorkSpaceWidth = workSpaceWidthPadding + oriWorkSpaceWidth;
        // Only the returned padding is clamped at 0; the width was already computed with the
        // unclamped value.
        workSpaceWidthPadding = Math.max(workSpaceWidthPadding, 0);
        return new float[] {workSpaceWidthPadding, oriWorkSpaceWidth};
    }

    /**
     * 获取桌面fold2各状态下工作区宽度的宏
     *
     * @param context 上下文
     * @param cellNumX 桌面宫格数
     * @param cutState 窗口化模式类型
     * @return 当前窗口状态下桌面工作区宽度
     */
    public static int getFold2GlobalWorkSpaceConstant(Context context, int cellNumX, int cutState) {
        int id = R.dimen.fold_device2_g_state_land_dock_with_recent_space_cell_4;
        // cutState 0 selects the fold-device-2 global landscape widths, and any other value
        // selects the two-panel landscape widths. Each is split into 4 columns versus any other
        // count.
        if (cutState == 0) {
            if (cellNumX != 4) {
                id = R.dimen.fold_device2_g_state_land_dock_with_recent_space_cell_5;
            }
        } else {
            id = R.dimen.fold_two_panels_land_dock_with_recent_space_cell_4;
            if (cellNumX != 4) {
                id = R.dimen.fold_two_panels_land_dock_with_recent_space_cell_5;
            }
        }
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Portrait workspace width: global full display uses the two-panel landscape constants,
     * otherwise the two-panel portrait constants.
     */
    private static int getWorkSpaceVerConstant(Context context, int cellNumX) {
        int id;
        if (FoldDeviceManager.isGlobalFullDisplayModeSafe()) {
            id = R.dimen.fold_two_panels_land_dock_with_recent_space_cell_4;
            if (cellNumX != 4) {
                id = R.dimen.fold_two_panels_land_dock_with_recent_space_cell_5;
            }
        } else {
            id = R.dimen.fold_two_panels_dock_with_recent_space_cell_4;
            if (cellNumX != 4) {
                id = R.dimen.fold_two_panels_dock_with_recent_space_cell_5;
            }
        }

        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Landscape workspace width: global full display uses the fold-device-2 global constants,
     * otherwise the two-panel landscape constants.
     */
    private static int getWorkSpaceLandConstant(Context context, int cellNumX) {
        int id;
        if (FoldDeviceManager.isGlobalFullDisplayModeSafe()) {
            id = R.dimen.fold_device2_g_state_land_dock_with_recent_space_cell_4;
            if (cellNumX != 4) {
                id = R.dimen.fold_device2_g_state_land_dock_with_recent_space_cell_5;
            }
        } else {
            id = R.dimen.fold_two_panels_land_dock_with_recent_space_cell_4;
            if (cellNumX != 4) {
                id = R.dimen.fold_two_panels_land_dock_with_recent_space_cell_5;
            }
        }

        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Width gap for a five-cell dock under a four-column workspace: the screen minus both
     * workspace paddings and five icon-plus-column widths, shared among four gaps. 1080 - 2 * 40 -
     * 5 * (150 + 40) = 50 gives 12. It returns 0 for a 5-column workspace or other dock sizes, and
     * -1 without a cache or for other column counts.
     */
    public static int reCalculateWidthGap(Context context) {
        if (context == null) {
            context = LauncherApplication.getActiveInstance();
        }

        Optional<DynamicLayoutInfo> layoutInfo = getDynamicLayoutInfo();
        if (!layoutInfo.isPresent()) {
            return -1;
        }

        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        int workSpaceNumX = calculator.getWorkSpaceCellNumX();
        int dockCellNum = LauncherApplication.getLauncherPolicy().getDockCellNum();
        if (workSpaceNumX == 4 && dockCellNum == 5) {
            DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.get();
            int iconSize = dynamicLayoutInfo.getIconSize();
            int colSpace = dynamicLayoutInfo.getColumnSpace();
            float workSpaceWidthPadding = calculator.getWorkSpaceHorizonPadding();

            Point navigationSize = LayoutUtil.getScreenSize(context, true, false);
            float screenSize = FoldDeviceManager.isFullDisplayMode() && Utilities
                    .isLandscape(context) ? Math.max(navigationSize.x, navigationSize.y) : Math.min(navigationSize.x,
                    navigationSize.y);

            float gapForFourCell = screenSize - workSpaceWidthPadding * 2 - (iconSize + colSpace) * dockCellNum;

            return (int) gapForFourCell / (dockCellNum - 1);
        } else if (workSpaceNumX != 4 && workSpaceNumX != 5) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns how far the cell content must shift up when the text line, icon, line space, a 1.5
     * dp bottom padding and the i18n padding exceed the cell height, or 0 when they fit. The shift
     * is the overflow, capped at the line space plus one text margin minus the top bar height in
     * pixels. For example, 40 + 150 + 100 + 4 = 294 in a 280 px cell overflows by 14, and with a
     * cap of 100 + 7.8 - 72 = 35.8 the result is 14.
     */
    public static float calPaddingTopOffset(int iconSize, LauncherLayoutInfo layoutInfo, int lineSpace, int
            i18nPadding) {
        int textFontSize = IconUtil.getFontLineHeight(layoutInfo.getIcon().getFontSize());
        int bottomPadding = (int) LayoutUtil.dpToPx(LauncherApplication.getActiveInstance(), 1.5f);
        float taskbarHeightDp = SlidingAnimConfig.TOP_BAR_HEIGHT;

        float totalHeight = textFontSize + iconSize + lineSpace + bottomPadding + i18nPadding;
        float cellHeight = layoutInfo.getWorkspace().getCellHeight();
        if (totalHeight <= cellHeight) {
            return 0;
        }
        float lienSapceOffset = iconSize * 0.0520833333f;
        float paddingTopOffsetPort = Math.min(lineSpace + lienSapceOffset - LayoutUtil.dpToPx(LauncherApplication
                .getActiveInstance(), taskbarHeightDp), totalHeight - cellHeight);
        return paddingTopOffsetPort;
    }

    /**
     * Last value set by calFormDensity; it is 0 before that method has run.
     */
    public static float getDensityScale() {
        return sDensityScale;
    }
}
