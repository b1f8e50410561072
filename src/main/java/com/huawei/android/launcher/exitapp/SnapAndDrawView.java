package com.huawei.android.launcher.exitapp;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;

/**
 * Before an app window flies back to its icon, turns the home screen to the icon's page at once
 * and redraws it, then lets the back-home animation run.
 */
public class SnapAndDrawView implements Runnable {
    private final int mPageIndex;

    public SnapAndDrawView(int pageIndex) {
        mPageIndex = pageIndex;
    }

    @Override
    public void run() {
        Launcher launcher = Launcher.getLauncher();
        Workspace workspace = launcher == null ? null : launcher.getWorkspace();
        if (workspace != null) {
            workspace.snapToPage(mPageIndex, 0);
            workspace.invalidate();
        }
        LauncherAnimUtils.setIsBlockBackHomeAnim(false);
    }
}
