/*
 * Stand-in for com.huawei.android.powerkit.HuaweiPowerKit, the client of Huawei's power kit system
 * service (which lets an app keep resources while it works in the background), which no registry
 * serves. That service is not on this system: getInstance answers null, as a client does whose
 * service cannot be reached, and no resource is ever granted.
 */
package com.huawei.android.powerkit;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class HuaweiPowerKit {
    private static final String TAG = "HuaweiPowerKit";

    private HuaweiPowerKit() {
    }

    /**
     * The client bound to the power kit service, or null when the service cannot be reached.
     */
    public static HuaweiPowerKit getInstance(Context context, PowerKitConnection connection) {
        Log.w(TAG, "power kit service not available");
        return null;
    }

    public boolean applyForResourceUse(String packageName, int resourceType, long timeout, String reason)
        throws RemoteException {
        throw new RemoteException("power kit service not available");
    }

    public boolean unapplyForResourceUse(String packageName, int resourceType) throws RemoteException {
        throw new RemoteException("power kit service not available");
    }
}
