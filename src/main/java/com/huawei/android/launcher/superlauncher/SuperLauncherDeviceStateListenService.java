/*
 * Declares a `Service` whose `onBind` always returns null, so clients cannot bind to it.
 */
package com.huawei.android.launcher.superlauncher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SuperLauncherDeviceStateListenService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
