/*
 * Registers the given receiver for the DOWNLOAD_STATUS and INSTALL_STATUS actions, doing nothing
 * for a null context.
 */
package com.huawei.android.launcher.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class LowFrequencyAppDownloadIntent {
    public static void registerLowFrequencyAppReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        if (context == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hwouc.action.DOWNLOAD_STATUS");
        intentFilter.addAction("com.huawei.hwouc.action.INSTALL_STATUS");
        // Only senders holding the STOP_LAUNCHER permission get through, and the null handler runs
        // onReceive on the main thread.
        context.registerReceiver(broadcastReceiver, intentFilter, "com.huawei.android.launcher.permission.STOP_LAUNCHER", null);
    }
}
