/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.iaware.IAwareSdkEx (callbacks from
 * the system's resource and thermal scheduler), which no registry serves. Without that system
 * service (IAwareSdkService) a registration is refused and no callback ever arrives.
 */
package com.huawei.android.iaware;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

public class IAwareSdkEx {
    private static final String TAG = "IAwareSdkEx";

    private static final String SERVICE_NAME = "IAwareSdkService";

    /**
     * Registers the callback for the given resource type; false when the service is missing.
     */
    public static boolean registerCallback(int resourceType, String packageName, IBinder callback) {
        if (ServiceManager.getService(SERVICE_NAME) == null) {
            Log.w(TAG, "registerCallback refused, no " + SERVICE_NAME + " for " + packageName);
            return false;
        }
        Log.w(TAG, "registerCallback refused, " + SERVICE_NAME + " protocol not available here");
        return false;
    }

    /**
     * Nothing is ever registered here, so there is nothing to remove.
     */
    public static boolean unregisterCallback(IBinder callback) {
        return false;
    }
}
