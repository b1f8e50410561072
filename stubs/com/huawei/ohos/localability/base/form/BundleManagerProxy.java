/*
 * Stand-in for com.huawei.ohos.localability.base.form.BundleManagerProxy (HarmonyOS form client
 * library): reaches the HarmonyOS bundle manager service through the binder that ServiceConnectUtils
 * finds. Where that service does not run (as on this host) every call finds no binder, and callers
 * take their not-available path.
 */
package com.huawei.ohos.localability.base.form;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public final class BundleManagerProxy {
    private static final String TAG = "BundleManagerProxy";

    private static final String BMS_TOKEN = "OHOS.AppExecFwk.IBundleMgr";

    /**
     * Request code of the version query in this client's protocol.
     */
    private static final int GET_VERSION = 100;

    private BundleManagerProxy() {
    }

    public static IBinder getBmsProxy() {
        return ServiceConnectUtils.getAbilityManagerBinder();
    }

    public static IBinder getBinder() {
        return getBmsProxy();
    }

    /**
     * The version of the bundle manager, or null when it cannot be reached or does not answer.
     */
    public static String getVersion() {
        IBinder binder = getBmsProxy();
        if (binder == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BMS_TOKEN);
            if (!binder.transact(GET_VERSION, data, reply, 0) || reply.readInt() != 0) {
                return null;
            }
            return reply.readString();
        } catch (RemoteException e) {
            Log.e(TAG, "getVersion failed: " + e.getMessage());
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
