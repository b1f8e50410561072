package com.huawei.android.launcher.quickstep.util;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.TransactionCompat;

/**
 * Orders the windows of a remote animation: the windows of the boosted mode (opening or closing,
 * as the animation asks) are drawn above the others.
 */
public interface RemoteAnimationProvider {
    /** Layer of the windows drawn on top. */
    int BOOSTED_LAYER = 2;
    /** Layer of the other windows. */
    int NORMAL_LAYER = 1;

    static int getLayer(RemoteAnimationTargetCompat target, int boostModeTarget) {
        return target.mode == boostModeTarget ? BOOSTED_LAYER : NORMAL_LAYER;
    }

    static void prepareTargetsForFirstFrame(RemoteAnimationTargetCompat[] targets, TransactionCompat t,
            int boostModeTarget) {
        prepareTargetsForFirstFrame(targets, t, boostModeTarget, false);
    }

    /** Shows each window in its layer; on the last recents page the windows keep their order. */
    static void prepareTargetsForFirstFrame(RemoteAnimationTargetCompat[] targets, TransactionCompat t,
            int boostModeTarget, boolean isLastPage) {
        for (RemoteAnimationTargetCompat target : targets) {
            if (!isLastPage) {
                t.setLayer(target.leash, getLayer(target, boostModeTarget));
            }
            t.show(target.leash);
        }
    }
}
