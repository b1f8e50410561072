/*
 * Callback for full screen state bundles and for resumed activities, each passed on as is by a
 * notifier.
 */
package com.huawei.android.launcher.superlauncher.lifecycle.listener;

import android.content.ComponentName;
import android.os.Bundle;

public interface ActivityStateChangeListener {
    void onLifeStateChange(Bundle bundle);

    void doOnResumeBusiness(ComponentName componentName);
}
