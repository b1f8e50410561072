/*
 * Home state for the PC recents flow; its constructor passes fixed values to PcLauncherState.
 */
package com.huawei.android.launcher.productive.rencent.utils.uioverrides;

import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;

/**
 * 返回桌面状态
 *
 */
public class PcNormalState extends PcLauncherState {
    public PcNormalState(int id) {
        super(id, 1, 0, 1048);
    }

    @Override
    public boolean processStateInRecentAnimation(AnimatorSetBuilder setter,
            PcLauncherStateManager.AnimationConfig config) {
        // Returning false makes PcRecentsViewStateController build the alpha, exit and blur
        // animations itself.
        return false;
    }
}
