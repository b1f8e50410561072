/*
 * Stand-in for Huawei's com.huawei.hwdevicemanager.DeviceManager, the client of the system service that
 * tracks the user's trusted devices. The service is not on this host: binding is refused with an error
 * code, no callback runs and no device is known.
 */
package com.huawei.hwdevicemanager;

import android.content.Context;
import android.os.Bundle;

import com.huawei.systemserver.dmaccessservice.common.AuthForm;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.Collections;
import java.util.List;

public class DeviceManager {
    /** Returned by every call that needs the service. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private DeviceManager() {
    }

    public static DeviceManager getInstance(Context context) {
        return new DeviceManager();
    }

    public int initDeviceManager(String packageName, IInitCallback callback) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public int unInitDeviceManager(String packageName, IInitCallback callback) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public int registerDeviceStateCallback(String packageName, Bundle extras, IDeviceStateCallback callback) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public int unregisterDeviceStateCallback(String packageName, IDeviceStateCallback callback) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    /** The local device as the service knows it; null without the service. */
    public DeviceBasicInfo getLocalDeviceInfo() {
        return null;
    }

    public List<AuthForm> queryAuthForm(String uniqueDeviceId) {
        return Collections.emptyList();
    }

    public List<DeviceBasicInfo> getTrustedDeviceList(String packageName, Bundle extras) {
        return Collections.emptyList();
    }

    public void release() {
    }
}
