/*
 * A template for building a LauncherLayoutInfo. calcLayoutModel creates the model, attaches device
 * info, and then runs the quick navigation, workspace and cell steps in that order; subclasses
 * supply each step. The cell step chooses by the config orientation: portrait computes width
 * before height, landscape computes height before width, and both then compute widget cells. A
 * null context returns null with nothing built.
 */
package com.huawei.android.launcher.layout.policy;

import android.content.Context;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.calculator.CellLayoutCalculator;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * layout policy abstract class, used to call calculator to init all needed model.
 *
 */
public abstract class BaseLayoutPolicy implements LayoutPolicy {
    private static final String TAG = "LL.BaseLayoutPolicy";

    @Override
    public LauncherLayoutInfo calcLayoutModel(LayoutConfig config, Context context, DeviceInfo deviceInfo) {
        if (context == null) {
            Logger.warn(TAG, "Context is null.");
            return null;
        }
        LauncherLayoutInfo desktop = new LauncherLayoutInfo(config, context);
        desktop.setDeviceInfo(deviceInfo);
        this.calcQuickNavi(desktop, config, context);
        this.calcWorkspace(desktop, config, context);
        this.calcCell(desktop, config, context);
        return desktop;
    }

    private void calcCell(LauncherLayoutInfo desktop, LayoutConfig config, Context context) {
        // Only logs the mismatch; the branch below still follows the config orientation, not the
        // device orientation.
        if (config.isLand() && !Utilities.isLandscape(context)) {
            int orientation = context.getResources().getConfiguration().orientation;
            Logger.info(TAG, String.format(Locale.ROOT, "calculate cell as landscape when current orientation is:%d",
                    orientation));
        }

        if (!config.isLand()) {
            calcCellPort(desktop, config, context);
        } else {
            calcCellLand(desktop, config, context);
        }
    }

    /**
     * The order matters, because height policies such as AdaptFormReactLayoutPolicy read the
     * workspace cell width set by the width step, and widget cells are computed from both. The
     * method is protected, so subclasses can replace the whole portrait sequence.
     */
    protected void calcCellPort(LauncherLayoutInfo desktop, LayoutConfig config, Context context) {
        calcCellWidthPort(desktop, config, context);
        calcCellHeightPort(desktop, config, context);
        CellLayoutCalculator.calcWidgetCell(desktop, config, context);
    }

    /**
     * Landscape reverses the order, height first, and the widget calculation there takes no
     * context.
     */
    private void calcCellLand(LauncherLayoutInfo desktop, LayoutConfig config, Context context) {
        calcCellHeightLand(desktop, config, context);
        calcCellWidthLand(desktop, config, context);
        CellLayoutCalculator.calcWidgetCellLand(desktop, config);
    }

    /**
     * Calculate the quick navigation.
     */
    abstract void calcQuickNavi(LauncherLayoutInfo desktop, LayoutConfig config, Context context);

    /**
     * Calculate workspace layout.
     *
     * @param desktop desktop.
     * @param config config.
     * @param context the context.
     */
    abstract void calcWorkspace(LauncherLayoutInfo desktop, LayoutConfig config, Context context);

    /**
     * Calculate the cell width of the horizontal screen.
     */
    abstract void calcCellWidthLand(LauncherLayoutInfo desktop, LayoutConfig config, Context context);

    /**
     * Calculate the height of the horizontal screen.
     */
    abstract void calcCellHeightLand(LauncherLayoutInfo desktop, LayoutConfig config, Context context);

    /**
     * Calculate the cell width of the vertical screen.
     */
    abstract void calcCellWidthPort(LauncherLayoutInfo desktop, LayoutConfig config, Context context);

    /**
     * Calculate the height of the vertical screen.
     */
    abstract void calcCellHeightPort(LauncherLayoutInfo desktop, LayoutConfig config, Context context);
}
