/*
 * A layout policy for the adaptive form grid. It sizes cells from fixed device padding and makes
 * cell height follow cell width times the device aspect ratio. It falls back to the parent react
 * width calculation when the device left padding is zero, or when the dock has more columns than
 * the workspace. Workspace vertical paddings are set only after the portrait cell height is known,
 * because they depend on the content height. BaseLayoutPolicy runs the width step before the
 * height step in portrait, so the workspace cell width is already set when the height step reads
 * it.
 */
package com.huawei.android.launcher.layout.policy;

import android.content.Context;
import android.graphics.RectF;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.HotseatLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.calculator.CellLayoutCalculator;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Locale;
import java.util.Optional;

/**
 * layout policy when adapt form grid dynamic layout.
 *
 */
public class AdaptFormReactLayoutPolicy extends ReactLayoutPolicy {
    private static final String TAG = "LL.AdaptFormReactLayoutPolicy";

    /**
     * static method to check isApplyAdaptFormGrid.
     *
     * @param context is system env.
     * @return true when isApplyAdaptFormGrid.
     */
    public static boolean isApplyAdaptFormGrid(Context context) {
        // Returns true only if the context is non-null, the launcher type is 1 or 4, the device is
        // not a pad with a vertical dock, and both read-only property flags are set.
        if (context == null) {
            return false;
        }
        int launcherType = Settings.getLauncherType();
        if (launcherType != 1 && launcherType != 4) {
            return false;
        }
        if (Utilities.isPad() && Utilities.isVerticalDock(context)) {
            return false;
        }
        return RoPropConstant.IS_ABILITY_FORM_ENABLE && RoPropConstant.IS_ADAPT_ABILITY_FORM_GRID_LAYOUT;
    }

    @Override
    protected void calcWorkspace(LauncherLayoutInfo desktop, LayoutConfig config, Context context) {
        // workspace paddings are recalculated after the cell height in portrait
    }

    @Override
    protected Optional<BasicCellLayoutInfo> getCellWidthResult(LauncherLayoutInfo desktop, BasicCellLayoutInfo cellLayout, LayoutConfig config, Context context) {
        // Returns empty instead of throwing, so the caller decides what to do when there is no
        // width result.
        if (cellLayout == null || config == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getCellWidthResult targetCellLayout :%s, config :%s",
                    cellLayout, config));
            return Optional.empty();
        }
        // A null desktop is allowed here; the padding lookup then gets a null device info.
        DeviceInfo deviceInfo = desktop != null ? desktop.getDeviceInfo() : null;
        DeviceResource deviceResource = DeviceResourceManager.getDeviceResource(context);
        RectF padding = deviceResource.getCellLayoutPaddingRectF(config.getCellNumX(), deviceInfo);
        // An exact zero left padding for this column count sends the width calculation to the
        // parent react policy.
        if (Float.compare(padding.left, 0) == 0){
            Logger.info(TAG, "ReactLayout is enabled horizontally.");
            return super.getCellWidthResult(desktop, cellLayout, config, context);
        }
        // Applies only to the dock with the productivity dock off. For example, a 5-column dock
        // over a 4-column workspace skips the padding that was sized for the workspace columns.
        if (!Settings.isProductivityDockEnable() && cellLayout instanceof HotseatLayoutInfo
                && cellLayout.getCellNumX() > config.getCellNumX()) {
            Logger.info(TAG, "dockCellNumX is larger than workspaceCellNumX, reactLayout is enabled horizontally.");
            return super.getCellWidthResult(desktop, cellLayout, config, context);
        }
        Logger.info(TAG, "AdaptFormLayout is enabled horizontally." + cellLayout);
        // Uses the model width when it is positive, otherwise the screen width, truncated to int;
        // 1200.7 becomes 1200.
        int originalSize = Float.compare(cellLayout.getWidth(), 0) > 0
                ? (int) cellLayout.getWidth() : config.getDisplayInfo().getScreenWidth();
        return CellLayoutCalculator.calcCellWidthFixed(cellLayout.getCellNumX(), originalSize, padding);
    }

    @Override
    void calcCellHeightPort(LauncherLayoutInfo desktop, LayoutConfig config, Context context) {
        Logger.info(TAG, "AdaptFormLayout is enabled vertically.");
        // The target height is cell width times aspect ratio; for example, a 200 px width at ratio
        // 1.2 gives 240 px, which is passed to the calculator together with the vertical
        // compression ratio.
        float cellWidth = getCellWidth(desktop, config, context);
        DeviceResource deviceResource = DeviceResourceManager.getDeviceResource(context);
        CellLayoutCalculator.calcReactCellHeightFixed(desktop, config, context,
                cellWidth * deviceResource.getAspectRatio(), deviceResource.getVerticalCompressionRatio());
        // Must follow the height calculation, because the paddings depend on the content height
        // that it produces.
        reCalcWorkspace(desktop, config, context);
    }

    private float getCellWidth(LauncherLayoutInfo desktop, LayoutConfig config, Context context) {
        // On an outward-folding device unfolded in portrait, the width comes from the main screen
        // width, so cell heights match the main screen. If that calculation yields nothing, the
        // current workspace cell width is used.
        if (FoldDeviceManager.isFoldable() && FoldDeviceManager.isFullDisplayModeSafe()
                && !FoldableState.isInwardDevice() && !config.isScreenLand()) {
            Logger.info(TAG, "OutWardDevices, which cellHeight is depends on cellWidth of main screen.");
            int mainScreenWidth = FoldableState.getScreenFoldMainWidth();
            Optional<BasicCellLayoutInfo> optionalLayoutInfo = CellLayoutCalculator.calcCellWidth(desktop,
                    config.getCellNumX(), mainScreenWidth, config, context);
            if (!optionalLayoutInfo.isPresent()) {
                return desktop.getWorkspace().getCellWidth();
            }
            BasicCellLayoutInfo basicCellLayoutInfo = optionalLayoutInfo.get();
            return basicCellLayoutInfo.getCellWidth();
        }
        return desktop.getWorkspace().getCellWidth();
    }

    // Recalculate top and bottom padding of workspace cell layout.
    private void reCalcWorkspace(LauncherLayoutInfo desktop, LayoutConfig config, Context context) {
        // Leftover height is the screen height minus the bottom area minus the content height,
        // where the content height is reduced by the icon text height if the device uses a top
        // margin offset. Half of it goes above the grid. For example, 2400 − 300 − 1800 = 300, so
        // 150 px; minus a 40 px top icon padding gives 110 px, and the result is clamped at zero.
        float bottomHeight = CellLayoutCalculator.getSpecifiedBottomHeight(desktop, config, context);
        float surplusHeight = config.getDisplayInfo().getScreenHeight() - bottomHeight
                - (CellLayoutCalculator.getContentHeight(desktop, config, context)
                - (DeviceResourceManager.getDeviceResource(context).shouldHaveMarginTopOffset()
                ? desktop.getIcon().getTextHeight() : 0));
        float newVerticalSpace = surplusHeight / 2;
        float paddingTop = CellLayoutCalculator.getTopIconPaddingTop(desktop, config, context);
        float quickNaviHeight = DeviceResourceManager.getDeviceResource(context).getQuickNavgationBarHeight();
        desktop.getWorkspace().setVPaddingTop(Math.max(newVerticalSpace - paddingTop, 0));
        desktop.getWorkspace().setVPaddingBottom(quickNaviHeight);
    }
}
