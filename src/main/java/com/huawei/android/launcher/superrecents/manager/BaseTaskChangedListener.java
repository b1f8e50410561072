/*
 * Default task-sync listener that keeps a thread-safe set of device ids whose sync was started and
 * logs each callback with anonymized ids. On task or snapshot notifications, it fetches the data
 * from SuperRecentsManager and hands it to protected hooks that subclasses can override. The base
 * hooks only log, so the fetched data is not otherwise used here.
 */
package com.huawei.android.launcher.superrecents.manager;

import android.app.ActivityManager.RecentTaskInfo;
import android.text.TextUtils;

import com.huawei.android.launcher.superrecents.ui.ThumbnailDataWrapper;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 同步任务的基础操作监听类
 */
public class BaseTaskChangedListener implements ITaskChangedListener {
    private static final String TAG = "BaseTaskChangedListener";

    /**
     * Copy-on-write, so the callbacks can add and remove ids from any thread while readers iterate
     * over a snapshot.
     */
    private final Set<String> mRegisteredDeviceIds = new CopyOnWriteArraySet<>();

    @Override
    public void onTaskStartSyncSuccess(String deviceId) {
        Logger.info(TAG, "onTaskStartSyncSuccess: " + AnonymizeUtils.anonymize(deviceId));
        // Empty or null ids are logged but never stored.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        mRegisteredDeviceIds.add(deviceId);
    }

    @Override
    public void onTaskStartSyncFailure(String deviceId, int resultCode) {
        Logger.info(TAG,
                "onTaskStartSyncFailure: " + AnonymizeUtils.anonymize(deviceId) + ", resultCode:" + resultCode);
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // A failed start is recorded the same way as a success, so the id stays registered until a
        // stop callback removes it.
        mRegisteredDeviceIds.add(deviceId);
    }

    @Override
    public void onTaskStopSyncSuccess(String deviceId) {
        Logger.info(TAG, "onTaskStopSyncSuccess: " + AnonymizeUtils.anonymize(deviceId));
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Both stop success and stop failure remove the id.
        mRegisteredDeviceIds.remove(deviceId);
    }

    @Override
    public void onTaskStopSyncFailure(String deviceId, int resultCode) {
        Logger.info(TAG,
                "onTaskStopSyncFailure: " + AnonymizeUtils.anonymize(deviceId) + ", resultCode:" + resultCode);
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        mRegisteredDeviceIds.remove(deviceId);
    }

    @Override
    public void notifyTasksChanged(String deviceId) {
        Logger.info(TAG, "notifyTasksChanged: " + AnonymizeUtils.anonymize(deviceId));
        // Fetched on the calling thread. The list may be null or empty, and the hook checks for
        // that before looping.
        List<RecentTaskInfo> tasks =
                SuperRecentsManager.getInstance().getRemoteDeviceTasks(deviceId);
        doBusinessForTaskChanged(deviceId, tasks);
    }

    protected void doBusinessForTaskChanged(String deviceId, List<RecentTaskInfo> taskInfos) {
        // Each task's description and base intent are logged in full, unlike the anonymized device
        // id.
        if (!CollectionUtil.isListEmpty(taskInfos)) {
            for (RecentTaskInfo task : taskInfos) {
                Logger.info(TAG, "task info:" + task.description + ", activity:" + task.baseIntent);
            }
        }
    }

    @Override
    public void notifySnapshot(String deviceId, int taskId) {
        Logger.info(
                TAG,
                "notifySnapshot: "
                        + AnonymizeUtils.anonymize(deviceId)
                        + ", remoteDeviceTaskId:"
                        + taskId);

        Optional<ThumbnailDataWrapper> snapshot =
                SuperRecentsManager.getInstance().getRemoteDeviceSnapshot(deviceId, taskId);
        // An absent snapshot reaches the hook as null, so overrides must accept a null thumbnail.
        doBusinessForSnapshotChanged(deviceId, taskId, snapshot.orElse(null));
    }

    protected void doBusinessForSnapshotChanged(
            String deviceId, int taskId, ThumbnailDataWrapper thumbnailData) {
        Logger.verbose("doBusinessForSnapshotChanged");
    }

    @Override
    public void notifyOsdSwitchChange(String deviceId, boolean switchState) {
        Logger.info(
                TAG,
                "notifyOsdSwitchChange: "
                        + AnonymizeUtils.anonymize(deviceId)
                        + ", isSwitchOn:"
                        + switchState);
    }

    @Override
    public void notifyBusinessConflict(String deviceId, String businessType, long connectId) {
        Logger.info(
                TAG,
                "notifyBusinessConflict: "
                        + AnonymizeUtils.anonymize(deviceId)
                        + ", serviceType:"
                        + businessType
                        + ", tag:"
                        + connectId);
    }

    @Override
    public void notifyNetDisConnect(String deviceId, int resultCode) {
        Logger.info(
                TAG,
                "notifyDeviceInfoChange: "
                        + AnonymizeUtils.anonymize(deviceId)
                        + ", state:"
                        + resultCode);
        // The network result code is passed to the hook as its second argument.
        doBusinessForDeviceInfoChanged(deviceId, resultCode);
    }

    @Override
    public Set<String> getRegisteredDeviceIds() {
        Logger.info(
                TAG, "getRegisteredDeviceIds: registered devices size:" + mRegisteredDeviceIds.size());
        // Returns the live set rather than a copy, so callers see later registrations and
        // removals.
        return mRegisteredDeviceIds;
    }

    /**
     * The base version only logs; override it to act on network disconnects.
     */
    protected void doBusinessForDeviceInfoChanged(String deviceId, int deviceInfo) {
        Logger.verbose("doBusinessForDeviceInfoChanged");
    }
}
