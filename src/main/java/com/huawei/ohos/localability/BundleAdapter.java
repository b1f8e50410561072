package com.huawei.ohos.localability;

import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.ohos.localability.base.BundleManagerProxy;
import com.huawei.ohos.localability.base.BundlePackInfo;

import java.util.List;

/**
 * Static pass-throughs to the BundleManagerProxy singleton. Arguments and results are forwarded
 * unchanged, with no checks or conversions here.
 */
public class BundleAdapter {
    public static List<BundleInfo> getBundleInfos() {
        return BundleManagerProxy.INSTANCE.getBundleInfos();
    }

    public static BundlePackInfo getBundlePackInfo(String str, int i) {
        return BundleManagerProxy.INSTANCE.getBundlePackInfo(str, i);
    }

    public static boolean pushBundles(String str) {
        return BundleManagerProxy.INSTANCE.pushBundles(str);
    }

    public static boolean setSyncInfo(String str, int i, int i2) {
        return BundleManagerProxy.INSTANCE.setSyncInfo(str, i, i2);
    }

    public static boolean updateWhiteList(String[] strArr) {
        return BundleManagerProxy.INSTANCE.updateWhiteList(strArr);
    }
}
