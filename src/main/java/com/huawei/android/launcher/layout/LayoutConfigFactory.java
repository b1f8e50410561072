/*
 * Builds a LayoutConfig for the current context and screen size. readCurrentConfig corrects the
 * window size on foldables in global full display, creates the config from that size, reads the
 * default grid and widest grid, sets the horizontal padding, then fills in icon, text and
 * system-view values. The horizontal padding comes from the launcher's device profile in portrait,
 * or otherwise from a shared Material, which parses a side width from the first comma-separated
 * entry of a system property string. The display info has to be set before the icon config is
 * read, because the icon size choice depends on screen width.
 */
package com.huawei.android.launcher.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Locale;

public final class LayoutConfigFactory {

    /**
     * Parsed once at class load; Material reads only the first entry.
     */
    private static final String[] DISPLAY_CONFIGS = RoPropConstant.SIDE_DISPLAY.split(",");
    /**
     * Volatile so a Material replaced from one thread becomes visible to readers on other threads.
     */
    private static volatile Material sMaterial = new Material();

    /**
     * Read the current configuration, and will change the screen size to the latest
     *
     * @param context Context
     * @param screeWidth current width
     * @param screenHeight current height
     * @return LayoutConfig
     */
    public static LayoutConfig readCurrentConfig(Context context, int screeWidth, int screenHeight) {
        Logger.dbg("LL.ConfigFactory", "Read current config.");
        if (context == null) {
            Logger.warn("LL.ConfigFactory", "Context is null when read layout config.");
            // The empty config has zero cells, zero sizes and portrait orientation.
            return buildEmptyConfig();
        }

        Point size = getFixedScreenSize(context, screeWidth, screenHeight);
        Logger.info("LL.ConfigFactory", "current config screen size:" + size);
        LayoutConfig cfg = new LayoutConfig().buildDisplayInfo(size.x, size.y);
        readDefaultCell(cfg);
        Logger.info("LL.ConfigFactory",
                String.format(Locale.ENGLISH, "sMaterial.getDisplaySideWidth():%d",
                        sMaterial.getDisplaySideWidth()));
        // Without a launcher, or in landscape, the padding falls back to the Material side width,
        // which is 0 when the display side mode is forced to never.
        if (Launcher.getLauncher() != null
                && !Launcher.getLauncher().getDeviceProfile().isLandscape()) {
            cfg.setScreenHorizonPadding(
                    Launcher.getLauncher().getDeviceProfile().getDisplaySideWidth());
        } else {
            cfg.setScreenHorizonPadding(sMaterial.getDisplaySideWidth());
        }
        readIconConfig(cfg, context);
        readTextConfig(cfg);
        cfg.getSystemViewLayout().reload(context);
        // Each freshly read config starts as not multi-window, whatever the caller's state.
        cfg.setIsMultiWindow(false);
        return cfg;
    }

    private static Point getFixedScreenSize(Context context, int screeWidth, int screenHeight) {
        Point size = LayoutUtil.getTargetWindowSize(context, screeWidth, screenHeight, false);
        // display mode 7: global full display
        if (!FoldableState.isFoldDevice2()
            || FoldDeviceManager.getCurrentDisPlayMode() != 7) {
             return size;
        }
        int screenFoldGlobalFullWidth = FoldableState.getScreenFoldGlobalFullWidth();
        // The window size is accepted only if its longer side matches the global full width; a
        // null size fails this check.
        if (size != null && screenFoldGlobalFullWidth == DataProcessUtil.getMaxValue(size.x, size.y)) {
            return size;
        }
        // Asks for the window size once more with the same arguments before falling back to
        // computed dimensions.
        size = LayoutUtil.getTargetWindowSize(context, screeWidth, screenHeight, false);
        if (size != null && screenFoldGlobalFullWidth == DataProcessUtil.getMaxValue(size.x, size.y)) {
            Logger.info("LL.ConfigFactory",
                String.format(Locale.ENGLISH,
                    "getFixedScreenSize try again x = %d, y = %d",
                    size.x, size.y));
            return size;
        }
        int screenFoldGlobalFullHeight = FoldableState.getScreenFoldGlobalFullHeight();
        if (FoldDeviceManager.isPortraitGlobalFullDisplay(context)) {
           Logger.info("LL.ConfigFactory",
                String.format(Locale.ENGLISH,
                    "getFixedScreenSize isPortraitGlobalFullDisplay x = %d, y = %d",
                    screenFoldGlobalFullHeight, screenFoldGlobalFullWidth));
            // In portrait the point takes the global full height as x and the global full width as
            // y; landscape below uses them the other way round.
            return new Point(screenFoldGlobalFullHeight, screenFoldGlobalFullWidth);
       }
        Logger.info("LL.ConfigFactory",
            String.format(Locale.ENGLISH,
                "getFixedScreenSize isLandGlobalFullDisplay x = %d, y = %d",
                screenFoldGlobalFullWidth, screenFoldGlobalFullHeight));
        return new Point(screenFoldGlobalFullWidth, screenFoldGlobalFullHeight);
    }

