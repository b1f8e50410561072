/*
 * Builds the launcher layout model for a PC-style display. calcLayoutModel creates a
 * PcLauncherLayoutInfo and fills it in a fixed order: quick navigation height, then workspace
 * padding, then cell sizes. The order matters because portrait workspace padding reads the quick
 * navigation height set in the first step. Portrait or landscape sizing is chosen by
 * layoutConfig.isLand(), not by the device's current orientation. refreshHotseatModel recomputes
 * only the docker, after its cell count has been refreshed.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.DefaultLayoutCellsReader;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.LayoutPolicy;
import com.huawei.android.launcher.layout.policy.calculator.CellLayoutCalculator;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.utils.Logger;

/**
 * Pc mode layout policy.
 *
 */
public class PcReactLayoutPolicy implements LayoutPolicy {
    /**
     * Fixed cell sizes and landscape padding. Only the portrait cell width and horizontal padding
     * are derived from the screen width, and CELL_WIDTH_PORT acts as an upper bound for that
     * width.
     */
    private static final float CELL_WIDTH_PORT = 390;
    private static final float CELL_HEIGHT_PORT = 355;
    private static final float CELL_HEIGHT_LAND = 356;
    private static final float CELL_WIDTH_L_LAND = 390;
    private static final float PADDING_LEFT_LAND = 555;

    @Override
    public LauncherLayoutInfo calcLayoutModel(LayoutConfig layoutConfig, Context context, DeviceInfo deviceInfo) {
        Logger.dbg("LL.ReactLayout Calculate layout model.");
        // A null context returns no model at all rather than a partly filled one.
        if (context == null) {
            Logger.warn("LL.ReactLayout Context is null.");
            return null;
        }
        LauncherLayoutInfo layoutInfo = new PcLauncherLayoutInfo(layoutConfig, context);
        // Must run before calcWorkspace, which reads the quick navigation height for portrait
        // padding.
        calcQuickNavi(layoutInfo, layoutConfig, context);
        calcWorkspace(layoutInfo, layoutConfig, context);
        calcCell(layoutInfo, layoutConfig, context);
        return layoutInfo;
    }

    public void refreshHotseatModel(LauncherLayoutInfo launcherLayoutInfo, LayoutConfig layoutConfig, Context context) {
        if (launcherLayoutInfo == null || context == null || layoutConfig == null) {
            Logger.warn("LL.ReactLayout Refresh hotseat but param error.");
            return;
        }

        // Refreshes the docker's cell count first, then resizes only the docker's cells, so
        // workspace sizes stay as they were.
        launcherLayoutInfo.getDocker().refreshCellNum(layoutConfig);
        if (!layoutConfig.isLand()) {
            calcCellWidthPort(launcherLayoutInfo, launcherLayoutInfo.getDocker(), layoutConfig, context);
        } else {
            calcCellHeightLand(launcherLayoutInfo, launcherLayoutInfo.getDocker(), layoutConfig);
        }
    }

    /**
     * Sets portrait widths for both workspace and docker and the height for the workspace, then
     * derives widget cells last so they see the finished cell sizes.
     */
    private LauncherLayoutInfo calcCellPort(LauncherLayoutInfo layoutInfo, LayoutConfig layoutConfig, Context context) {
        calcCellWidthPort(layoutInfo, layoutConfig, context);
        calcCellHeightPort(layoutInfo, layoutConfig, context);
        CellLayoutCalculator.calcWidgetCell(layoutInfo, layoutConfig, context);
        return layoutInfo;
    }

    private void calcCell(LauncherLayoutInfo launcherLayoutInfo, LayoutConfig layoutConfig, Context context) {
        // A mismatch between the config and the real orientation is only logged, and layoutConfig
        // still decides which branch runs.
        if (layoutConfig.isLand() && !Utilities.isLandscape(context)) {
            Logger.info("LL.ReactLayout calculate cell as landscape when current orientation is:" +
                    context.getResources().getConfiguration().orientation);
        }

        if (!layoutConfig.isLand()) {
            calcCellPort(launcherLayoutInfo, layoutConfig, context);
        } else {
            calcCellLand(launcherLayoutInfo, layoutConfig, context);
        }
    }

    private void calcWorkspace(LauncherLayoutInfo launcherLayout, LayoutConfig layoutConfig, Context context) {
        // Bottom padding is the computed base plus 360, and top padding is the base minus 30. In
        // portrait with a quick navigation height of 100 and no more rows than the default, bottom
        // is 460 and top is about 66.67 - 30 = 36.67. With more rows, top becomes -30.
        launcherLayout.getWorkspace()
                .setVPaddingBottom(calcWorkspacePaddingBottom(launcherLayout, layoutConfig, context) + 360f);
        launcherLayout.getWorkspace()
                .setVPaddingTop(calcWorkspacePaddingTop(launcherLayout, layoutConfig, context) - 30f);
    }

    protected float calcWorkspacePaddingBottom(LauncherLayoutInfo launcherLayoutInfo,
                                               LayoutConfig layoutConfig, Context context) {
        // Any null argument gives a base of 0, so calcWorkspace then sets a bottom padding of 360.
        if (launcherLayoutInfo == null || context == null || layoutConfig == null) {
            return 0;
        }
        if (!layoutConfig.isLand()) {
            return launcherLayoutInfo.getQuickNavi().getHeight();
        } else {
            // In landscape the base is a dimension resource plus the side width from the material
            // config, independent of the quick navigation height.
            return (context.getResources().getDimensionPixelSize(R.dimen.tablet_land_left_right_padding_default)
                    + LayoutConfigFactory.
                    getMaterial().getRoConfSideWidth());
        }
    }

