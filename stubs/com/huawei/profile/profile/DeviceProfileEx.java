/*
 * Stand-in for Huawei's com.huawei.profile.profile.DeviceProfileEx: a device with its services.
 */
package com.huawei.profile.profile;

import java.util.ArrayList;
import java.util.List;

public class DeviceProfileEx {
    private final List<ServiceProfileEx> mServices = new ArrayList<>();

    public List<ServiceProfileEx> getServices() {
        return mServices;
    }
}
