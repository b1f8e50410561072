/*
 * Stand-in for Huawei's com.huawei.profile.profile.ServiceProfileEx: a service of a device with its
 * characteristics.
 */
package com.huawei.profile.profile;

public class ServiceProfileEx {
    private final ServiceCharacteristicProfile mCharacters;

    public ServiceProfileEx(ServiceCharacteristicProfile characters) {
        mCharacters = characters;
    }

    public ServiceCharacteristicProfile getCharacters() {
        return mCharacters;
    }
}
