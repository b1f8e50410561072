/*
 * Drops cached street-mode icons whenever something could make them stale. It does this as a
 * broadcast receiver for locale changes and cleared app data, and as an apps-changed callback for
 * package and shortcut events. Every path only removes entries from the shared
 * StreetModeIconCache, and none of them loads icons again.
 */
package com.huawei.android.launcher.streetmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;

import java.util.List;

/**
 * Keeps the street mode home's icons in step with the apps: a changed, removed or cleared app
 * loses its icons, and a language change drops them all.
 */
public class StreetModeLauncherModel extends BroadcastReceiver implements LauncherAppsCompat.OnAppsChangedCallbackCompat {
    private final LauncherApplication mApp;

    private final StreetModeIconCache mIconCache;

    public StreetModeLauncherModel(LauncherApplication app, StreetModeIconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, and any action other than the two below does nothing.
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            mIconCache.flush();
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction()) && intent.getData() != null) {
            // The data of a package broadcast is a package: URI, whose scheme-specific part is the
            // package name.
            mIconCache.removeIconsForPackage(intent.getData().getSchemeSpecificPart());
        }
    }

    /**
     * Called alike for available, unavailable, suspended and unsuspended packages. The user and
     * replacing flags are not looked at, and the cache is keyed by component, so a package's icons
     * go for every user.
     */
    private void removePackages(String[] packageNames) {
        for (String packageName : packageNames) {
            mIconCache.removeIconsForPackage(packageName);
        }
    }

    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandleCompat user, boolean replacing) {
        removePackages(packageNames);
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames, UserHandleCompat user, boolean replacing) {
        removePackages(packageNames);
    }

    @Override
    public void onPackagesSuspended(String[] packageNames, UserHandleCompat user) {
        removePackages(packageNames);
    }

    @Override
    public void onPackagesUnsuspended(String[] packageNames, UserHandleCompat user) {
        removePackages(packageNames);
    }

    @Override
    public void onPackageAdded(UserAppPackage userAppPackage) {
        // Added, removed and changed packages all just drop that package's icons, so no icon of
        // the package's previous state stays cached.
        mIconCache.removeIconsForPackage(userAppPackage.getPackageName());
    }

    @Override
    public void onPackageRemoved(UserAppPackage userAppPackage) {
        mIconCache.removeIconsForPackage(userAppPackage.getPackageName());
    }

    @Override
    public void onPackageChanged(UserAppPackage userAppPackage) {
        mIconCache.removeIconsForPackage(userAppPackage.getPackageName());
    }

    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandleCompat user) {
        // All of the package's icons are dropped, not only those tied to its shortcuts.
        mIconCache.removeIconsForPackage(packageName);
    }
}