    private static void readDefaultCell(LayoutConfig cfg) {
        String cellDefaultStr = DataProcessUtil.trimSpace2LowerCase(Settings.getDesktopLayoutCells());
        // With no cell setting the config keeps 0 cells and a max cell X of 0.
        if (cellDefaultStr == null) {
            return;
        }

        String[] cellLayout = cellDefaultStr.split(",");
        String[][] cellLayoutArr = LayoutUtil.cellOptionsArray(cellLayout);
        int defaultDesktopLayoutCellFromXml = Settings
                .getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy()
                        .getDefaultDeskTopLayoutIndexKey());
        // An index beyond the option list leaves the cell counts unset; each option row holds X at
        // [0] and Y at [1].
        if (defaultDesktopLayoutCellFromXml < cellLayoutArr.length) {
            cfg.buildCellNum(
                    DataProcessUtil.string2Int(cellLayoutArr[defaultDesktopLayoutCellFromXml][0]),
                    DataProcessUtil.string2Int(cellLayoutArr[defaultDesktopLayoutCellFromXml][1]));
        }
        // The widest grid of the list, as CellNumCalculator.changeCells sets it (the dock's maximum reads it).
        for (String[] cell : cellLayoutArr) {
            // Starts from the config's current max, which is 0 for a fresh config; options 4x6,
            // 5x6 and 6x8 give 6.
            cfg.setMaxCellNumX(Math.max(cfg.getMaxCellNumX(), DataProcessUtil.string2Int(cell[0])));
        }
    }

    private static void readIconConfig(LayoutConfig cfg, Context context) {
        Resources resources = context.getResources();
        cfg.getIconLayoutConfig().setTitle2IconPaddingNormal(resources
                .getDimensionPixelSize(R.dimen.app_icon_drawable_padding));
        cfg.getIconLayoutConfig().setTitle2IconPaddingMin(resources
                .getDimensionPixelSize(R.dimen.other_icon_to_title_padding));
        cfg.getIconLayoutConfig().setHorizontalPadding(resources
                .getDimensionPixelSize(R.dimen.app_icon_padding_left));

        // Each system property is -1 when unset, so the fold-inward size is skipped and the
        // more-column size falls back to the normal size.
        cfg.buildIconSize(
                LayoutConstant$Prop.VALUE_CONFIG_APP_BIG_ICON_SIZE,
                LayoutConstant$Prop.VALUE_CONFIG_ICON_SIZE_FOLD_INWARD,
                LayoutConstant$Prop.VALUE_CONFIG_APP_BIG_ICON_SIZE_MORECOLUMN);
    }

    private static void readTextConfig(LayoutConfig cfg) {
        Settings.refreshFontSize2LayoutConfig(cfg);
    }

    /**
     * Returned when the context is null, so callers still get a non-null config.
     */
    public static LayoutConfig buildEmptyConfig() {
        return new LayoutConfig();
    }

    public static synchronized Material getMaterial() {
        return sMaterial;
    }

    /**
     * Side-width values for the horizontal padding, parsed from the side display property.
     */
    public static class Material {
        private int mDisplaySideWidth = 0;

        private int mRoConfSideWidth = 0;

        public Material() {
            // The raw value is used here; reCalculateDefaultMaterial later converts it through
            // LayoutUtil.getRogModeSize for a given context.
            initDefaultMaterial();
        }

        private void initDefaultMaterial() {
            int size = DISPLAY_CONFIGS.length;
            if (size >= 1) {
                mDisplaySideWidth = DataProcessUtil.string2Int(DISPLAY_CONFIGS[0]);
                mRoConfSideWidth = mDisplaySideWidth;
            }
        }

        public void reCalculateDefaultMaterial(Context context) {
            int size = DISPLAY_CONFIGS.length;
            if (size >= 1) {
                mDisplaySideWidth = (int) LayoutUtil.getRogModeSize(context,
                        DataProcessUtil.string2Int(DISPLAY_CONFIGS[0]));
                // Both widths are updated together here, whereas setDisplaySideWidth changes only
                // the display width and leaves the property-based width as last parsed.
                mRoConfSideWidth = mDisplaySideWidth;
            }
            Logger.info("LL.ConfigFactory", String.format(Locale.ENGLISH,
                    "reCalculateDefaultMaterial:%d", mDisplaySideWidth));
        }

        public int getDisplaySideWidth() {
            // The forced-never check is made on every call, so a stored width is hidden without
            // being changed.
            if (DeviceProfileCompat.getInstance().isForcedDisplaySideModeNever()) {
                return 0;
            }
            return mDisplaySideWidth;
        }

        public int getRoConfSideWidth() {
            return mRoConfSideWidth;
        }

        public void setDisplaySideWidth(int displaySideWidth) {
            this.mDisplaySideWidth = displaySideWidth;
        }
    }
}
