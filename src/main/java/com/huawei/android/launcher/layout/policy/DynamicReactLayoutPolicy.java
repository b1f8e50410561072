/*
 * Computes the launcher layout for a dynamic desktop. It gets a global dynamic layout info, writes
 * its icon size into the config, and lets the parent policy build the base model. It then replaces
 * the workspace and dock cell sizes and paddings with values from that info. A cell is icon size
 * plus column space wide, and horizontal padding centres the grid on the screen width. The dynamic
 * info is stored on the model, so refreshHotseatModel can read it back after the parent refresh
 * and recompute the dock width.
 */
package com.huawei.android.launcher.layout.policy;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.DynamicLayoutInfo;
import com.huawei.android.launcher.layout.model.HotseatLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.model.WorkspaceLayoutInfo;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.utils.EditModeUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * 表单套表单，动态桌面React桌面
 *
 */
public class DynamicReactLayoutPolicy extends AdaptFormReactLayoutPolicy {
    /**
     * Returns null when the context is null or no dynamic info can be computed, so callers get no
     * partial model in either case.
     */
    @Override
    public LauncherLayoutInfo calcLayoutModel(LayoutConfig modelConfig, Context context, DeviceInfo deviceInfo) {
        if (context == null) {
            Logger.warn("DynamicFormLayoutPolicy", "Context is null.");
            return null;
        }
        Optional<DynamicLayoutInfo> dynamicLayoutInfoOptional = DynamicLayoutUtil.calcGlobalDynamicLayoutInfo(
                context, modelConfig);
        if (!dynamicLayoutInfoOptional.isPresent()) {
            Logger.warn("DynamicFormLayoutPolicy", "error when get dynamic layout info.");
            return null;
        }
        DynamicLayoutInfo dynamicLayoutInfo = dynamicLayoutInfoOptional.get();
        // Icon sizes must be in the config before the parent computes the base model, so the base
        // cell sizes already use the dynamic icon size.
        adjustLayoutConfig(modelConfig, dynamicLayoutInfo);
        LauncherLayoutInfo layoutInfo = super.calcLayoutModel(modelConfig, context, deviceInfo);
        // Runs after the parent so its sizes and paddings replace the parent's. Form density is
        // computed last from the adjusted model and the column count.
        adjustLayoutInfo(context, modelConfig, layoutInfo, dynamicLayoutInfo);
        DynamicLayoutUtil.calFormDensity(context, modelConfig.getCellNumX(), layoutInfo);
        return layoutInfo;
    }

    private void adjustLayoutInfo(Context context, LayoutConfig modelConfig, LauncherLayoutInfo layoutInfo,
                                  DynamicLayoutInfo dynamicLayoutInfo) {
        if (layoutInfo == null || modelConfig == null || context == null) {
            Logger.warn("DynamicFormLayoutPolicy", "layoutInfo or config or context is null");
            return;
        }
        // Must come before the two adjust calls, which read the info back through
        // getDynamicLayoutInfo instead of taking it as an argument.
        layoutInfo.setmDynamicLayoutInfo(dynamicLayoutInfo);
        adjustWorkSpaceParams(context, modelConfig, layoutInfo);
        adjustHotSeatParams(context, modelConfig, layoutInfo);
    }

    /**
     * Dock cells take the dock height as height and icon plus column space as width. Padding
     * centres them, for example (1080 − 4 × 216) / 2 = 108, clamped to 0 when the row is wider
     * than the screen. A bottom margin is used only in portrait global full display.
     */
    private void adjustHotSeatParams(Context context, LayoutConfig modelConfig, LauncherLayoutInfo layoutInfo) {
        HotseatLayoutInfo hotSeat = layoutInfo.getDocker();
        hotSeat.setCellHeight(layoutInfo.getDynamicLayoutInfo().getDockHeight());
        hotSeat.setCellWidth(layoutInfo.getDynamicLayoutInfo().getIconSize()
                + layoutInfo.getDynamicLayoutInfo().getColumnSpace());
        hotSeat.setHorizonPadding(Math.max((modelConfig.getDisplayInfo().getScreenWidth()
                - modelConfig.getCellNumX() * hotSeat.getCellWidth()) / 2.0f, 0.0f));
        hotSeat.setMarginBottom(FoldDeviceManager.isPortraitGlobalFullDisplay(context)
                ? context.getResources().getDimensionPixelOffset(R.dimen.fold_device2_g_port_dock_marigin_bottom)
                : 0.0f);
    }

