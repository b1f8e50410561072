package com.huawei.android.launcher.quickstep.util.uioverrides;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;

/**
 * The launcher behind an app while a swipe from the app runs: the recents view is shown with the
 * running task's card blown up to fill the screen, so that the gesture can shrink it into the
 * overview. It is left for another state, never restored.
 */
public class BackgroundAppState extends LauncherState {
    public BackgroundAppState(int id, int containerType) {
        super(id, 1, containerType, FLAG_OVERVIEW_UI | FLAG_HIDE_BACK_BUTTON | FLAG_DISABLE_RESTORE);
    }

    /** The card of the running task is as large as the screen. */
    @Override
    public ScaleAndTranslation getOverviewScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1f / LayoutUtils.getRecentScale(), 0f, 0f);
    }

    @Override
    public float getOverviewFullscreenProgress() {
        return 1f;
    }
}
