package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;

/**
 * Base for APIs usable only by user 0 or on a car build.
 */
public class OwnerUserOnlyApi implements Accessible {

    private static final String TAG = "OwnerUserOnlyApi";

    public OwnerUserOnlyApi() {
        Logger.info(TAG, "OwnerUserOnlyApi: " + Integer.toHexString(System.identityHashCode(this))
                + " userId=" + UserHandleEx.myUserId());
    }

    /**
     * if current user is the owner user or the device is a car, it is accessible
     *
     * @return return true if current user is the owner user or the device is a car, false is opposite
     */
    @Override
    public boolean checkAccessible() {
        // User id 0 is the owner. If the build characteristics property is unset, it reads as
        // "default", which fails the car check.
        return UserHandleEx.myUserId() == 0 ||
                "car".equals(SystemPropertiesEx.get("ro.build.characteristics",
                "default"));
    }
}
