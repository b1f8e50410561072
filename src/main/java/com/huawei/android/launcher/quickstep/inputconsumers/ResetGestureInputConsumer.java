/*
 * Resets gesture state around a touch without consuming it. A down clears all swipe shared state
 * when a swipe listener is still active, and an up or cancel then restores launcher visibility.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.view.MotionEvent;

import com.huawei.android.launcher.quickstep.SwipeSharedState;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;

public class ResetGestureInputConsumer implements InputConsumer {

    private final SwipeSharedState mSwipeSharedState;

    public ResetGestureInputConsumer(SwipeSharedState sharedState) {
        mSwipeSharedState = sharedState;
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        // getAction is compared unmasked, so only primary-pointer downs and ups match and
        // secondary-pointer events are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mSwipeSharedState.getActiveListener() != null) {
                mSwipeSharedState.clearAllState(false);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            //ACTION_UP或者ACTION_CANCEL事件的时候，恢复Launcher的可见性
            if (mSwipeSharedState.getActiveListener() != null) {
                LauncherVisibleUtils.restoreVisibleForLauncher();
            }
        }
    }

    @Override
    public int getType() {
        return 256;
    }
}
