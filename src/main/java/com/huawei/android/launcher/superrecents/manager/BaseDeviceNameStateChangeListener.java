/*
 * Reacts to a remote device going offline by passing the current time to the reporter and stopping
 * that device's task sync, and ignores name changes.
 */
package com.huawei.android.launcher.superrecents.manager;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.IDeviceNameStateChangeListener;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;

/**
 * 设备名称及下线状态变化的基础监听类
 */
public class BaseDeviceNameStateChangeListener implements IDeviceNameStateChangeListener {
    private static final String TAG = "BaseDeviceNameStateChangeListener";

    /**
     * Empty body, which subclasses can override to handle renamed devices.
     */
    @Override
    public void onDeviceNameChanged(Map<String, String> map) {}

    @Override
    public void onDeviceOffline(EnhancedDeviceBasicInfo deviceInfo) {
        // A null device is logged and skipped, so neither the reporter call nor the sync stop
        // runs.
        if (deviceInfo == null) {
            Logger.info(TAG, "onDeviceOffline: input parameter invalid");
            return;
        }
        // 记录远端设备下线时间
        MultiDevicesTaskCenterReporter.setDeviceOnlineStartTime(
                deviceInfo, System.currentTimeMillis());
        Logger.info(
                TAG,
                "onDeviceOffline: stopSyncTask for remote device:"
                        + AnonymizeUtils.anonymize(deviceInfo.getDeviceId()));
        // The full device id goes to stopSyncTask, and only the logged copy is anonymized.
        SuperRecentsManager.getInstance().stopSyncTask(deviceInfo.getDeviceId());
    }
}
