/*
 * Answers work-profile questions through the system UserManager, which is reached from the active
 * application instance. The managed-profile answer for each UserHandleCompat is stored on that
 * handle through initManagedProfile. The quiet-mode check and badging both rest on that check. The
 * banned-package list comes from one resource array: isAfwBanned checks a package against it, and
 * disableAfwBannedComponent disables its packages in one profile. Badged icons are drawn by the
 * compat user manager and converted back into bitmaps; if that fails, the plain icon is kept.
 */
package com.huawei.android.launcher.work;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.utils.Logger;

import java.util.Arrays;

/**
 * Work (managed) profile helpers: which user is a work profile, its quiet mode, the work badge on
 * icons, and the packages banned from the work profile (res array afw_banned_packages).
 */
public final class WorkUtilities {
    private static final String TAG = "WorkUtilities";

    private WorkUtilities() {
    }

    private static Context context() {
        return LauncherApplication.getActiveInstance();
    }

    /**
     * Whether the user is a managed (work) profile; the answer is kept on the handle.
     */
    public static boolean isManagedProfile(UserHandleCompat user) {
        // A null handle, or one wrapping no user, counts as not managed, and nothing is stored on
        // it.
        if (user == null || user.getUser() == null) {
            return false;
        }
        // An answer already stored on the handle is returned without asking the system again.
        if (user.isInitManagedProfile()) {
            return user.isManagedProfile();
        }
        Context context = context();
        UserManager userManager = context == null ? null : context.getSystemService(UserManager.class);
        // With no active application or no UserManager the answer is false, and that false is
        // stored on the handle like any other answer.
        boolean isManaged = userManager != null && userManager.isManagedProfile(user.getUser().getIdentifier());
        user.initManagedProfile(isManaged);
        return isManaged;
    }

    /**
     * Whether this process runs in a work profile.
     */
    public static boolean isManagedProfileUser(Context context) {
        // Asks about the calling process's own user, while isManagedProfile asks about a given
        // handle.
        UserManager userManager = context == null ? null : context.getSystemService(UserManager.class);
        return userManager != null && userManager.isManagedProfile();
    }

    public static boolean isManagedProfileQuietModeEnabled(UserHandleCompat user) {
        Context context = context();
        // The && chain stops early: a missing application or a non-work user gives false before
        // quiet mode is queried.
        return context != null && isManagedProfile(user)
                && UserManagerCompat.getInstance(context).isQuietModeEnabled(user);
    }

    public static boolean isAfwBanned(String packageName) {
        Context context = context();
        // The resource array is read again and searched item by item on every call; a null package
        // gives false.
        return context != null && packageName != null
                && Arrays.asList(context.getResources().getStringArray(R.array.afw_banned_packages)).contains(packageName);
    }

    /**
     * Disables the banned packages in the given work profile.
     */
    public static void disableAfwBannedComponent(Context context, int userId) {
        if (context == null) {
            return;
        }
        // The package manager comes from a context created as the target user, so the setting is
        // changed in that profile and not in the caller's.
        PackageManager pm = context.createContextAsUser(UserHandle.of(userId), 0).getPackageManager();
        for (String packageName : context.getResources().getStringArray(R.array.afw_banned_packages)) {
            // Each package is tried on its own, so one failure does not stop the others from being
            // disabled.
            try {
                pm.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            } catch (IllegalArgumentException | SecurityException e) {
                // An IllegalArgumentException (the package is not installed in that profile) or a
                // refused permission is only logged.
                Logger.warn(TAG, "disable " + packageName + " for user " + userId + " failed: " + e.getMessage());
            }
        }
    }

    /**
     * The item's icon with the work badge of its user.
     */
    public static Bitmap addBadgeForIcon(Context context, IconCache iconCache, ShortcutInfo info) {
        return badge(context, info.getIcon(iconCache), info.getUser());
    }

    private static Bitmap badge(Context context, Bitmap icon, UserHandleCompat user) {
        // With no icon or no context the input is returned as it is, which may be null.
        if (icon == null || context == null) {
            return icon;
        }
        Drawable badged = UserManagerCompat.getInstance(context)
                .getBadgedDrawableForUser(new BitmapDrawable(context.getResources(), icon), user);
        Bitmap result = IconBitmapUtils.drawableToBitmap(badged);
        // If the badged drawable cannot be turned into a bitmap, the plain icon is shown instead
        // of none.
        return result == null ? icon : result;
    }

    /**
     * Shows the icon on the view, badged for a work profile item and greyed when disabled.
     */
    public static void updateDrawableState(View view, Bitmap icon, ShortcutInfo info) {
        if (!(view instanceof BubbleTextView) || icon == null || info == null) {
            return;
        }
        // Only items of a work profile get the badge; other users' items keep the icon they were
        // given.
        Bitmap shown = isManagedProfile(info.getUser()) ? badge(view.getContext(), icon, info.getUser()) : icon;
        FastBitmapDrawable drawable = Utilities.createIconDrawable(shown);
        // The disabled state is set on the new drawable before it reaches the view, so a disabled
        // app shows greyed from the start.
        if (info.isDisabled()) {
            drawable.setState(FastBitmapDrawable.State.DISABLED);
        }
        ((BubbleTextView) view).setIcon(drawable);
    }
}
