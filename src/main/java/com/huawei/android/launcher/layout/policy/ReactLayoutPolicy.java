/*
 * Supplies the responsive steps the base policy calls: quick navigation height, workspace vertical
 * paddings, and cell width and height for portrait and landscape, for both the workspace and the
 * dock. Portrait widths come from CellLayoutCalculator. It uses a fixed-padding calculation for
 * three or fewer columns and a general one otherwise. The target width is the cell layout's own
 * width when positive, else the screen width. In landscape the workspace width is the screen width
 * minus the dock height and the navigation bar. refreshHotseatModel refreshes the dock cell
 * counts, then recomputes only the dock's width in portrait or height in landscape.
 */
package com.huawei.android.launcher.layout.policy;

import android.content.Context;
import android.graphics.RectF;
import android.provider.Settings;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BaseQuickNavigationView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamiccells.DefaultLayoutCellsReader;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.calculator.CellLayoutCalculator;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Optional;

/**
 * React 自适应桌面布局
 *
 */
public class ReactLayoutPolicy extends BaseLayoutPolicy {
    @Override
    void calcQuickNavi(LauncherLayoutInfo curModel, LayoutConfig cfg, Context context) {
        // The height is the device quick navigation bar height scaled by the view's height factor.
        float navBarHeight = DeviceResourceManager.getDeviceResource(context).getQuickNavgationBarHeight();
        curModel.getQuickNavi().setHeight(navBarHeight * BaseQuickNavigationView.getQuickNaviHeightTimes());
    }

    @Override
    protected void calcWorkspace(LauncherLayoutInfo layoutInfo, LayoutConfig cfg, Context context) {
        if (layoutInfo == null) {
            return;
        }
        layoutInfo.getWorkspace().setVPaddingBottom(calcWorkspacePaddingBottom(layoutInfo, cfg, context));
        layoutInfo.getWorkspace().setVPaddingTop(calcWorkspacePaddingTop(layoutInfo, cfg, context));
    }

    /**
     * In landscape the bottom padding is the celllayout dimen plus the side width; in portrait it
     * is the quick navigation bar height. It falls back to 0 when any argument is null.
     */
    private float calcWorkspacePaddingBottom(LauncherLayoutInfo layoutInfo, LayoutConfig modelCfg,
                                             Context context) {
        if (layoutInfo == null || context == null || modelCfg == null) {
            return 0.0f;
        }
        if (modelCfg.isLand()) {
            return context.getResources().getDimensionPixelSize(R.dimen.celllayout_vertical_padding_bottom)
                    + LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        } else {
            return DeviceResourceManager.getDeviceResource(context).getQuickNavgationBarHeight();
        }
    }

    private float calcWorkspacePaddingTop(LauncherLayoutInfo layoutInfo, LayoutConfig modelCfg,
                                          Context context) {
        if (layoutInfo == null || modelCfg == null || context == null) {
            return 0.0f;
        }
        if (modelCfg.isLand()) {
            // In landscape the top padding is just the side width, whatever the row count.
            return LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        }

        final int defaultCellNumY = DefaultLayoutCellsReader.getInstance().getDefaultCellNumY();
        // Above the default row count there is no room for top padding. Otherwise it is two thirds
        // of the bar height, for example 150 → 100.
        if (modelCfg.getCellNumY() > defaultCellNumY) {
            return 0.0f;
        }

        return DeviceResourceManager.getDeviceResource(context).getQuickNavgationBarHeight()
                * 0.6666667f;
    }

    @Override
    void calcCellWidthPort(LauncherLayoutInfo curModel, LayoutConfig modelConfig, Context context) {
        // Both the workspace and the dock go through the same width rule, so each follows the
        // column threshold.
        calcCellWidthPort(curModel, curModel.getWorkspace(), modelConfig, context);
        calcCellWidthPort(curModel, curModel.getDocker(), modelConfig, context);
    }

    private void calcCellWidthPort(LauncherLayoutInfo curModel, BasicCellLayoutInfo basicCellLayoutInfo,
                                   LayoutConfig modelConfig, Context context) {
        int screenWidth = modelConfig.getDisplayInfo().getScreenWidth();
        Optional<BasicCellLayoutInfo> cellLayoutInfoOptional;
        // Above three columns the general calculator decides padding. At three or fewer, the
        // padding is fixed at device padding plus screen padding on each side, and the cells share
        // what remains.
        if (modelConfig.getCellNumX() > 3) {
            cellLayoutInfoOptional = getCellWidthResult(curModel, basicCellLayoutInfo, modelConfig, context);
        } else {
            float horizonPadding =
                    DeviceResourceManager.getDeviceResource(context).getCellLayoutHorizonPadding()
                    + modelConfig.getScreenHorizonPadding();

            // Only a width greater than zero is taken as the layout's own width; zero or negative
            // falls back to the screen width.
            int targetWidth = Float.compare(basicCellLayoutInfo.getWidth(), 0.0f) > 0
                    ? (int)basicCellLayoutInfo.getWidth()
                    : screenWidth;
            RectF paddingRectF = new RectF(horizonPadding, 0.0f, horizonPadding, 0.0f);
            cellLayoutInfoOptional = CellLayoutCalculator.calcCellWidthFixed(basicCellLayoutInfo.getCellNumX(),
                    targetWidth, paddingRectF);
        }

        // An empty result leaves the previous cell width, padding and rect unchanged.
        if (cellLayoutInfoOptional.isPresent()) {
            basicCellLayoutInfo.setCellWidth(cellLayoutInfoOptional.get().getCellWidth());
            basicCellLayoutInfo.setHorizonPadding(cellLayoutInfoOptional.get().getHorizonPadding());
            basicCellLayoutInfo.setPaddingRectF(cellLayoutInfoOptional.get().getPaddingRectF());
        }
    }

