/*
 * Static checks for single-hand mode. Two system properties are read once at class load: the
 * single-mode feature flag, defaulting to true, and the run mode, defaulting to "normal".
 * isLazyModeEnable tests its conditions in a fixed order and returns false at the first one that
 * fails, logging which. isLazyMode forwards to SingleHandManager.
 */
package com.huawei.android.launcher.quickstep.singlehand;

import android.content.Context;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

public class SingleHandVerified {

    public static final boolean IS_SUPPORT_SINGLEMODE = SystemPropertiesEx
            .getBoolean("ro.feature.wms.singlemode", true);
    private static final String IS_FACTORY_MODE = SystemPropertiesEx.get("ro.runmode", "normal");

    /**
     * 判断是否可以进入单手模式
     *
     * @return true 可以进入，false 不能进入
     */
    public static boolean isLazyModeEnable(Context context) {
        if (!SingleHandVerified.IS_SUPPORT_SINGLEMODE) {
            Logger.info("SingleHandVerifed ", "not support");
            return false;
        }
        if (!SingleHandManager.getInstance().isSingleHandAvailable()) {
            Logger.info("SingleHandVerifed ", "not available");
            return false;
        }
        // Only the exact run mode "factory" blocks entry.
        if ("factory".equals(IS_FACTORY_MODE)) {
            Logger.info("SingleHandVerifed ", "factory mode");
            return false;
        }
        if (isPcMultiCastMode()) {
            Logger.info("SingleHandVerifed ", "is pc cast mode");
            return false;
        }
        if (Utilities.isPad()) {
            Logger.info("SingleHandVerifed ", "isPad");
            return false;
        }
        if (Utilities.isVerticalDock(context)) {
            Logger.info("SingleHandVerifed ", "isVerticalDock");
            return false;
        }
        if (MultiWindow.isInWaitingMultiWindowState()) {
            Logger.info("SingleHandVerifed ", "is in waiting multi window state, canot touch to lazy mode ");
            return false;
        }
        // Foldables pass only in main display mode; any other device that gets this far passes.
        if (FoldDeviceManager.isFoldable()) {
            return FoldDeviceManager.isMainDisplayMode();
        }
        return true;
    }

    /**
     * 判断当前是否单手模式
     *
     * @return true 是，false 否
     */
    static boolean isLazyMode() {
        return SingleHandManager.getInstance().isSingleHandMode();
    }

    private static boolean isPcMultiCastMode() {
        return SystemPropertiesEx.getBoolean("hw.multidisplay.mode.pc", false);
    }
}
