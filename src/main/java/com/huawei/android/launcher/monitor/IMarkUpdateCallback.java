package com.huawei.android.launcher.monitor;

import android.content.ComponentName;

/**
 * resolveinfo with mark update interface
 *
 */
public interface IMarkUpdateCallback {
    /**
     * Receives a component together with its updated mark value.
     */
    void onMarkUpdated(ComponentName componentName, int mark);
}
