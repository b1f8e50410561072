/*
 * Routes task icon and title loading to a local or a remote icon fetcher. A request for the local
 * device, or one with no device given, goes to the local fetcher; a request for another device
 * goes to the remote one. Both fetchers are built with the same main-thread executor, and clear
 * resets both.
 */
package com.huawei.android.launcher.quickstep;

import android.content.Context;
import android.os.Handler;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.MainThreadExecutor;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.devices.tasks.LocalIconFetcher;
import com.huawei.android.launcher.superrecents.ui.IconFetcher;
import com.huawei.android.launcher.superrecents.ui.IconLoadRequest;
import com.huawei.android.launcher.superrecents.ui.RemoteIconFetcher;

import java.util.function.Consumer;

public class TaskIconCache {
    private final IconFetcher mLocalIconFetcher;
    private final IconFetcher mRemoteIconFetcher;

    /**
     * The local fetcher posts to localIconLoadRequestHandler and the remote one to
     * taskIconHandler.
     */
    public TaskIconCache(Context context, Handler localIconLoadRequestHandler,
            Handler taskIconHandler) {
        MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
        mLocalIconFetcher =
                new LocalIconFetcher(context, localIconLoadRequestHandler, mainThreadExecutor);
        mRemoteIconFetcher = new RemoteIconFetcher(taskIconHandler, mainThreadExecutor);
    }

    /**
     * Shorthand for a local-device request, using the local device info from RecentsModel.
     */
    public IconLoadRequest updateIconInBackground(Task task, Consumer<Task> callback) {
        return mLocalIconFetcher.updateIconInBackground(
                RecentsModel.getLocalDeviceInfo(), task, callback);
    }

    /**
     * deviceInfo must not be null; local devices take the same path as the two-argument overload.
     */
    public IconLoadRequest updateIconInBackground(EnhancedDeviceBasicInfo deviceInfo, Task task,
            Consumer<Task> callback) {
        if (deviceInfo.isLocalDevice()) {
            return updateIconInBackground(task, callback);
        } else {
            return mRemoteIconFetcher.updateIconInBackground(deviceInfo, task, callback);
        }
    }

    public void clear() {
        mLocalIconFetcher.clear();
        mRemoteIconFetcher.clear();
    }

    /**
     * Titles are only loaded through the local fetcher, whichever device the task came from.
     */
    public String loadActivityTitleInBackground(Task task) {
        return mLocalIconFetcher.loadActivityTitleInBackground(
                RecentsModel.getLocalDeviceInfo(), task);
    }

    /**
     * Only the local fetcher's cache entry for taskId is dropped.
     */
    public void removeTaskCache(int taskId) {
        mLocalIconFetcher.removeTaskCache(RecentsModel.getLocalDeviceInfo(), taskId);
    }
}
