/*
 * Stand-in for Huawei's com.huawei.profile.profile.ServiceCharacteristicProfile: the named values of
 * one service of a device.
 */
package com.huawei.profile.profile;

import java.util.HashMap;
import java.util.Map;

public class ServiceCharacteristicProfile {
    private final Map<String, Object> mProfile = new HashMap<>();

    public Map<String, Object> getProfile() {
        return mProfile;
    }
}
