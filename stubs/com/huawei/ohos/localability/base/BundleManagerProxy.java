/*
 * Stand-in for com.huawei.ohos.localability.base.BundleManagerProxy (HarmonyOS bundle manager
 * client). The HarmonyOS bundle manager does not run on this host: queries find no bundle and
 * requests to it are refused (false); a bundle's pack info comes from the bundle manager (system
 * ability 401) that the host stands up, where it does.
 */
package com.huawei.ohos.localability.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public enum BundleManagerProxy {
    INSTANCE;

    private static final String TAG = "BundleManagerProxy";

    public List<BundleInfo> getBundleInfos() {
        Log.w(TAG, "getBundleInfos: no bundle manager");
        return new ArrayList<>();
    }

    public BundlePackInfo getBundlePackInfo(String bundleName, int flags) {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            Object samgr = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                    .invoke(null, "SamgrService");
            data.writeInt(401);
            if (samgr instanceof android.os.IBinder && ((android.os.IBinder) samgr).transact(2, data, reply, 0)) {
                android.os.IBinder bms = reply.readStrongBinder();
                if (bms instanceof ohos.sysability.samgr.BundleManagerService) {
                    return ((ohos.sysability.samgr.BundleManagerService) bms).getBundlePackInfo(bundleName);
                }
            }
        } catch (ReflectiveOperationException | android.os.RemoteException e) {
            Log.w(TAG, "getBundlePackInfo: " + e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        Log.w(TAG, "getBundlePackInfo: no bundle manager for " + bundleName);
        return null;
    }

    public boolean pushBundles(String deviceId) {
        Log.w(TAG, "pushBundles: no bundle manager");
        return false;
    }

    public boolean setSyncInfo(String deviceId, int syncType, int syncState) {
        Log.w(TAG, "setSyncInfo: no bundle manager");
        return false;
    }

    public boolean updateWhiteList(String[] bundleNames) {
        Log.w(TAG, "updateWhiteList: no bundle manager");
        return false;
    }
}
