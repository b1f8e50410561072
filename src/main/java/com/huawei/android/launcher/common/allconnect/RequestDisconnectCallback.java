/*
 * Receives remote requests to disconnect a device for a service type.
 */
package com.huawei.android.launcher.common.allconnect;

public interface RequestDisconnectCallback {
    void onRequestDisconnectDevice(String deviceId, String serviceType);
}
