/*
 * Static pass-through to the BundleManagerProxy INSTANCE for listing bundles, reading a bundle's
 * pack info, pushing bundles to a device, recording sync state and replacing the white list. Every
 * method returns the proxy's result unchanged and adds no checks of its own.
 */
package com.huawei.ohos.localability;

import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.ohos.localability.base.BundleManagerProxy;
import com.huawei.ohos.localability.base.BundlePackInfo;

import java.util.List;

public class BundleAdapter {
    public static List<BundleInfo> getBundleInfos() {
        return BundleManagerProxy.INSTANCE.getBundleInfos();
    }

    /**
     * flags is passed as given; its meaning is defined by the proxy.
     */
    public static BundlePackInfo getBundlePackInfo(String bundleName, int flags) {
        return BundleManagerProxy.INSTANCE.getBundlePackInfo(bundleName, flags);
    }

    public static boolean pushBundles(String deviceId) {
        return BundleManagerProxy.INSTANCE.pushBundles(deviceId);
    }

    public static boolean setSyncInfo(String deviceId, int syncType, int syncState) {
        return BundleManagerProxy.INSTANCE.setSyncInfo(deviceId, syncType, syncState);
    }

    public static boolean updateWhiteList(String[] bundleNames) {
        return BundleManagerProxy.INSTANCE.updateWhiteList(bundleNames);
    }
}
