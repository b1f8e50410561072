package com.huawei.android.launcher.devices.message;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.message.Message;
import com.huawei.android.launcher.common.message.Topic;

/**
 * message for new online device
 *
 */
public class DeviceOnlineMsg extends Message {
    private final EnhancedDeviceBasicInfo deviceInfo;

    /**
     * Raised on the DEVICE_ONLINE topic when a new device comes online.
     */
    public DeviceOnlineMsg(EnhancedDeviceBasicInfo input) {
        super(Topic.DEVICE_ONLINE);
        deviceInfo = input;
    }

    /**
     * Returns the info of the device that came online.
     */
    public EnhancedDeviceBasicInfo getDeviceInfo() {
        return deviceInfo;
    }
}
