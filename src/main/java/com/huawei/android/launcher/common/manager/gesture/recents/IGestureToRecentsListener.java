/*
 * Callback contract for gesture-to-recents events. Only doUpdateScreenshot has a default, which
 * just logs, so implementers must supply the four gesture callbacks.
 */
package com.huawei.android.launcher.common.manager.gesture.recents;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.utils.Logger;

public interface IGestureToRecentsListener {
    default void doUpdateScreenshot(int windowId, ThumbnailData thumbnailData) {
        Logger.verbose("doUpdateScreenshot");
    }

    void doGestureStarted(int displayRotation);

    void doGestureEnded();

    void doGestureCanceled();

    void setRunningTaskHidden(boolean hidden);
}
