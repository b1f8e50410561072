/*
 * Contract with two methods: one records exposure data, the other resets exposure parameters.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

public interface ICloudFolderExposure {
    void recordExposureData();

    void resetExposureParam();
}
