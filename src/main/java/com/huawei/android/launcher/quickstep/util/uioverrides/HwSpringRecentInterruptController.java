package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.TouchController;
import com.huawei.android.launcher.quickstep.views.RecentsView;

/**
 * A touch on the recents overview while its spring animation still runs stops the springs where
 * they are, so the finger takes over the overview at once. The touch itself goes on to the others.
 */
public class HwSpringRecentInterruptController implements TouchController {
    private final Launcher mLauncher;

    public HwSpringRecentInterruptController(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mLauncher.isInState(LauncherState.OVERVIEW)
                && mLauncher.getRecentOverviewPanel() instanceof RecentsView) {
            RecentsView<?> recentsView = (RecentsView<?>) mLauncher.getRecentOverviewPanel();
            recentsView.cancelSpringScale();
            recentsView.cancelSpringY();
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }
}
