package com.huawei.android.launcher.common.manager.distribute.dm;

import androidx.annotation.Keep;

import java.util.List;

/**
 * IDeviceFilter Interface
 */
@Keep
public interface IDeviceFilter {
    /**
     * filter offlineDeviceList
     *
     * @param oneDeviceList all device exist
     * @return new device list
     */
    List<EnhancedDeviceBasicInfo> filter(List<EnhancedDeviceBasicInfo> oneDeviceList);

    /**
     * filter one device
     *
     * @param device a device
     * @return whether success
     */
    boolean filter(EnhancedDeviceBasicInfo device);
}
