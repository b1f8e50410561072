package com.huawei.android.launcher.superlauncher.notify;

import android.content.Intent;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;

import java.util.Optional;

/**
 * Tells the apps that hold the super launcher permission that a cast session was built with a
 * device, or has ended.
 */
public final class SpBroadcastManager {
    static final String PERMISSION = "com.huawei.android.launcher.permission.SOURCE_BUILD_SUPER_LAUNCHER";

    private static final String ACTION_BUILD = "com.huawei.ohos.collaboration.build";

    private static final String ACTION_DISCONNECT = "com.huawei.ohos.collaboration.disconnect";

    private static final SpBroadcastManager INSTANCE = new SpBroadcastManager();

    private SpBroadcastManager() {
    }

    public static SpBroadcastManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the session's start, with the device when it is known.
     */
    public void sendBroadcastForBuild(Optional<EnhancedDeviceBasicInfo> device) {
        Intent intent = new Intent(ACTION_BUILD);
        device.ifPresent(info -> intent.putExtra("deviceId", info.getDeviceId())
                .putExtra("deviceName", info.getDeviceName())
                .putExtra("deviceType", info.getType()));
        SuperLauncherConfig.getAppContext().sendBroadcast(intent, PERMISSION);
    }

    /**
     * Sends the session's end.
     *
     * @param isDisconnected whether the connection itself is gone
     */
    public void sendBroadcastForDisconnect(boolean isDisconnected) {
        Intent intent = new Intent(ACTION_DISCONNECT).putExtra("isDisconnected", isDisconnected);
        SuperLauncherConfig.getAppContext().sendBroadcast(intent, PERMISSION);
    }
}
