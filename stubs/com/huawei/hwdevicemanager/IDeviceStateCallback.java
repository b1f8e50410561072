/*
 * Stand-in for Huawei's com.huawei.hwdevicemanager.IDeviceStateCallback: trusted devices coming online
 * and going offline.
 */
package com.huawei.hwdevicemanager;

import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

public interface IDeviceStateCallback {
    void onDeviceOnline(DeviceBasicInfo deviceInfo);

    void onDeviceOffline(DeviceBasicInfo deviceInfo);
}
