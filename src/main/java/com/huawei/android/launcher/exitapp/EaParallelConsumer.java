/*
 * Sends the return-home swipe offset to the workspace through ExtremeAnimationEx and marks the
 * parallel manager as animating, so later offsets keep passing the manager's gate.
 */
package com.huawei.android.launcher.exitapp;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.hwanimation.ExtremeAnimationEx;

public class EaParallelConsumer implements ParallelConsumer {
    @Override
    public void updateOffset(int offsetX) {
        Launcher launcher = Launcher.getLauncher();
        Workspace target = launcher != null ? launcher.getWorkspace() : null;
        if (target != null) {
            ExtremeAnimationEx.notifySwipe(target, offsetX);
            // Set only when a workspace exists, so a missing launcher never turns on the manager's
            // animating flag.
            ReturnHomeParallelManager.getInstance().setIsAnimating(true);
        } else {
            Logger.err("ReturnHomeParallel-EA", "updateOffsetX, target is null");
        }
    }
}
