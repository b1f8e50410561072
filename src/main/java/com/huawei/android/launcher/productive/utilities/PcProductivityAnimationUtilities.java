/*
 * Reports whether the PC home workspace is still in motion. It combines state held by the launcher
 * and the workspace with a process-wide scroll flag that other code sets through setScrollState.
 */
package com.huawei.android.launcher.productive.utilities;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcWorkspace;

import java.util.concurrent.atomic.AtomicBoolean;

public class PcProductivityAnimationUtilities {
    /**
     * Starts true, so no scroll counts as active until setScrollState(false) is called; the atomic
     * lets the flag be written and read from different threads.
     */
    private static AtomicBoolean sIsScrollEnd = new AtomicBoolean(true);

    public static boolean isInAnimating() {
        PcHomeLauncher app = PcHomeLauncher.getLauncher();
        boolean isInAnimating = false;
        // With no launcher, home dialog or workspace, the method reports not animating.
        if (app == null || app.getPcHomeDialog() == null || app.getPcHomeDialog().getWorkspace() == null) {
            return isInAnimating;
        }

        PcWorkspace workspace = app.getPcHomeDialog().getWorkspace();
        // Any single busy condition is enough to make the result true.
        if (app.getInAnimating() || workspace.getPageMovingState() || !workspace.isWorkspaceAniEnd()
                || !workspace.isScrollFinished() || app.isRearrangeAnimating()  || !isScrollEnd()) {
            isInAnimating = true;
        }
        return isInAnimating;
    }

    public static boolean isScrollEnd() {
        return sIsScrollEnd.get();
    }

    public static void setScrollState(boolean scrollState) {
        sIsScrollEnd.set(scrollState);
    }

}
