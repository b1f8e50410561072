package com.huawei.android.launcher.superrecents.ui;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.function.Consumer;

/**
 * IconFetcher
 *
 */
public interface IconFetcher {
    /**
     * load activity title
     *
     * @param deviceInfo
     * @param task
     *
     * @return String
     */
    String loadActivityTitleInBackground(EnhancedDeviceBasicInfo deviceInfo,
            Task task);

    /**
     * update task icon
     *
     * @param deviceInfo
     * @param task
     * @param callback
     *
     * @return IconLoadRequest
     */
    IconLoadRequest updateIconInBackground(EnhancedDeviceBasicInfo deviceInfo,
            Task task, Consumer<Task> callback);

    /**
     * clear cache
     *
     */
    default void clear() {
        // Default only logs; a fetcher that keeps no cache can leave it.
        Logger.verbose("clear");
    }

    /**
     * remove task cache
     *
     * @param deviceInfo
     * @param taskId
     */
    default void removeTaskCache(EnhancedDeviceBasicInfo deviceInfo, int taskId) {
        // Default only logs, so a fetcher with no per-task cache needs no override.
        Logger.verbose("removeTaskCache");
    }
}