    protected Optional<BasicCellLayoutInfo> getCellWidthResult(LauncherLayoutInfo curModel, BasicCellLayoutInfo basicCellLayoutInfo,
                                                               LayoutConfig modelConfig, Context context) {
        // Returns empty for a null layout or config, which leaves the caller's values unchanged.
        // curModel is passed through without a check.
        if (basicCellLayoutInfo == null || modelConfig == null) {
            Logger.warn("LL.ReactLayout", String.format(Locale.ENGLISH,
                    "getCellWidthResult targetCellLayout :%s,config :%s",
                    basicCellLayoutInfo, modelConfig));
            return Optional.empty();
        }
        int screenWidth = modelConfig.getDisplayInfo().getScreenWidth();
        int targetWidth =
                Float.compare(basicCellLayoutInfo.getWidth(), 0.0f) > 0
                        ? (int) basicCellLayoutInfo.getWidth() : screenWidth;
        return CellLayoutCalculator.calcCellWidth(curModel, basicCellLayoutInfo.getCellNumX(), targetWidth,
                modelConfig, context);
    }

    @Override
    void calcCellHeightPort(LauncherLayoutInfo curModel, LayoutConfig modelConfig, Context context) {
        // Portrait height for the workspace and dock is left entirely to the calculator in one
        // call.
        CellLayoutCalculator.calcCellHeight(curModel, modelConfig, context);
    }

    @Override
    void calcCellHeightLand(LauncherLayoutInfo curModel, LayoutConfig modelConfig, Context context) {
        calcCellHeightLand(curModel, curModel.getWorkspace(), modelConfig);
        calcCellHeightLand(curModel, curModel.getDocker(), modelConfig);
    }

    void calcCellHeightLand(LauncherLayoutInfo curModel, BasicCellLayoutInfo basicCellLayoutInfo,
                            LayoutConfig modelConfig) {
        // Only the cell height is copied from the result; a null result leaves it unchanged.
        BasicCellLayoutInfo cellLayoutInfo = CellLayoutCalculator.calcCellHeightLand(curModel, modelConfig,
                basicCellLayoutInfo.getCellNumY());
        if (cellLayoutInfo == null) {
            return;
        }
        basicCellLayoutInfo.setCellHeight(cellLayoutInfo.getCellHeight());
    }

    @Override
    void calcCellWidthLand(LauncherLayoutInfo curModel, LayoutConfig modelConfig, Context context) {
        int screenWidth = modelConfig.getDisplayInfo().getScreenWidth();
        // The dock's height is used as the width it takes from the screen in landscape.
        int dockWidth = (int) curModel.getDocker().getHotseatHeight();
        float rightMargin = 0.0f;
        // the navigation bar takes space unless the system reports it as minimized
        boolean isNavigationBarMin = context.getContentResolver() != null
                && Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) != 0;
        if (!isNavigationBarMin) {
            rightMargin = BaseActivity.getNavigationBarSize();
        }
        // For example, 2400 − 300 − 120 = 1980 pixels are left for the workspace columns.
        int cellTotalWidth = (int) ((float) screenWidth - dockWidth - rightMargin);
        int hotSeatCellNumX = curModel.getDocker().getCellNumX();
        int workSpaceCellNumX = modelConfig.getCellNumX();
        Logger.info("LL.ReactLayout", String.format(Locale.ENGLISH, "screenWidth:%d dockWidth:%d cellTotalWidth:%d hotSeatCellNumX:%d "
                        + "workSpaceCellNumX:%d rightMargin:%2f", screenWidth, dockWidth,
                cellTotalWidth, hotSeatCellNumX, workSpaceCellNumX, rightMargin));
        Optional<BasicCellLayoutInfo> cellLayoutInfoResult
                = CellLayoutCalculator.calcCellWidth(curModel, workSpaceCellNumX, cellTotalWidth,
                modelConfig, context);
        if (cellLayoutInfoResult.isPresent()) {
            curModel.getWorkspace().setCellWidth(cellLayoutInfoResult.get().getCellWidth());
            curModel.getWorkspace().setHorizonPadding(cellLayoutInfoResult.get().getHorizonPadding());
        }

        // The dock's columns are fitted into its own height-based width, not into the workspace's
        // remaining width.
        cellLayoutInfoResult = CellLayoutCalculator.calcCellWidth(curModel, hotSeatCellNumX, dockWidth,
                modelConfig, context);
        if (cellLayoutInfoResult.isPresent()) {
            curModel.getDocker().setCellWidth(cellLayoutInfoResult.get().getCellWidth());
            curModel.getDocker().setHorizonPadding(cellLayoutInfoResult.get().getHorizonPadding());
        }
    }

    @Override
    public void refreshHotseatModel(LauncherLayoutInfo curModel, LayoutConfig modelConfig, Context context) {
        // modelConfig is not checked here and must be non-null, since it is read right after.
        if (curModel == null || context == null) {
            Logger.warn("LL.ReactLayout", "Refresh hotseat but param error.");
            return;
        }
        // Cell counts are refreshed first so the width or height below uses the new counts.
        curModel.getDocker().refreshCellNum(modelConfig);
        if (!modelConfig.isLand()) {
            calcCellWidthPort(curModel, curModel.getDocker(), modelConfig, context);
        } else {
            calcCellHeightLand(curModel, curModel.getDocker(), modelConfig);
        }
    }
}
