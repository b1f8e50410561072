/*
 * Stand-in for the system's device trust (pairing group) service, com.huawei.security.deviceauth.
 * No device has been paired with this one here, so a device belongs to no trust group.
 */
package com.huawei.security.deviceauth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class HichainAuthManager {
    private static volatile HichainAuthManager sInstance;

    private HichainAuthManager() {
    }

    public static HichainAuthManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HichainAuthManager.class) {
                if (sInstance == null) {
                    sInstance = new HichainAuthManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The trust groups (as JSON strings) this device shares with the given one: none without pairing.
     */
    public List<String> getRelatedGroupInfo(String uniqueDeviceId) {
        return new ArrayList<>();
    }
}
