/*
 * Stand-in for Huawei's com.huawei.android.emcom.EmcomManagerEx, the client of the system service that
 * keeps the "all connect" links between this device and the user's other devices. The service is not
 * on this host: registrations are refused with an error code and no link exists to notify or cut.
 */
package com.huawei.android.emcom;

import android.emcom.IStateNotifyCallback;
import android.util.Log;

public class EmcomManagerEx {
    /** Returned by every registration when the service is missing. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;
    private static final String TAG = "EmcomManagerEx";
    private static final EmcomManagerEx INSTANCE = new EmcomManagerEx();

    /** Asked by the service to drop the link of a service type to a remote device. */
    public interface IDeviceStateManagerCallback {
        void onRequestDisconnect(String remoteUniqueId, String serviceType);
    }

    public static EmcomManagerEx getInstance() {
        return INSTANCE;
    }

    public int registerDeviceStateManagerCb(String uniqueDeviceId, String serviceType,
            IDeviceStateManagerCallback callback) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public int unRegisterDeviceStateManagerCb(String uniqueDeviceId, String serviceType) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public int registerDeviceStateSubscriberCb(IStateNotifyCallback callback) {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public int unRegisterDeviceStateSubscriberCb() {
        return ERROR_SERVICE_UNAVAILABLE;
    }

    public void disconnectCurrentDevice(String uniqueDeviceId, String serviceType) {
        Log.i(TAG, "disconnectCurrentDevice: no link to " + serviceType);
    }

    public void notifyDeviceConnectState(String uniqueDeviceId, String serviceType, String messageJson) {
        Log.i(TAG, "notifyDeviceConnectState: no link to " + serviceType);
    }
}
