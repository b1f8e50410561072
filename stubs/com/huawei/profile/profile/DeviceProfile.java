/*
 * Stand-in for Huawei's com.huawei.profile.profile.DeviceProfile: one device's entry in the
 * cross-device profile store, an id and its named values.
 */
package com.huawei.profile.profile;

import java.util.HashMap;
import java.util.Map;

public class DeviceProfile {
    private final String mId;
    private final Map<String, Object> mProfile = new HashMap<>();

    public DeviceProfile(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Map<String, Object> getProfile() {
        return mProfile;
    }
}
