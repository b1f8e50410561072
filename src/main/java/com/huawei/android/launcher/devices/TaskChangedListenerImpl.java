/*
 * Receives task-sync, selection and device-state callbacks for remote devices and routes them to
 * the recents view, the device-name listener and the device-selected listener. Sync start results
 * go to an optional DeviceSyncRecord and then, for the selected device, trigger a new selection
 * request with a fresh tag. Task list and snapshot updates are filtered to the device the recents
 * view is showing and posted to the view. Device info changes restart sync and reselect the
 * selected device, except when the change is a P2P preemption.
 */
package com.huawei.android.launcher.devices;

import android.app.Activity;
import android.app.ActivityManager;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.superrecents.manager.BaseTaskChangedListener;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.superrecents.ui.ThumbnailDataWrapper;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Optional;

/**
 * Implementations of listener for task changed.
 *
 */
public class TaskChangedListenerImpl extends BaseTaskChangedListener {
    private static final String TAG = "TaskChangedListenerImpl";

    private final RecentsView<? extends Activity> mRecentsView;

    private final DeviceNameStateChangeListenerImpl mDeviceStateChangeListener;

    private final DeviceSelectedListener mDeviceSelectedListener;

    /**
     * This record is optional: until setSyncRecord supplies one, sync start results are not
     * recorded.
     */
    private DeviceSyncRecord mDeviceSyncRecord;

    public TaskChangedListenerImpl(RecentsView<? extends Activity> recentsView,
        DeviceNameStateChangeListenerImpl deviceStateChangeListener,
        DeviceSelectedListener deviceSelectedListener) {
        this.mRecentsView = recentsView;
        this.mDeviceStateChangeListener = deviceStateChangeListener;
        this.mDeviceSelectedListener = deviceSelectedListener;
    }

    @Override
    public void onTaskStartSyncSuccess(String deviceId) {
        super.onTaskStartSyncSuccess(deviceId);
        // Success and failure take the same path: record the result, then reselect the device if
        // it is the selected one.
        setStartSyncResult(deviceId, true);
        selectDeviceIfNeed(deviceId);
    }

    @Override
    public void onTaskStartSyncFailure(String deviceId, int resultCode) {
        super.onTaskStartSyncFailure(deviceId, resultCode);
        setStartSyncResult(deviceId, false);
        selectDeviceIfNeed(deviceId);
    }

    private void setStartSyncResult(String deviceId, boolean isSuccess) {
        if (deviceId == null || mDeviceSyncRecord == null) {
            return;
        }
        mDeviceSyncRecord.setStartSyncResult(deviceId, isSuccess);
    }

    private void selectDeviceIfNeed(String deviceId) {
        if (deviceId != null && mDeviceSelectedListener != null &&
            mDeviceSelectedListener.isSelectedDevice(deviceId)) {
            // Each request carries a freshly generated tag from the listener's SelectDeviceTag.
            // Conflict notifications later arrive with a device tag as well.
            SuperRecentsManager.getInstance().selectDeviceOnDeviceClicked(deviceId, false,
                mDeviceSelectedListener.getSelectDeviceTag().generateTag());
        }
    }

    @Override
    public void onSelectDeviceSuccess(String deviceId) {
        mDeviceSelectedListener.onSelectDeviceSuccess(deviceId);
    }

    @Override
    public void onSelectDeviceFailure(String deviceId, int resultCode) {
        mDeviceSelectedListener.onSelectDeviceFailed(deviceId, resultCode);
    }

    @Override
    public void notifyBusinessConflict(String deviceId, String serviceType, long deviceTag) {
        super.notifyBusinessConflict(deviceId, serviceType, deviceTag);
        mDeviceSelectedListener.onSelectDeviceConflict(deviceId, serviceType, deviceTag);
    }

    @Override
    public void notifyOsdSwitchChange(String deviceId, boolean isOsdOn) {
        super.notifyOsdSwitchChange(deviceId, isOsdOn);
        // The OSD change is forwarded only when the manager knows the device; otherwise it is just
        // logged.
        Optional<EnhancedDeviceBasicInfo> remoteDevice = SuperRecentsManager.getInstance().getRemoteDevice(deviceId);
        Logger.info(TAG, "notifyOsdSwitchChange: " + remoteDevice);
        remoteDevice.ifPresent(
            deviceInfo -> mDeviceStateChangeListener.onDeviceOsdStateChanged(deviceInfo, isOsdOn));
    }

