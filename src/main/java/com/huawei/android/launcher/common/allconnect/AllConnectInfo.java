/*
 * Immutable pair of device id and service type; disconnectDevices reads both for each device.
 */
package com.huawei.android.launcher.common.allconnect;

public class AllConnectInfo {
    private final String mUniqueDeviceId;
    private final String mServiceType;

    public AllConnectInfo(String uniqueDeviceId, String serviceType) {
        mUniqueDeviceId = uniqueDeviceId;
        mServiceType = serviceType;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public String getUniqueDeviceId() {
        return mUniqueDeviceId;
    }
}
