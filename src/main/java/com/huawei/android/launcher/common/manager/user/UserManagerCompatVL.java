/*
 * Adds user badges to labels and icons through the PackageManager, and turns the platform's user
 * profile list into UserHandleCompat wrappers using the mUserManager field inherited from the
 * superclass.
 */
package com.huawei.android.launcher.common.manager.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.huawei.android.launcher.compat.UserHandleCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * UserHandle compat class for Android L
 *
 */
public class UserManagerCompatVL extends UserManagerCompatV17 {
    /**
     * Read from the context once at construction and shared by both badging methods.
     */
    private final PackageManager mPm;

    UserManagerCompatVL(Context context) {
        super(context);
        mPm = context.getPackageManager();
    }

    @Override
    public CharSequence getBadgedLabelForUser(CharSequence label, UserHandleCompat user) {
        // A null user returns the label unchanged, with no badge.
        return user == null ? label : mPm.getUserBadgedLabel(label, user.getUser());
    }

    @Override
    public Drawable getBadgedDrawableForUser(Drawable unbadged, UserHandleCompat user) {
        return user == null ? unbadged : mPm.getUserBadgedIcon(unbadged, user.getUser());
    }

    @SuppressLint("PreferForInList")
    @Override
    public List<UserHandleCompat> getUserProfiles() {
        // A null profile list becomes an immutable empty list, so callers can iterate without a
        // null check but cannot add to the result.
        List<UserHandle> users = mUserManager.getUserProfiles();
        if (users == null) {
            return Collections.emptyList();
        }
        // Sized to the source list, and each profile is wrapped in the order the platform returned
        // it.
        List<UserHandleCompat> result = new ArrayList<>(users.size());
        for (UserHandle user : users) {
            result.add(UserHandleCompat.fromUser(user));
        }
        return result;
    }
}
