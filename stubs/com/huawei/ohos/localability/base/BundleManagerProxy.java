/*
 * Stand-in for com.huawei.ohos.localability.base.BundleManagerProxy (HarmonyOS bundle manager
 * client). The HarmonyOS bundle manager does not run on this host: queries find no bundle and
 * requests to it are refused (false).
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
