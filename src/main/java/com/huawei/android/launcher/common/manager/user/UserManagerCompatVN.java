/*
 * Adds N-level user checks. Unlock state is read straight from the inherited mUserManager, and
 * quiet mode is looked up through the UserInfoCache singleton. A null handle makes both checks
 * return false.
 */
package com.huawei.android.launcher.common.manager.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.system.UserInfoCache;

/**
 * Handle compat class for Android N
 *
 */
@TargetApi(Build.VERSION_CODES.N)
public class UserManagerCompatVN extends UserManagerCompatVL {
    UserManagerCompatVN(Context context) {
        super(context);
    }

    @Override
    public boolean isUserUnlocked(UserHandleCompat user) {
        // A null user counts as locked instead of causing an error.
        if (user == null) {
            return false;
        }
        return mUserManager.isUserUnlocked(user.getUser());
    }

    @Override
    public boolean isQuietModeEnabled(UserHandleCompat userHandle) {
        if (userHandle == null) {
            return false;
        }
        return UserInfoCache.getInstance().isQuietModeEnabled(mUserManager, userHandle.getUser());
    }
}
