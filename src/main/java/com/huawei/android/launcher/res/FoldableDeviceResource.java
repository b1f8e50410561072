/*
 * Supplies fold-aware layout metrics for the launcher, such as dock height, workspace gaps, folder
 * grids, touch hot areas, paddings and scales. Each override first checks landscape, two-panel or
 * full display state (read from FoldDeviceManager) and either returns a fold-specific resource
 * value or defers to DeviceResource. Subclasses report physical sizes per screen state through
 * getFoldWidth and getFoldHeight. getRogModeScale and isNeedDealSelfConfigChange read those sizes,
 * the latter through getLogicalFoldWidth. getRogModeScale in turn scales the power-save top view
 * width in full display mode.
 */
package com.huawei.android.launcher.res;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableDevice;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

public abstract class FoldableDeviceResource extends DeviceResource implements FoldableDevice {
    public FoldableDeviceResource(Context context) {
        super(context);
    }

    /**
     * The logical width is the physical one unless a device splits its screen (InWardDeviceResource).
     */
    @Override
    public int getLogicalFoldWidth(int screenState) {
        return getFoldWidth(screenState);
    }

    /**
     * In landscape or two-panel mode the base dock height is kept. Otherwise a dynamic layout
     * height wins unless it is the -1 sentinel for "none", and only then does the fold dimension
     * resource apply.
     */
    @Override
    public float getDockHeight() {
        if (getIsLand() || FoldDeviceManager.isTwoPanels()) {
            return super.getDockHeight();
        }

        int dynamicDockHeight = DynamicLayoutUtil.getDynamicLayoutDockHeight();
        if (dynamicDockHeight != -1) {
            return dynamicDockHeight;
        }
        return getContext().getResources().getDimension(R.dimen.hotseat_cell_height_fold);
    }

    @Override
    public int getDockCellHeight(float hotseatScale, boolean isVertical) {
        if (getIsLand()) {
            return super.getDockCellHeight(hotseatScale, isVertical);
        }
        // The portrait cell height is the fold dock height scaled and truncated toward zero; for
        // example, a height of 200 with scale 0.9 gives 180.
        return (int) (getDockHeight() * hotseatScale);
    }

    @Override
    public int getHotseatMaxIconNum() {
        return getContext().getResources().getInteger(R.integer.dock_max_icon_num_fold);
    }

    /**
     * Portrait fold layouts use no horizontal gap between workspace cells; only landscape keeps
     * the base computation.
     */
    @Override
    public int getWorkspaceWidthGap(int widthSize) {
        if (getIsLand()) {
            return super.getWorkspaceWidthGap(widthSize);
        }
        return 0;
    }

    /**
     * The vertical gap follows the same rule as the width gap: zero in portrait, base value in
     * landscape.
     */
    @Override
    public int getWorkspaceHeightGap(int heightSize) {
        if (getIsLand()) {
            return super.getWorkspaceHeightGap(heightSize);
        }
        return 0;
    }

    @Override
    public int getFolderCellMaxX() {
        return FoldDeviceManager.isFullDisplayMode() ? getContext().getResources().getInteger(
                R.integer.folder_max_count_x_fold_in_full_display) :
                getContext().getResources().getInteger(R.integer.folder_max_count_x_fold);
    }

