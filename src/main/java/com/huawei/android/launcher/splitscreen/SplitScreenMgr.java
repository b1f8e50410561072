/*
 * Lazily created singleton that stores the last split-screen status and position passed to
 * changeSpliteStaus and answers queries from them. Status 1 or 3 counts as split, and position 1
 * or 2 as left-right; the defaults 2 and -1 answer false.
 */
package com.huawei.android.launcher.splitscreen;

import com.huawei.android.launcher.oscarwindow.HandlingExitSplitScreenStatus;
import com.huawei.android.launcher.oscarwindow.Utils;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;

public class SplitScreenMgr {
    private static SplitScreenMgr instance;

    private int spliteStatus = 2;

    private int splitPosition = -1;

    public static synchronized SplitScreenMgr getInstance() {
        if (instance == null) {
            instance = new SplitScreenMgr();
        }
        return instance;
    }

    /**
     * Entry conditions for judging split screen.
     *
     * @return true: split screen, false: not split screen
     */
    public boolean isInSplitScreenStatus() {
        // In single-hand mode the status alone decides; otherwise one-step multi-window support is
        // also required, as isInSplitScreenState always requires.
        if (SingleHandManager.getInstance().isSingleHandMode()) {
            return (spliteStatus == 1 || spliteStatus == 3);
        } else {
            if (!Utils.isSupportOneStepMultiWindow()) {
                return false;
            }
            return (spliteStatus == 1 || spliteStatus == 3);
        }
    }

    public void changeSpliteStaus(int status, int position) {
        spliteStatus = status;
        splitPosition = position;
        // Both values are stored before the status is forwarded to HandlingExitSplitScreenStatus.
        HandlingExitSplitScreenStatus.getInstance().getDeviceSplitScreenStatus(spliteStatus);
    }

    public boolean isInSplitScreenState() {
        if (!Utils.isSupportOneStepMultiWindow()) {
            return false;
        }
        return (spliteStatus == 1 || spliteStatus == 3);
    }

    /**
     * Whether the current split-screen state is the left-right split-screen.
     *
     * @return Whether the current split-screen state is the left-right split-screen
     */
    public boolean isLeftRightSplitScreen() {
        if (!Utils.isSupportOneStepMultiWindow()) {
            return false;
        }
        return (splitPosition == 1 || splitPosition == 2);
    }
}
