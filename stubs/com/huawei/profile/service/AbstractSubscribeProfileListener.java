/*
 * Stand-in for Huawei's com.huawei.profile.service.AbstractSubscribeProfileListener: receives changes
 * of subscribed device profiles. Subclasses override the events they handle.
 */
package com.huawei.profile.service;

import android.os.Bundle;

import com.huawei.profile.profile.DeviceProfile;

import java.util.List;

public abstract class AbstractSubscribeProfileListener {
    protected void onNotifyDeviceListInfoChange(int deviceInfoState, List<DeviceProfile> deviceList,
            Bundle extraInfo) {
    }
}
