/*
 * Contract for loading a task snapshot in the background and handing it to a callback as a
 * ThumbnailDataWrapper, returning a cancellable ThumbnailLoadRequest. The cache-related defaults
 * only log or report zero, so an implementation that keeps no cache, like RemoteSnapshotFetcher,
 * needs only updateSnapshotInBackground.
 */
package com.huawei.android.launcher.superrecents.ui;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.function.Consumer;

/**
 * SnapshotFetcher
 *
 */
public interface SnapshotFetcher {
    /**
     * updateSnapshotInBackground
     *
     * @param deviceInfo
     * @param task
     * @param callback
     *
     * @return ThumbnailLoadRequest
     */
    // CHECKSTYLE:OFF
    ThumbnailLoadRequest updateSnapshotInBackground(EnhancedDeviceBasicInfo deviceInfo,
            Task task, Consumer<ThumbnailDataWrapper> callback);

    default void updateSnapshotInCache(EnhancedDeviceBasicInfo deviceInfo,
            Task task) {
        Logger.verbose("updateSnapshotInCache");
    }
    // CHECKSTYLE:ON

    default void updateTaskSnapShot(EnhancedDeviceBasicInfo device, int key, ThumbnailData value) {
        Logger.verbose("updateTaskSnapShot");
    }

    /**
     * clear
     *
     */
    default void clear() {
        Logger.verbose("clear");
    }

    /**
     * get cache size
     *
     * @param deviceInfo
     *
     * @return size
     */
    default int getCacheSize(EnhancedDeviceBasicInfo deviceInfo) {
        // Zero unless overridden, which reads as an empty cache for any device.
        return 0;
    }
}
