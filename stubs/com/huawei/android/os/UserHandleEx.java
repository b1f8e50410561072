/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.UserHandleEx, which no registry
 * serves: it hands on to android.os.UserHandle.
 */
package com.huawei.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static final UserHandle OWNER = UserHandle.OWNER;

    public static final UserHandle CURRENT = UserHandle.CURRENT;

    public static int getIdentifier(UserHandle userHandle) {
        return userHandle.getIdentifier();
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    /**
     * The user that an app uid belongs to.
     */
    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static UserHandle of(int userId) {
        return UserHandle.of(userId);
    }
}
