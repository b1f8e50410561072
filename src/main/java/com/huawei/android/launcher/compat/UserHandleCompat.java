package com.huawei.android.launcher.compat;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * A user (owner, work profile, clone or other user) that an item belongs to, wrapping
 * {@link UserHandle}. Two compats are equal when their handles are.
 */
public class UserHandleCompat {
    private final UserHandle mUser;

    /**
     * Whether the managed-profile answer below has been worked out yet.
     */
    private volatile boolean mIsInitManagedProfile;

    private volatile boolean mIsManagedProfile;

    public UserHandleCompat(UserHandle user) {
        mUser = user;
    }

    /**
     * The user this process runs as.
     */
    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    /**
     * Wraps the handle; null for a null handle.
     */
    public static UserHandleCompat fromUser(UserHandle user) {
        return user == null ? null : new UserHandleCompat(user);
    }

    /**
     * The user in {@link Intent#EXTRA_USER} of the intent; null when it has none.
     */
    public static UserHandleCompat fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return fromUser(intent.getParcelableExtra(Intent.EXTRA_USER));
    }

    /**
     * The id of the user now in the foreground.
     */
    public static int getCurrentUserId() {
        return ActivityManager.getCurrentUser();
    }

    public UserHandle getUser() {
        return mUser;
    }

    /**
     * Puts the handle into the intent under the given extra name.
     */
    public void addToIntent(Intent intent, String name) {
        if (intent != null && mUser != null) {
            intent.putExtra(name, mUser);
        }
    }

    public boolean isInitManagedProfile() {
        return mIsInitManagedProfile;
    }

    /**
     * Keeps the answer to whether this user is a managed (work) profile, looked up once per handle.
     */
    public void initManagedProfile(boolean isManagedProfile) {
        mIsManagedProfile = isManagedProfile;
        mIsInitManagedProfile = true;
    }

    public boolean isManagedProfile() {
        return mIsManagedProfile;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserHandleCompat)) {
            return false;
        }
        UserHandle otherUser = ((UserHandleCompat) other).mUser;
        return mUser == null ? otherUser == null : mUser.equals(otherUser);
    }

    @Override
    public int hashCode() {
        return mUser == null ? 0 : mUser.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(mUser);
    }
}