    /**
     * Gives the ratio of the real screen's long side to the long side the current display mode is
     * expected to have. It is 1.0 when the real size is unavailable or no reference size can be
     * found.
     */
    @Override
    public double getRogModeScale() {
        Point screenDefaultSize = LayoutUtil.getScreenRealSize(getContext(), false);
        if (screenDefaultSize == null) {
            return 1.0;
        }

        // The reference is the larger of the fold width and height for the current mode. A
        // subclass returns 0 for a state it does not know, which triggers the fallback to the
        // original display's long side.
        int fixHeight = DataProcessUtil.getMaxValue(getFoldHeight(FoldDeviceManager.getCurrentDisPlayMode()),
                getFoldWidth(FoldDeviceManager.getCurrentDisPlayMode()));
        if (fixHeight == 0) {
            Point originDisplayPoint = LayoutUtil.getOriginDisplay(getContext());
            fixHeight = DataProcessUtil.getMaxValue(originDisplayPoint.x, originDisplayPoint.y);
        }

        int realHeight = DataProcessUtil.getMaxValue(screenDefaultSize.x, screenDefaultSize.y);
        Logger.info("DeviceResource.T", String.format(Locale.ROOT, "getRogModeScale fixHeight: %d, realHeight: %d",
                fixHeight, realHeight));
        // Worked example: a real long side of 1860 over a reference of 2480 gives 0.75. The zero
        // check keeps a missing reference from dividing by zero.
        return fixHeight != 0 ? (double) realHeight / (double) fixHeight : 1.0;
    }

    @Override
    protected int getFolderCellDefaultMaxY() {
        return getContext().getResources().getInteger(R.integer.folder_max_count_y_fold);
    }

    @Override
    public float getCellLayoutHorizonPadding() {
        if (getIsLand()) {
            return super.getCellLayoutHorizonPadding();
        }
        return getContext().getResources().getDimensionPixelSize(R.dimen.button_bar_width_left_padding_fold);
    }

    @Override
    protected int getFolderPerPageDefaultMaxNum() {
        return getContext().getResources().getInteger(R.integer.folder_max_page_num_items_fold);
    }

    /**
     * Devices that must keep the default folder grid get the fold default count. Otherwise the
     * per-page item count depends on whether full display mode is active.
     */
    @Override
    public int getFolderPerPageMaxNum() {
        if (needUseDefaultFolderGrids()) {
            return getFolderPerPageDefaultMaxNum();
        }

        return FoldDeviceManager.isFullDisplayMode() ?
                getContext().getResources().getInteger(R.integer.folder_max_page_num_items_in_full_display) :
                getContext().getResources().getInteger(R.integer.folder_max_page_num_items_2019);
    }

    @Override
    public int getFolderItemsCountInPreview() {
        return getContext().getResources().getInteger(R.integer.num_items_in_preview_fold);
    }

    @Override
    public int getFolderPerRowIconCount() {
        return getContext().getResources().getInteger(R.integer.folder_cion_all_prepreview_fold);
    }

    @Override
    public int getFolderPageMaxNum() {
        return FoldDeviceManager.isFullDisplayMode() ?
                getContext().getResources().getInteger(R.integer.folder_max_page_num_full_display) :
                getContext().getResources().getInteger(R.integer.folder_max_page_num);
    }

    @Override
    public boolean getShrinkHotArea() {
        return getContext().getResources().getBoolean(R.bool.config_shrink_hot_area_fold);
    }

    /**
     * Extra touch margin is added only for app and folder icons, only while no folder is open, and
     * only in single-panel full display mode. Every other case, including a missing launcher or
     * workspace, adds nothing.
     */
    @Override
    public int getAddedHotArea(View view) {
        if (!(view instanceof BubbleTextView) && !(view instanceof FolderIcon)) {
            return 0;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return 0;
        }

        if (launcher.getWorkspace().getOpenFolder() == null && FoldDeviceManager.isFullDisplayMode()
                && !FoldDeviceManager.isTwoPanels()) {
            return getContext().getResources().getDimensionPixelSize(R.dimen.hot_area_added_fold);
        }
        return 0;
    }

    @Override
    public boolean isNaviBarOnRightWhenLand(boolean hasNaviBar) {
        // This uses the safe variant of the full display check, so in full display mode the
        // navigation bar is never reported on the right.
        if (FoldDeviceManager.isFullDisplayModeSafe()) {
            return false;
        }
        return super.isNaviBarOnRightWhenLand(hasNaviBar);
    }

