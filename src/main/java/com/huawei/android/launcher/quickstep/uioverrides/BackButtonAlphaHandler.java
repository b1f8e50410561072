package com.huawei.android.launcher.quickstep.uioverrides;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.uioverrides.UiFactory;

/**
 * Shows or hides the system back button with the launcher's state (a state may hide it).
 */
public class BackButtonAlphaHandler implements LauncherStateManager.StateHandler {
    private final Launcher mLauncher;

    public BackButtonAlphaHandler(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void setState(LauncherState state) {
        UiFactory.onLauncherStateOrFocusChanged(mLauncher, false);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, AnimatorSetBuilder builder,
            LauncherStateManager.AnimationConfig config) {
        UiFactory.onLauncherStateOrFocusChanged(mLauncher, config.getDuration() > 0);
    }

    /** The back button is not part of the recents view. */
    @Override
    public void setRecentsViewInvisible(LauncherState state) {
    }
}
