package com.huawei.android.launcher.common.manager.user;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;

/**
 * Serial numbers of users, which the launcher database stores in place of user handles.
 */
public abstract class UserManagerCompatV17 extends UserManagerCompat {
    protected final UserManager mUserManager;

    UserManagerCompatV17(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public long getSerialNumberForUser(UserHandleCompat user) {
        // -1 marks "no such user", as the platform does.
        return user == null ? -1 : mUserManager.getSerialNumberForUser(user.getUser());
    }

    @Override
    public UserHandleCompat getUserForSerialNumber(long serialNumber) {
        UserHandle user = mUserManager.getUserForSerialNumber(serialNumber);
        return UserHandleCompat.fromUser(user);
    }

    @Override
    public boolean isUserUnlocked(UserHandleCompat user) {
        // Before Android N a running user's storage is always unlocked.
        return true;
    }

    @Override
    public boolean isQuietModeEnabled(UserHandleCompat user) {
        // Quiet mode for profiles came with Android N.
        return false;
    }
}
