package com.huawei.android.launcher.superlauncher.notify;

import android.content.Context;

import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

/**
 * Shows and removes the connection notification of the kind of device that the launcher is cast
 * to: a television's through the smart screen notification manager, any other's through the super
 * launcher notification manager.
 */
public final class SuperLauncherNotificationWrapper {
    private static final SuperLauncherNotificationWrapper INSTANCE = new SuperLauncherNotificationWrapper();

    private SuperLauncherNotificationWrapper() {
    }

    public static SuperLauncherNotificationWrapper getInstance() {
        return INSTANCE;
    }

    public void notify(int deviceType, String deviceId, String uniqueDeviceId) {
        Context context = SuperLauncherConfig.getAppContext();
        if (isTelevision(deviceType)) {
            SmartScreenNotificationManager.getInstance().notify(context, deviceId, uniqueDeviceId, null);
        } else {
            SuperLauncherNotificationManager.getInstance().notify(context, deviceId, uniqueDeviceId);
        }
    }

    public void cancel(int deviceType, Context context) {
        if (isTelevision(deviceType)) {
            SmartScreenNotificationManager.getInstance().cancel(context);
            SuperLauncherNotificationManager.getInstance().cancel(context);
        } else {
            SuperLauncherNotificationManager.getInstance().cancel(context);
        }
    }

    private static boolean isTelevision(int deviceType) {
        return deviceType == DeviceBasicInfo.DeviceType.TELEVISION.ordinal();
    }
}
