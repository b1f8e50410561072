/*
 * Stand-in for Huawei's smart display service client (com.huawei.android.hwsmartdisplay.HwSmartDisplay):
 * the vendor's display features (eye protection and others) are a device service that does not run
 * here, so no feature is reported supported.
 */
package com.huawei.android.hwsmartdisplay;

public class HwSmartDisplay {
    public boolean isFeatureSupported(int featureType) {
        return false;
    }
}