    protected float calcWorkspacePaddingTop(LauncherLayoutInfo launcherLayoutInfo,
                                            LayoutConfig layoutConfig, Context context) {
        float paddingTop = 0;
        if (launcherLayoutInfo == null || layoutConfig == null || context == null) {
            return paddingTop;
        }
        if (!layoutConfig.isLand()) {
            // Portrait adds two thirds of the quick navigation height as top padding only when the
            // configured row count does not exceed the default from DefaultLayoutCellsReader.
            int defaultNum = DefaultLayoutCellsReader.getInstance().getDefaultCellNumY();
            if (layoutConfig.getCellNumY() <= defaultNum) {
                paddingTop = launcherLayoutInfo.getQuickNavi().getHeight() * 0.6666667f;
            }
        } else {
            paddingTop = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        }

        return paddingTop;
    }

    private void calcQuickNavi(LauncherLayoutInfo launcherLayoutInfo, LayoutConfig layoutConfig, Context context) {
        // Set to 100 in both orientations. Both workspace padding methods depend on this value.
        launcherLayoutInfo.getQuickNavi().setHeight(100);
    }

    private void calcCellWidthPort(LauncherLayoutInfo launcherLayoutInfo, LayoutConfig layoutConfig, Context context) {
        calcCellWidthPort(launcherLayoutInfo, launcherLayoutInfo.getWorkspace(), layoutConfig, context);
        calcCellWidthPort(launcherLayoutInfo, launcherLayoutInfo.getDocker(), layoutConfig, context);
    }

    private void calcCellWidthPort(LauncherLayoutInfo launcherLayoutInfo, BasicCellLayoutInfo basicCellLayoutInfo,
                                   LayoutConfig layoutConfig, Context context) {
        basicCellLayoutInfo.setCellWidth(CELL_WIDTH_PORT);
        // Fallback used when display info is missing or reports a width of zero, in which case the
        // cell width stays at CELL_WIDTH_PORT.
        float horizonPadding = 455;
        if (layoutConfig != null && layoutConfig.getDisplayInfo() != null
                && layoutConfig.getDisplayInfo().getScreenWidth() > 0) {
            // Centres the grid by splitting the leftover width evenly between both sides. For
            // example, with a 2560 px screen and 4 columns: (2560 - 4 * 390) / 2 = 500. A screen
            // narrower than the columns (a 1080 px portrait monitor) shares its width among them.
            float cellWidth = Math.min(CELL_WIDTH_PORT,
                    (float) Math.floor(layoutConfig.getDisplayInfo().getScreenWidth() / Settings.getPcCellX()));
            basicCellLayoutInfo.setCellWidth(cellWidth);
            // Math.round resolves odd leftovers. For example, a 2561 px screen with 4 columns
            // leaves 1001 px, which gives 500.5 and rounds to 501.
            horizonPadding = Math.round(
                    ((layoutConfig.getDisplayInfo().getScreenWidth() - Settings.getPcCellX() * cellWidth) * 1.0f
                            / 2.0f));
        }
        basicCellLayoutInfo.setHorizonPadding(horizonPadding);
    }

    private void calcCellHeightPort(LauncherLayoutInfo launcherLayoutInfo, LayoutConfig layoutConfig, Context context) {
        // Portrait cell height is fixed and does not depend on the screen height or row count.
        launcherLayoutInfo.getWorkspace().setCellHeight(CELL_HEIGHT_PORT);
    }

    private LauncherLayoutInfo calcCellLand(LauncherLayoutInfo layoutInfo, LayoutConfig layoutConfig, Context context) {
        // Sets heights for both workspace and docker first, then the workspace width and padding,
        // and finally widget cells from those values.
        calcCellHeightLand(layoutInfo, layoutConfig);
        calcCellWidthLand(layoutInfo, layoutConfig, context);
        CellLayoutCalculator.calcWidgetCellLand(layoutInfo, layoutConfig);
        return layoutInfo;
    }

    private void calcCellWidthLand(LauncherLayoutInfo launcherLayoutInfo, LayoutConfig layoutConfig, Context context) {
        // Unlike portrait, landscape width and padding are constants that are not adjusted to the
        // screen width.
        launcherLayoutInfo.getWorkspace().setCellWidth(CELL_WIDTH_L_LAND);
        launcherLayoutInfo.getWorkspace().setHorizonPadding(PADDING_LEFT_LAND);
    }

    private void calcCellHeightLand(LauncherLayoutInfo launcherLayoutInfo, LayoutConfig layoutConfig) {
        calcCellHeightLand(launcherLayoutInfo, launcherLayoutInfo.getWorkspace(), layoutConfig);
        calcCellHeightLand(launcherLayoutInfo, launcherLayoutInfo.getDocker(), layoutConfig);
    }

    private void calcCellHeightLand(LauncherLayoutInfo launcherLayoutInfo, BasicCellLayoutInfo basicCellLayoutInfo,
                                    LayoutConfig layoutConfig) {
        // Every container passed in gets the same fixed height, whether it is the workspace or the
        // docker.
        basicCellLayoutInfo.setCellHeight(CELL_HEIGHT_LAND);
    }
}