    /**
     * The workspace is centred like the dock, its cell height is icon plus line space, and its
     * bottom padding is zeroed. calcPaddingRectF runs last and may overwrite the horizontal
     * padding set here.
     */
    private void adjustWorkSpaceParams(Context context, LayoutConfig modelConfig, LauncherLayoutInfo layoutInfo) {
        WorkspaceLayoutInfo workspaceLayout = layoutInfo.getWorkspace();
        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.getDynamicLayoutInfo();
        workspaceLayout.setCellWidth(dynamicLayoutInfo.getIconSize() + dynamicLayoutInfo.getColumnSpace());
        workspaceLayout.setHorizonPadding(Math.max((modelConfig.getDisplayInfo().getScreenWidth()
                - modelConfig.getCellNumX() * workspaceLayout.getCellWidth()) / 2.0f, 0.0f));
        workspaceLayout.setCellHeight(dynamicLayoutInfo.getIconSize() + dynamicLayoutInfo.getLineSpace());
        workspaceLayout.setVPaddingTop(getCellLayoutPaddingTop(context, modelConfig, dynamicLayoutInfo, layoutInfo));
        workspaceLayout.setVPaddingBottom(0.0f);
        calcPaddingRectF(context, modelConfig, layoutInfo, dynamicLayoutInfo);
    }

    private void calcPaddingRectF(Context context, LayoutConfig modelConfig, LauncherLayoutInfo layoutInfo,
                                  DynamicLayoutInfo dynamicLayoutInfo) {
        RectF paddingRectF = new RectF();
        // Outside full display mode this returns early, so the centred padding from
        // adjustWorkSpaceParams stays and no padding rect is stored.
        if (!FoldDeviceManager.isFullDisplayMode()) {
            return;
        }
        if (FoldDeviceManager.isTwoPanels()) {
            final float[] padding = DynamicLayoutUtil.reSetPaddingRectF(context, modelConfig.getCellNumX(),
                    dynamicLayoutInfo.getIconSize(), dynamicLayoutInfo.getColumnSpace());
            // The left inset is the first returned value minus half a column space. The right
            // inset is half of the second value minus one column space.
            paddingRectF.set(padding[0] - dynamicLayoutInfo.getColumnSpace() / 2.0f, 0.0f,
                    (padding[1] - dynamicLayoutInfo.getColumnSpace()) / 2.0f, 0.0f);
        } else {
            int iconWidth = dynamicLayoutInfo.getIconSize() + dynamicLayoutInfo.getColumnSpace();
            final Point dim = LayoutUtil.getScreenSize(context, true, true);
            // In full display landscape the longer screen side is taken as the width, otherwise
            // the shorter one.
            int screenwidth = FoldDeviceManager.isFullDisplayMode() && Utilities.isLandscape(context) ?
                    Math.max(dim.x, dim.y) : Math.min(dim.x, dim.y);
            // Integer division drops an odd remainder, for example (2200 − 216 × 8) / 2 = 236, and
            // negative results clamp to 0.
            float padding = Math.max((screenwidth - iconWidth * modelConfig.getCellNumX()) / 2, 0);
            paddingRectF.set(padding, 0.0f, padding, 0.0f);
        }
        // The workspace horizontal padding follows the rect's left inset, so both stay consistent.
        layoutInfo.getWorkspace().setHorizonPadding(paddingRectF.left);
        layoutInfo.getWorkspace().setPaddingRectF(paddingRectF);
    }

