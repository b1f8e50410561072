/*
 * A Service whose onBind returns null, so clients get no binder.
 */
package com.huawei.android.launcher.common.ui.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DummyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
