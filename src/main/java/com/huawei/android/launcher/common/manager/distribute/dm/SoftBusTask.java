/*
 * A single operation run against a DeviceManager supplied by the caller.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.hwddmp.client.DeviceManager;

public interface SoftBusTask {
    void run(DeviceManager deviceManager);
}