    @Override
    public int getHatTextSizeResId() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return R.dimen.hat_text_size_fold;
        }
        return super.getHatTextSizeResId();
    }

    @Override
    public int getFolderAddItemHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.folderadd_item_height_fold);
    }

    @Override
    public float getDateTextSizeForCalenderIcon() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return getContext().getResources().getDimensionPixelSize(R.dimen.calendar_date_text_size_fold);
        }
        return super.getDateTextSizeForCalenderIcon();
    }

    @Override
    public float getWeekTextSizeForCalenderIcon() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return getContext().getResources().getDimensionPixelSize(R.dimen.calendar_week_text_size_fold);
        }
        return super.getWeekTextSizeForCalenderIcon();
    }

    /**
     * In full display mode the incoming width is ignored. The main screen width is scaled by
     * getRogModeScale and truncated to an int.
     */
    @Override
    public int getNewWidthForPowerSaveModeTopView(int orgWidth) {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return (int) (FoldableState.getScreenFoldMainWidth() * getRogModeScale());
        }
        return super.getNewWidthForPowerSaveModeTopView(orgWidth);
    }

    @Override
    public int getCellWidthResIdForPowerSaveModeAddView() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return R.dimen.power_save_add_app_cell_width_fold;
        }
        return super.getCellWidthResIdForPowerSaveModeAddView();
    }

    @Override
    public int getDeleteZoneHeight() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return R.dimen.delete_zone_height_fold;
        }
        return super.getDeleteZoneHeight();
    }

    @Override
    public boolean isForceDisablePreviewAnim() {
        return FoldDeviceManager.isFullDisplayMode();
    }

    @Override
    public boolean isNeedSelfConfigChangeMsg() {
        // A missing launcher is treated as home being on top, so in landscape no self-handled
        // config message is needed.
        boolean isHomeOnTop = Launcher.getLauncher() == null ? true : Launcher.getLauncher().isHomeOnTop();
        // in land and top screen is other activity, no need to deal configuration change
        return !getIsLand() || !isHomeOnTop;
    }

    /**
     * The checks run in priority order. A null launcher, resources or configuration rejects the
     * change. An app window, or a hidden launcher that is on top of its task, accepts it. A real
     * display-mode switch accepts it. After that, cases where the current layout already fits the
     * fold width reject it.
     */
    @Override
    public boolean isNeedDealSelfConfigChange(Launcher launcher, boolean isTaskTopLuancher,
            boolean hasAppWindow, int lastDisplayMode) {
        if (launcher == null || launcher.getResources() == null ||
                launcher.getResources().getConfiguration() == null) {
            Logger.warn("DeviceResource.T", "launcher is null");
            return false;
        }

        boolean isLauncherVisible = launcher.isLauncherVisible();
        if (hasAppWindow || (!isLauncherVisible && isTaskTopLuancher)) {
            return true;
        }

        int displayMode = FoldDeviceManager.getCurrentDisPlayMode();
        // A last display mode of -1 means none was recorded yet, so the first call is not counted
        // as a mode switch.
        if (displayMode != lastDisplayMode && lastDisplayMode != -1) {
            Logger.info("DeviceResource.T", "need self config:" + displayMode + " " + lastDisplayMode);
            return true;
        }

        // The small side of the layout config in use is compared with the logical fold width. A
        // match means the layout was already built for this mode.
        int lastConWidth = LauncherLayoutManager.getInstance().getCurrentUsedConfig()
                .getDisplayInfo().getSmallSideLength();
        Point screenSize = LayoutUtil.getScreenRealSize(launcher);
        int foldWidth = getLogicalFoldWidth(displayMode);
        Logger.info("DeviceResource.T", String.format(Locale.ROOT,
                "displayMode:%d, launcherVisible:%b, screenSize:%s, lastConWidth:%d, foldWidth:%d, lastDisplayMode:%d",
                displayMode, isLauncherVisible, screenSize, lastConWidth, foldWidth, lastDisplayMode));
        if (FoldDeviceManager.isFullDisplayMode() && lastConWidth == foldWidth) {
            return false;
        }
        // In global full display mode, the screen's long side is compared instead of the config's
        // small side.
        if (FoldDeviceManager.isGlobalFullDisplayMode() && LayoutUtil.getLongSide(screenSize) == foldWidth) {
            Logger.info("DeviceResource.T", "isNeedDealSelfConfigChange not need self config change");
            return false;
        }
        if (FoldDeviceManager.isMainDisplayMode() && lastConWidth == foldWidth) {
            return false;
        }
        // A screen size that disagrees with the fold width for the mode is rejected, so a change
        // reported before the display settles is not acted on.
        if (!FoldDeviceManager.isDisplayModeMatchScreenSize(screenSize, foldWidth)) {
            Logger.info("DeviceResource.T", "isNeedDealSelfConfigChange. Screen size not match display mode.");
            return false;
        }
        return true;
    }

    @Override
    public float getPageSnapFactorForSmartSlide() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return 1.3F;
        }
        return super.getPageSnapFactorForSmartSlide();
    }

    @Override
    public float getVerticalCompressionRatio() {
        if (!FoldDeviceManager.isFullDisplayModeSafe()) {
            return super.getVerticalCompressionRatio();
        }
        // The ratio comes from a string resource chosen by orientation and is parsed with
        // DataProcessUtil.string2Float.
        String ratioString = getIsLand() ?
                getContext().getString(R.string.foldable_full_display_landscape_vertical_compression_ratio) :
                getContext().getString(R.string.foldable_full_display_portrait_vertical_compression_ratio);
        return DataProcessUtil.string2Float(ratioString);
    }

    @Override
    public float getFormWidthCompValue() {
        // The priority order is: dynamic layout calculator first, then two panels, then full
        // display, then the main-screen resource.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            return CellNumCalculator.getInstance(getContext()).getFormWidthCompValue();
        }

        if (FoldDeviceManager.isTwoPanels()) {
            return getContext().getResources().getDimension(R.dimen.foldable_two_panel_form_width_comp_value);
        }
        if (FoldDeviceManager.isFullDisplayModeSafe()) {
            return getContext().getResources().getDimension(R.dimen.foldable_full_ability_form_width_comp_value);
        }
        return getContext().getResources().getDimension(R.dimen.foldable_main_ability_form_width_comp_value);
    }

    /**
     * In full display mode only 4 and 5 columns have dedicated padding dimensions. Any other
     * column count is logged and falls back to the base padding, as it does outside full display
     * mode.
     */
    @Override
    public float getHorizontalFixedPadding(int cellNumX, DeviceInfo deviceInfo) {
        if (!isFullDisplayMode(deviceInfo)) {
            return super.getHorizontalFixedPadding(cellNumX, deviceInfo);
        }

        if (getIsLand()) {
            if (cellNumX == 4) {
                return getContext().getResources().getDimension(
                        R.dimen.foldable_full_display_landscape_4_columns);
            }
            if (cellNumX == 5) {
                return getContext().getResources().getDimension(
                        R.dimen.foldable_full_display_landscape_5_columns);
            }
            Logger.info("DeviceResource.T", "getHorizontalFixedPadding is land cellNumX=" + cellNumX);
        } else {
            if (cellNumX == 4) {
                return getContext().getResources().getDimension(
                        R.dimen.foldable_full_display_portrait_4_columns);
            }
            if (cellNumX == 5) {
                return getContext().getResources().getDimension(
                        R.dimen.foldable_full_display_portrait_5_columns);
            }
            Logger.info("DeviceResource.T", "getHorizontalFixedPadding is port cellNumX=" + cellNumX);
        }
        return super.getHorizontalFixedPadding(cellNumX, deviceInfo);
    }

    /**
     * A positive foldable state carried in deviceInfo takes precedence, so callers can evaluate a
     * recorded device state. A null deviceInfo, or a state of zero or less, falls back to the live
     * check.
     */
    private boolean isFullDisplayMode(DeviceInfo deviceInfo) {
        boolean isFullDisplayMode;
        if (deviceInfo != null && deviceInfo.getFoldableState() > 0) {
            isFullDisplayMode = FoldDeviceManager.isFullDisplayState(deviceInfo.getFoldableState());
            Logger.dbg("DeviceResource.T", "getHorizontalFixedPadding deviceInfo:" + isFullDisplayMode);
        } else {
            isFullDisplayMode = FoldDeviceManager.isFullDisplayModeSafe();
            Logger.dbg("DeviceResource.T", "getHorizontalFixedPadding foldDeviceManager:" + isFullDisplayMode);
        }
        return isFullDisplayMode;
    }

    @Override
    public float getAspectRatio() {
        // Landscape, and every inward-folding device in any orientation, use the landscape cell
        // aspect ratio string.
        if (getIsLand() || FoldableState.isInwardDevice()) {
            return DataProcessUtil.string2Float(
                    getContext().getString(R.string.foldable_landscape_cell_aspect_ratio));
        }
        return super.getAspectRatio();
    }

    @Override
    public float getFormCombLargeSizeFormExpandedScale() {
        // Only a 5x5 grid shrinks the expanded form further: 0.65 in portrait full display mode,
        // 0.6 otherwise. Any other grid uses 0.7.
        if (CellNumCalculator.getInstance(getContext()).getCellNumX() == 5
                && CellNumCalculator.getInstance(getContext()).getCellNumY() == 5) {
            if (FoldDeviceManager.isFullDisplayMode()) {
                return getIsLand() ? 0.6F : 0.65F;
            }
            return 0.6F;
        }
        return 0.7F;
    }

    @Override
    public RectF getCellLayoutPaddingRectF(int cellCountX, DeviceInfo deviceInfo) {
        // Only the two-panel layout in full display mode gets custom padding; every other case
        // uses the base rectangle.
        if (!isFullDisplayMode(deviceInfo) || !FoldDeviceManager.isTwoPanels()) {
            return super.getCellLayoutPaddingRectF(cellCountX, deviceInfo);
        }

        float left = 0;
        float right = 0;

        switch (cellCountX) {
            case 4:
                if (getIsLand()) {
                    left = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_land_4_columns);
                    // The right edge gets half of the page spacing dimension; for example, a
                    // spacing of 48 px yields 24.0.
                    right = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_page_land_spacing_cell_4) / 2.0F;
                } else {
                    left = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_portrait_4_columns);
                    right = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_page_spacing_cell_4) / 2.0F;
                }
                break;

            case 5:
                if (getIsLand()) {
                    left = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_land_5_columns);
                    right = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_page_land_spacing_cell_5) / 2.0F;
                } else {
                    left = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_portrait_5_columns);
                    right = getContext().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_page_spacing_cell_5) / 2.0F;
                }
                break;

            // Column counts other than 4 and 5 leave both the left and right padding at zero
            // rather than falling back to the base class.
            default:
                break;
        }

        return new RectF(left, 0.0F, right, 0.0F);
    }

    @Override
    public int getFormCombinationGroupPadding() {
        Context context = getContext();
        // The fold group padding applies only with dynamic layout enabled and a 5-column grid.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled() &&
                CellNumCalculator.getInstance(context).getCellNumX() == 5) {
            return context.getResources().getDimensionPixelSize(R.dimen.form_combination_group_view_padding_fold);
        }
        return super.getFormCombinationGroupPadding();
    }

    @Override
    public int getQuickNavgationBarHeight() {
        // This is a fixed value, independent of display mode and orientation.
        return 18;
    }

    @Override
    public boolean getShowHotseatTitle() {
        return false;
    }
}
