/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.content.pm.UserInfoEx: wraps the hidden
 * android.content.pm.UserInfo of a user or profile.
 */
package com.huawei.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo mUserInfo;

    public UserInfoEx(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public int getUserInfoId() {
        return mUserInfo.id;
    }

    public boolean isManagedProfile() {
        return mUserInfo.isManagedProfile();
    }

    /** The "twin app" profile: Android's clone profile. */
    public boolean isClonedProfile() {
        return mUserInfo.isCloneProfile();
    }
}
