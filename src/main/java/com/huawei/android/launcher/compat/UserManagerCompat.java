package com.huawei.android.launcher.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.common.manager.user.UserManagerCompatFactory;

import java.util.List;

/**
 * Users and profiles of this device, as the launcher sees them. The instance for the running platform
 * comes from {@link UserManagerCompatFactory}.
 */
public abstract class UserManagerCompat {
    public static UserManagerCompat getInstance(Context context) {
        return UserManagerCompatFactory.getInstance(context);
    }

    public abstract List<UserHandleCompat> getUserProfiles();

    public abstract long getSerialNumberForUser(UserHandleCompat user);

    public abstract UserHandleCompat getUserForSerialNumber(long serialNumber);

    public abstract Drawable getBadgedDrawableForUser(Drawable unbadged, UserHandleCompat user);

    public abstract CharSequence getBadgedLabelForUser(CharSequence label, UserHandleCompat user);

    public abstract boolean isQuietModeEnabled(UserHandleCompat user);

    public abstract boolean isUserUnlocked(UserHandleCompat user);
}
