package com.huawei.android.launcher.common.utils;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.system.UserInfoCache;

/**
 * The helper class for the user
 * 
 */
public class UserUtil {
    /**
     * Judge whether the user is a managed profile user.
     * 
     * @param userHandle user Handle
     * @return true if the user is a managed profile, false otherwise
     */
    public static boolean isManagedProfile(UserHandleCompat userHandle) {
        if (userHandle == null) {
            return false;
        }

        // A user missing from the shared cache counts as not managed, same as a null handle.
        UserInfoEx userInfo = UserInfoCache.getInstance().getUserInfoEx(userHandle);
        return userInfo != null && userInfo.isManagedProfile();
    }
}
