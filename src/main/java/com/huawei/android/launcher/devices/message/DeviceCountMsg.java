/*
 * Carries a device count on the DEVICE_COUNT_CHANGE topic; the value is set once in the
 * constructor and read back through getCount.
 */
package com.huawei.android.launcher.devices.message;

import com.huawei.android.launcher.common.message.Message;
import com.huawei.android.launcher.common.message.Topic;

/**
 * message for returning device count info
 *
 */
public class DeviceCountMsg extends Message {
    private int mCount;

    public DeviceCountMsg(int input) {
        super(Topic.DEVICE_COUNT_CHANGE);
        mCount = input;
    }

    public int getCount() {
        return mCount;
    }
}
