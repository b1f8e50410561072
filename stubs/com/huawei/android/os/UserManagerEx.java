/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.os.UserManagerEx, which no registry
 * serves: it hands on to the hidden user calls of android.os.UserManager.
 */
package com.huawei.android.os;

import android.content.pm.UserInfo;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

public class UserManagerEx {
    private static List<UserInfoEx> wrap(List<UserInfo> users) {
        List<UserInfoEx> result = new ArrayList<>();
        if (users != null) {
            for (UserInfo user : users) {
                result.add(new UserInfoEx(user));
            }
        }
        return result;
    }

    /**
     * The user and its profiles (work, clone).
     */
    public static List<UserInfoEx> getProfiles(UserManager userManager, int userId) {
        return wrap(userManager.getProfiles(userId));
    }

    public static List<UserInfoEx> getUsers(UserManager userManager) {
        return wrap(userManager.getUsers());
    }

    /**
     * The user with the id; null when there is none.
     */
    public static UserInfoEx getUserInfoEx(UserManager userManager, int userId) {
        UserInfo info = userManager.getUserInfo(userId);
        return info == null ? null : new UserInfoEx(info);
    }

    public static boolean removeUser(UserManager userManager, int userId) {
        return userManager.removeUser(userId);
    }

    /**
     * Creates a profile of the given flags for the user; null when it could not be created.
     */
    public static UserInfoEx createProfileForUser(UserManager userManager, String name, int flags, int userId) {
        UserInfo info = userManager.createProfileForUser(name, flags, userId);
        return info == null ? null : new UserInfoEx(info);
    }
}
