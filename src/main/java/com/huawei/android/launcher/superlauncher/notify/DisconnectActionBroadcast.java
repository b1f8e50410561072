package com.huawei.android.launcher.superlauncher.notify;

import android.content.Intent;

import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;

/**
 * Tells the apps that hold the super launcher permission to take over the remote control of a
 * television once an app was moved to it.
 */
public final class DisconnectActionBroadcast {
    private static final String ACTION_START_REMOTE_CONTROL = "com.huawei.ohos.collaboration.remotecontrol";

    private DisconnectActionBroadcast() {
    }

    public static void handleTransStartRemoteControl(String sinkDeviceId) {
        Intent intent = new Intent(ACTION_START_REMOTE_CONTROL).putExtra("deviceId", sinkDeviceId);
        SuperLauncherConfig.getAppContext().sendBroadcast(intent, SpBroadcastManager.PERMISSION);
    }
}
