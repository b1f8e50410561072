/*
 * Turns device presence callbacks into sync tasks, reporter records and card changes on a
 * DeviceRecycleView. A valid online device starts a SuperRecentsManager sync task for its id, and
 * gets a card only when its OSD check passes. Offline and OSD-change callbacks log reporter times
 * and reasons, then add or remove the card. Card additions and removals are posted to
 * Executors.MAIN_EXECUTOR, while name changes update the adapter on the calling thread.
 */
package com.huawei.android.launcher.devices;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.superrecents.manager.BaseDeviceNameStateChangeListener;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsDeviceFilter;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Map;

/**
 * 设备状态监听类
 */
public class DeviceNameStateChangeListenerImpl extends BaseDeviceNameStateChangeListener {
    private static final String TAG = "DeviceNameStateChangeListenerImpl";
    /**
     * Set once in the constructor; receives every add, remove and rename.
     */
    private final DeviceRecycleView mDeviceRecycleView;

    public DeviceNameStateChangeListenerImpl(DeviceRecycleView deviceRecycleView) {
        super();
        mDeviceRecycleView = deviceRecycleView;
    }

    @Override
    public void onDeviceOnline(EnhancedDeviceBasicInfo device) {
        if (device == null) {
            Logger.err(TAG, "onDeviceOnline: input parameter invalid");
            return;
        }

        // Devices of a rejected type get neither a sync task nor a card.
        if (!SuperRecentsDeviceFilter.isValidDeviceType(device)) {
            Logger.err(TAG, "onDeviceOnline: invalid device type");
            return;
        }
        Logger.info(TAG, "onDeviceOnline: startSyncTask for remote device:"
                + AnonymizeUtils.anonymize(device.getDeviceId()));
        // The sync starts for every valid online device, even when no card is added below.
        SuperRecentsManager.getInstance().startSyncTask(device.getDeviceId());
        if (SuperRecentsDeviceFilter.isDeviceOsdEnabled(device)) {
            // Such a device can still gain a card later through onDeviceOsdStateChanged with
            // isAdded true.
            Executors.MAIN_EXECUTOR.execute(() -> mDeviceRecycleView.addDevice(device));
        }
    }

    @Override
    public void onDeviceOffline(EnhancedDeviceBasicInfo device) {
        // The base class is notified before the null check, so it also receives null devices.
        super.onDeviceOffline(device);
        if (device == null) {
            return;
        }
        Executors.MAIN_EXECUTOR.execute(() -> {
            mDeviceRecycleView.removeDevice(device);
            // Reports reason code 3 for going offline, while the OSD-removal path below reports 2.
            MultiDevicesTaskCenterReporter.reportOfflineReason(device, 3);
        });
    }

    @Override
    public void onDeviceNameChanged(Map<String, String> deviceNameChanges) {
        super.onDeviceNameChanged(deviceNameChanges);
        RecyclerView deviceRecycleView = mDeviceRecycleView;
        // Updates only when the adapter is a DeviceRecycleViewAdapter; any other adapter leaves
        // the names unchanged.
        if (deviceRecycleView != null && deviceRecycleView.getAdapter() instanceof DeviceRecycleViewAdapter) {
            ((DeviceRecycleViewAdapter) mDeviceRecycleView.getAdapter()).updateDeviceName(deviceNameChanges);
        }
    }

    public void onDeviceOsdStateChanged(EnhancedDeviceBasicInfo device, boolean isAdded) {
        if (device == null) {
            return;
        }
        // Timestamps are taken when the posted task runs on the executor, not when the callback
        // arrives.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (isAdded) {
                // The online start time is recorded before the card is added.
                MultiDevicesTaskCenterReporter.setDeviceOnlineStartTime(device, System.currentTimeMillis());
                mDeviceRecycleView.addDevice(device);
            } else {
                MultiDevicesTaskCenterReporter.setDeviceOfflineStartTime(device, System.currentTimeMillis());
                MultiDevicesTaskCenterReporter.reportOfflineReason(device, 2);
                mDeviceRecycleView.removeDevice(device);
            }
        });
    }
}
