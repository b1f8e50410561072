package com.huawei.android.launcher.utils.system;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches per-user answers that the loader asks for again and again: user handles by id, serial
 * numbers, quiet mode and user info. Cleared when the launcher is created or destroyed, and the quiet
 * mode and user info parts again when a managed profile becomes available or unavailable.
 */
public final class UserInfoCache {
    private static final UserInfoCache INSTANCE = new UserInfoCache();

    private final Map<Integer, UserHandle> mUserHandles = new ConcurrentHashMap<>();
    private final Map<UserHandle, Long> mSerialNumbers = new ConcurrentHashMap<>();
    private final Map<UserHandle, Boolean> mQuietModes = new ConcurrentHashMap<>();
    private final Map<UserHandle, UserInfoEx> mUserInfos = new ConcurrentHashMap<>();

    private UserInfoCache() {
    }

    public static UserInfoCache getInstance() {
        return INSTANCE;
    }

    public UserHandle getUserHandle(int userId) {
        return mUserHandles.computeIfAbsent(userId, UserHandle::of);
    }

    /** The user's serial number; -1 for a null user, which is not cached. */
    public long getUserSerialNumber(UserManagerCompat userManager, UserHandleCompat user) {
        if (user == null || user.getUser() == null) {
            return -1;
        }
        Long serial = mSerialNumbers.get(user.getUser());
        if (serial == null) {
            serial = userManager.getSerialNumberForUser(user);
            mSerialNumbers.put(user.getUser(), serial);
        }
        return serial;
    }

    public boolean isQuietModeEnabled(UserManager userManager, UserHandle user) {
        if (user == null) {
            return false;
        }
        return mQuietModes.computeIfAbsent(user, userManager::isQuietModeEnabled);
    }

    /** The user's info, or null when the user does not exist. */
    public UserInfoEx getUserInfoEx(UserHandleCompat user) {
        if (user == null || user.getUser() == null) {
            return null;
        }
        UserInfoEx cached = mUserInfos.get(user.getUser());
        if (cached != null) {
            return cached;
        }
        UserManager userManager = (UserManager) AbsBaseLauncherApplication.getApplication()
                .getSystemService(Context.USER_SERVICE);
        UserInfo info = userManager.getUserInfo(user.getUser().getIdentifier());
        if (info == null) {
            return null;
        }
        UserInfoEx userInfo = new UserInfoEx(info);
        mUserInfos.put(user.getUser(), userInfo);
        return userInfo;
    }

    public void clearQuietModeAndUserInfoEx() {
        mQuietModes.clear();
        mUserInfos.clear();
    }

    public void clear() {
        mUserHandles.clear();
        mSerialNumbers.clear();
        clearQuietModeAndUserInfoEx();
    }
}