    @Override
    public void onCheckOsdResult(EnhancedDeviceBasicInfo deviceInfo, boolean isOsdEnable) {
        Logger.info(TAG, "onCheckFeatureResult: deviceInfo = " + deviceInfo
            + "; isDeviceValid = " + isOsdEnable);
        mDeviceStateChangeListener.onDeviceOsdStateChanged(deviceInfo, isOsdEnable);
    }

    @Override
    protected void doBusinessForTaskChanged(String deviceId, List<ActivityManager.RecentTaskInfo> taskList) {
        super.doBusinessForTaskChanged(deviceId, taskList);
        // Updates for any device other than the one the view currently shows are ignored, and so
        // is a null id.
        String currentDeviceId = mRecentsView.getDeviceInfo().getDeviceId();
        Logger.info(TAG, "doBusinessForTaskChanged: remoteDeviceId = "
                + AnonymizeUtils.anonymize(deviceId) + "; currentDeviceId = "
                + AnonymizeUtils.anonymize(currentDeviceId));
        if (deviceId == null || !deviceId.equals(currentDeviceId)) {
            return;
        }
        // Tasks are converted on the calling thread; only the view update is posted to the view's
        // message queue.
        List recentsTasks = TaskUtils.convertTasks(taskList, TAG);
        mRecentsView.post(
            () -> mRecentsView.onRemoteTaskChanged(mRecentsView.getDeviceInfo(), recentsTasks));
    }

    @Override
    protected void doBusinessForSnapshotChanged(String deviceId, int taskId, ThumbnailDataWrapper snapshot) {
        super.doBusinessForSnapshotChanged(deviceId, taskId, snapshot);
        String currentDeviceId = mRecentsView.getDeviceInfo().getDeviceId();
        Logger.info(TAG, "doBusinessForSnapshotChanged: remoteDeviceId = "
                + AnonymizeUtils.anonymize(deviceId) + "; currentDeviceId = "
                + AnonymizeUtils.anonymize(currentDeviceId));
        if (deviceId == null || !deviceId.equals(currentDeviceId)) {
            Logger.warn(TAG, "doBusinessForSnapshotChanged: device id not equals");
            return;
        }
        // A null snapshot is dropped after the device check, so nothing is posted for it.
        if (snapshot == null) {
            Logger.warn(TAG, "doBusinessForSnapshotChanged: empty snapshot");
            return;
        }
        // Icon and thumbnail for the task id are refreshed together in one posted runnable, both
        // from the same snapshot.
        mRecentsView.post(() -> {
            mRecentsView.updateIcon(taskId, snapshot);
            mRecentsView.updateThumbnail(taskId, snapshot);
        });
    }

    /**
     *  When the device information changes, stop and restart synchronization, and reselect the device if it is
     *  the selected one.
     *
     * @param deviceId remote device id
     * @param changeType device change reason, 3 means p2p preempted
     */
    @Override
    protected void doBusinessForDeviceInfoChanged(String deviceId, int changeType) {
        super.doBusinessForDeviceInfoChanged(deviceId, changeType);
        // Change type 3 (P2P preempted) returns after the base handling, with no restart and no
        // reselection.
        if (changeType == 3) {
            Logger.info(TAG, "doBusinessForDeviceInfoChanged: p2p preempted, no need to retry");
            return;
        }
        // Sync is restarted in stop-then-start order. Reselection then goes through the
        // net-changed path, not the click path used after sync results, and only for the selected
        // device.
        SuperRecentsManager.getInstance().stopSyncTask(deviceId);
        SuperRecentsManager.getInstance().startSyncTask(deviceId);
        if (mDeviceSelectedListener.isSelectedDevice(deviceId)) {
            SuperRecentsManager.getInstance().selectDeviceOnNetChanged(deviceId);
        }
    }

    /**
     * Supplies the record that setStartSyncResult writes to; passing null turns recording off
     * again.
     */
    public void setSyncRecord(DeviceSyncRecord record) {
        this.mDeviceSyncRecord = record;
    }
}
