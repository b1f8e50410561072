package com.huawei.android.launcher.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Bundle;

import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;

import java.util.List;

/**
 * A {@link LauncherAppsCompat} represents a collection of utilities for accessing
 * Android LauncherApps services, with compatibility support.
 *
 */
public abstract class LauncherAppsCompat {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LauncherAppsCompat sInstance;
    /**
     * Guards the first creation of sInstance.
     */
    private static final Object S_INSTANCE_LOCK = new Object();

    /**
     * Callbacks for package changes to the LauncherApps.
     */
    public interface OnAppsChangedCallbackCompat {
        /**
         * Indicates that apps became available on the device.
         *
         * @param packageNames The names of the packages that have become available.
         *                     This array as well as each package name in the array should
         *                     be used read-only.
         * @param user         The user for whom the packages are available.
         * @param replacing    Indicates whether these packages are replacing existing ones.
         */
        void onPackagesAvailable(String[] packageNames, UserHandleCompat user, boolean replacing);

        /**
         * Indicates that some apps became unavailable on the device.
         *
         * @param packageNames The names of the packages that have become unavailable.
         *                     This array as well as each package name in the array should
         *                     be used read-only.
         * @param user         The user for whom the packages are unavailable.
         * @param replacing    Indicates whether these packages are replaced by other packages.
         */
        void onPackagesUnavailable(String[] packageNames, UserHandleCompat user, boolean replacing);

        /**
         * Indicates that some apps have been suspended on the device.
         *
         * @param packageNames The names of the packages that have been suspended.
         *                     This array as well as each package name in the array should
         *                     be used read-only.
         * @param user         The user for whom the packages changed.
         */
        void onPackagesSuspended(String[] packageNames, UserHandleCompat user);

        /**
         * Indicates that some apps have been unsuspended on the device.
         *
         * @param packageNames The names of the packages that have been unsuspended.
         *                     This array as well as each package name in the array should
         *                     be used read-only.
         * @param user         The user for whom the packages changed.
         */
        void onPackagesUnsuspended(String[] packageNames, UserHandleCompat user);

        /**
         * Indicates that a package just be mount on the device.
         *
         * @param packageName The package that just be mount on the device.
         */
        void onPackageAdded(UserAppPackage packageName);

        /**
         * Indicates that package uninstall on the device.
         *
         * @param packageName The package that just be unistall on the device.
         */
        void onPackageRemoved(UserAppPackage packageName);

        /**
         * background and foreground swich
         *
         * @param packageName the package that just background/forground
         */
        void onPackageChanged(UserAppPackage packageName);

        /**
         * Indicates that the shortcuts of a package have been changed since last query.
         *
         * @param packageName The package that this shortcut change was about.
         * @param shortcuts   The new shortcuts of the package
         * @param user        The user associated with this changed shortcut.
         */
        void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts,
                                UserHandleCompat user);
    }

    /**
     * Get a single instance of launcherAppsCompat
     *
     * @param context
     * @return LauncherAppsCompat
     */
    public static LauncherAppsCompat getInstance(Context context) {
        // The first check skips the lock once the instance exists.
        if (sInstance == null) {
            synchronized (S_INSTANCE_LOCK) {
                if (sInstance == null) {
                    // Holds the application context, so the long-lived singleton does not keep an
                    // activity alive. The context must be non-null on the first call. Later calls
                    // ignore the argument and return the same instance.
                    sInstance = new LauncherAppsCompatVO(context.getApplicationContext());
                }
            }
        }
        // The only implementation created is LauncherAppsCompatVO.
        return sInstance;
    }

    /**
     * Retrieves all of the user-facing activities that the launcher application can start for a user.
     *
     * @param packageName The specific package to query. If null, checks all packages.
     * @param user        The UserHandleCompat to query.
     * @return A List of LauncherActivityInfoCompat instances, one for each of the activities
     * or an empty list
     */
    public abstract List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user);

    /**
     * Returns information about Application according to the packageName or null if no such package exists.
     *
     * @param packageName The full name (i.e. com.google.apps.contacts) of an application.
     * @param flags       Additional flags. Currently should be kept as 0.
     * @param user        The UserHandleCompat for which this package is installed.
     * @return An ApplicationInfo object containing information about the package.
     * Returns null if the package is not found.
     */
    public abstract ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandleCompat user);

    /**
     * Starts the activity with the given component name in the given profile.
     *
     * @param componentName The ComponentName of the activity in the profile.
     * @param user          The UserHandle or the profile.
     * @param sourceBounds  The Rect containing the source bounds of the clicked icon.
     * @param opts          Options to pass to startActivity.
     */
    public abstract void startActivityForProfile(ComponentName componentName, UserHandleCompat user, Rect sourceBounds, Bundle opts);

    /**
     * Returns a LauncherActivityInfoCompat for the activity that the caller would resolve to.
     *
     * @param intent An intent containing all of the desired specification
     *               (action, data, type, category, and/or component).
     * @param user   The UserHandle of the profile.
     * @return Returns null if the package is not found
     */
    public abstract LauncherActivityInfoCompat resolveActivity(Intent intent, UserHandleCompat user);

    /**
     * Checks whether the package is enabled for the given profile.
     *
     * @param packageName The package to check
     * @param user        The UserHandle corresponding to the profile
     *                    to which the package belongs
     * @return true if the package is enabled
     */
    public abstract boolean isPackageEnabledForProfile(String packageName, UserHandleCompat user);

    /**
     * Registers a callback for changes to packages.
     *
     * @param callback
     */
    public abstract void addOnAppsChangedCallback(OnAppsChangedCallbackCompat callback);

    /**
     * Unregisters a callback previously registered through
     * {@link #addOnAppsChangedCallback(OnAppsChangedCallbackCompat)}.
     *
     * @param callback
     */
    public abstract void removeOnAppsChangedCallback(OnAppsChangedCallbackCompat callback);
}