    /**
     * paddingTop is a ratio of the leftover height: screen height minus the visible dock part,
     * minus status bar less 12dp, minus rows × (icon + line space) less the bubble text, minus the
     * navigation margin. For example, screen 2400, dock 300 with top padding 40, status bar 100,
     * 12dp = 36, 6 rows of 260, bubble 20 and ratio 0.4 give 0.4 × 536 = 214.4. The result is 100
     * + (214 − 20 − 36) = 258.
     */
    private int getCellLayoutPaddingTop(Context context, LayoutConfig modelConfig,
                                        DynamicLayoutInfo dynamicLayoutInfo, LauncherLayoutInfo layoutInfo) {
        // The ratio is 0.5 only in portrait global full display and 0.4 otherwise.
        float paddingRatio = FoldDeviceManager.isGlobalFullDisplayModeSafe() && !Utilities.isLandscape(context)
                ? 0.5f : 0.4f;
        // On two panels the top padding is half the gap between dock height and dock cell width,
        // instead of the fixed value from the util.
        float dockTopPadding = !FoldDeviceManager.isTwoPanels() ? DynamicLayoutUtil.getDockIconTopPadding(context)
                : (dynamicLayoutInfo.getDockHeight() - DynamicLayoutUtil.calculateDockCellWidth(context)) / 2.0f;

        Point dim = LayoutUtil.getScreenSize(context, true, false);

        // In full display landscape the shorter side is taken as the height, otherwise the longer
        // one.
        int screenheight = FoldDeviceManager.isFullDisplayMode() && Utilities.isLandscape(context) ?
                Math.min(dim.x, dim.y) : Math.max(dim.x, dim.y);

        int bottomMargin = DynamicLayoutUtil.reCalculateBottomMargin(
                DynamicLayoutUtil.calculateRealHotSeatBottom(Launcher.getLauncher()), context);
        // The hotseat bottom margin is subtracted only while the navigation bar is shown.
        int margin = DynamicLayoutUtil.isNavigationBarShown() ? bottomMargin : 0;
        int bubbleTextHeightAtCellLayout = (int) CellNumCalculator
                .getInstance(context).getBubblePaddingTop(layoutInfo);
        float paddingTop =
                paddingRatio * (screenheight - (dynamicLayoutInfo.getDockHeight() - dockTopPadding)
                        - (BaseActivity.getStatusBarHeight() - LayoutUtil.dpToPx(context,
                                12.0f)) - (modelConfig.getCellNumY()
                        * (dynamicLayoutInfo.getIconSize() + dynamicLayoutInfo.getLineSpace())
                        - bubbleTextHeightAtCellLayout) - margin);
        Logger.info("DynamicFormLayoutPolicy", "dynamicLayoutInfo: " + dynamicLayoutInfo);
        int cellLayoutPadingTop = BaseActivity.getStatusBarHeight() + ((int) paddingTop - bubbleTextHeightAtCellLayout
                - (int) LayoutUtil.dpToPx(context,
                12.0f));
        // The same value is also published as the edit-mode add offset, so changing it moves that
        // offset too.
        EditModeUtil.setCellAddOffsetY(cellLayoutPadingTop);
        return cellLayoutPadingTop;
    }

    /**
     * One dynamic icon size fills the more-column size and both normal dimensions.
     */
    private void adjustLayoutConfig(LayoutConfig modelConfig, DynamicLayoutInfo dynamicLayoutInfo) {
        modelConfig.setIconSizeMoreColumn(dynamicLayoutInfo.getIconSize());
        modelConfig.setIconSizeNormal(dynamicLayoutInfo.getIconSize(), dynamicLayoutInfo.getIconSize());
    }

    @Override
    public void refreshHotseatModel(LauncherLayoutInfo layoutInfo, LayoutConfig modeConfig, Context context) {
        // modeConfig must be non-null here because its display info and column count are read
        // below.
        if (layoutInfo == null || context == null || modeConfig == null) {
            Logger.warn("DynamicFormLayoutPolicy", "Refresh hotseat but param error.");
            return;
        }
        super.refreshHotseatModel(layoutInfo, modeConfig, context);
        DynamicLayoutInfo dynamicLayoutInfo = layoutInfo.getDynamicLayoutInfo();
        // Without dynamic info the parent's refreshed dock values are kept unchanged.
        if (dynamicLayoutInfo == null) {
            return;
        }
        // Only the dock width and centring padding are recomputed, using the same formula as
        // adjustHotSeatParams, so a refresh matches a full calculation.
        layoutInfo.getDocker().setCellWidth(dynamicLayoutInfo.getIconSize() + dynamicLayoutInfo.getColumnSpace());
        layoutInfo.getDocker().setHorizonPadding(Math.max((modeConfig.getDisplayInfo().getScreenWidth()
                - modeConfig.getCellNumX() * layoutInfo.getDocker().getCellWidth()) / 2.0f, 0.0f));
    }
}
