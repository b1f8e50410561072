package com.huawei.android.launcher;

import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;

/**
 * Controller which reacts to the drag alarm: snaps the workspace to the target
 * cellLayout, or cancels the drag when there is none.
 */
public class SpringLoadedDragController implements OnAlarmListener {

    private final Alarm mAlarm;  // the alarm that triggers onAlarm

    private final Launcher mLauncher;  // reference to Launcher

    private CellLayout mScreen;  // the cellLayout to snap to when the alarm fires

    public SpringLoadedDragController(Launcher launcher) {
        mLauncher = launcher;
        mAlarm = new Alarm();
        mAlarm.setOnAlarmListener(this);
    }

    public void cancel() {
        mAlarm.cancelAlarm();
    }

    @Override
    public void onAlarm(Alarm alarm) {
        // A null target means there is nowhere to snap, so the drag is ended instead.
        if (mScreen != null) {
            // Snap to the screen that we are hovering over now
            doSnapToTargetScreen();
        } else {
            // No target screen: cancel the running drag.
            if (mLauncher != null && mLauncher.getDragController() != null) {
                mLauncher.getDragController().cancelDrag();
            }
        }
    }

    /**
     * Snaps only when mScreen is a child of the workspace and not already the current page;
     * indexOfChild gives -1 for a view that is not a child.
     */
    private void doSnapToTargetScreen() {
        final Workspace workspace = mLauncher.getWorkspace();
        int page = workspace.indexOfChild(mScreen);
        if (page >= 0 && page != workspace.getCurrentPage()) {
            if (workspace.getOpenFolder() != null) {
                // With a folder open, the snap waits 350 ms, and the workspace is fetched again
                // when the delayed task runs.
                workspace.postDelayed(() -> mLauncher.getWorkspace().snapToPage(page), 350);
            } else {
                workspace.snapToPage(page);
            }
        }
    }
}
