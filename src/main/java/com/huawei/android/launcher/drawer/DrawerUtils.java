package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.os.UserManager;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;

/**
 * The drawer's work-profile state: the managed (work) user, if any, and whether the drawer shows
 * personal and work apps on two tabs.
 */
public final class DrawerUtils {
    private static volatile UserHandleCompat sWorkUser;
    private static volatile boolean sIsUsingTabs;

    private DrawerUtils() {
    }

    /**
     * The first managed profile among the user's profiles, or null when there is none.
     */
    public static UserHandleCompat getManagedUser(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        for (UserHandleCompat user : UserManagerCompat.getInstance(context).getUserProfiles()) {
            if (user != null && userManager.isManagedProfile(user.getUser().getIdentifier())) {
                return user;
            }
        }
        return null;
    }

    public static UserHandleCompat getWorkUser() {
        return sWorkUser;
    }

    public static void setWorkUser(UserHandleCompat workUser) {
        sWorkUser = workUser;
    }

    public static boolean isWorkUser(UserHandleCompat user) {
        return user != null && user.equals(sWorkUser);
    }

    public static boolean getIsUsingTabs() {
        return sIsUsingTabs;
    }

    public static void setIsUsingTabs(boolean isUsingTabs) {
        sIsUsingTabs = isUsingTabs;
    }
}
