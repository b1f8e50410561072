package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;

/**
 * When the alarm fires, the workspace snaps to the target screen's page, or the drag is cancelled
 * if there is no target.
 */
public class PcSpringLoadedDragController implements OnAlarmListener {
    // Launcher object for handling drag event.
    private PcHomeLauncher mLauncher;

    // Spring loaded time alarm.
    private Alarm mAlarm;

    // Destination cellLayout in PcWorkspace for current drag.
    private CellLayout mScreen;

    public PcSpringLoadedDragController(PcHomeLauncher launcher) {
        mLauncher = launcher;
        mAlarm = new Alarm();
        mAlarm.setOnAlarmListener(this);
    }

    /**
     * Cancel spring loaded time alarm.
     */
    public void cancel() {
        mAlarm.cancelAlarm();
    }

    private void doSnapToTargetScreen() {
        PcWorkspace workspace = mLauncher.getWorkspace();

        int index = workspace.indexOfChild(mScreen);
        // No snap happens if the screen is not a workspace child (index -1) or is already the
        // current page.
        if (index >= 0 && index != workspace.getCurrentPage()) {
            // Delay the snap while a folder is open
            if (workspace.getOpenFolder() != null) {
                // While a folder is open, the snap waits 350 ms. The workspace is fetched again
                // when the delayed task runs.
                workspace.postDelayed(() -> {
                    PcWorkspace pcWorkspace = mLauncher.getWorkspace();
                    pcWorkspace.snapToPage(index);
                }, 350);
            } else {
                workspace.snapToPage(index);
            }
        }
    }

    @Override
    public void onAlarm(Alarm alarm) {
        if (mScreen != null) {
            // Snap to the given destination CellLayout.
            doSnapToTargetScreen();
        } else {
            // Otherwise, cancel the drag.
            cancelDragPriv();
        }
    }

    private void cancelDragPriv() {
        // Does nothing if there is no launcher or no drag controller.
        if (mLauncher != null && mLauncher.getDragController() != null) {
            mLauncher.getDragController().cancelDrag();
        }
    }
}
