/*
 * Turns device-manager callbacks into launcher actions: name changes refresh the super-launcher
 * notification, an online event broadcasts the device status, and an offline event first informs
 * the shared DeviceStateNotification, then broadcasts the offline status, then asks the build
 * manager to disconnect that sink. The local device for each broadcast comes from the source
 * device controller held by FeatureEnablerManager.
 */
package com.huawei.android.launcher.superlauncher.featurecontroller;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.IDeviceNameStateChangeListener;
import com.huawei.android.launcher.common.manager.distribute.dm.utils.DeviceStatusUtils;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.dm.DeviceStateNotification;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.notify.SuperLauncherNotificationManager;

import java.util.Map;

/**
 *  device name and device state change callback
 */
public class DeviceStateChangeListenerImpl implements IDeviceNameStateChangeListener {
    /**
     * Shared with FeatureEnablerManager and the feature controller; it may be null, which only
     * skips the offline notification.
     */
    private DeviceStateNotification mDeviceStateNotification;

    public DeviceStateChangeListenerImpl(DeviceStateNotification stateNotification) {
        mDeviceStateNotification = stateNotification;
    }

    /**
     * device name change callback
     *
     * @param map the changed device names
     */
    @Override
    public void onDeviceNameChanged(Map<String, String> map) {
        SuperLauncherNotificationManager.getInstance().updateNotification(SuperLauncherConfig.getAppContext(), map);
    }

    /**
     * device online callback
     *
     * @param deviceBasicInfo the device that came online
     */
    @Override
    public void onDeviceOnline(EnhancedDeviceBasicInfo deviceBasicInfo) {
        // The cached local device may be absent, in which case null is passed as the source
        // device; the final flag marks the peer as online.
        DeviceStatusUtils.sendBroadCastDeviceStatus(SuperLauncherConfig.getAppContext(),
            FeatureEnablerManager.getInstance().getSourceDeviceController().getCachedLocalDevice().orElse(null),
            deviceBasicInfo, true);
    }

    /**
     * device offline callback
     *
     * @param deviceBasicInfo the device that went offline
     */
    @Override
    public void onDeviceOffline(EnhancedDeviceBasicInfo deviceBasicInfo) {
        if (mDeviceStateNotification != null) {
            mDeviceStateNotification.notifyDeviceOffline(deviceBasicInfo);
        }
        DeviceStatusUtils.sendBroadCastDeviceStatus(SuperLauncherConfig.getAppContext(),
            FeatureEnablerManager.getInstance().getSourceDeviceController().getCachedLocalDevice().orElse(null),
            deviceBasicInfo, false);
        // Only the disconnect needs the unique ID, so a null device still reaches the notification
        // and the broadcast above but skips this step.
        if (deviceBasicInfo != null) {
            SpLauncherBuildManager.getInstance()
                                  .notifySinkDisConnect(deviceBasicInfo.getUniqueId(),
                                                        2103);
        }
    }
}
