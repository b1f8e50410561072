package com.huawei.android.launcher.productive.rencent.utils;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.utils.uioverrides.PcRecentsViewStateController;
import com.huawei.android.launcher.quickstep.util.TouchController;

/**
 * The touch controllers and state handlers of the PC desktop. The desktop is driven by the
 * mouse: its drag layer hands touches only to the drag controller, and the recents view is the
 * only view that follows the states.
 */
public final class PcUiFactory {
    private PcUiFactory() {
    }

    public static TouchController[] createTouchControllers(PcHomeLauncher launcher) {
        if (launcher == null || launcher.getDragController() == null) {
            return new TouchController[0];
        }
        return new TouchController[]{launcher.getDragController()};
    }

    public static PcLauncherStateManager.StateHandler[] getStateHandler(PcHomeLauncher launcher) {
        return new PcLauncherStateManager.StateHandler[]{new PcRecentsViewStateController(launcher)};
    }
}
