/*
 * Wraps a LauncherActivityInfo and forwards component, user, icons and application info to it.
 * getLabel adds label resolution: packages matching the test shortcut manager or deskclock get the
 * system label directly. Others prefer the name from GetOemName, fall back to the system label,
 * and pass the result through EvilAppHelper. AppNameCache is updated only when an OEM name was
 * found.
 */
package com.huawei.android.launcher.compat;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.evil.EvilAppHelper;
import com.huawei.launcher.iconloader.util.ComponentKey;

/**
 * LauncherActivityInfoCompat.
 *
 */
public class LauncherActivityInfoCompatVL extends LauncherActivityInfoCompat {
    /**
     * Each method dereferences this, so the constructor must be given a non-null info.
     */
    private LauncherActivityInfo mLauncherActivityInfo;

    /**
     * compat with LauncherActivityInfo
     *
     * @param mLauncherActivityInfo {@link LauncherActivityInfo}
     */
    LauncherActivityInfoCompatVL(LauncherActivityInfo mLauncherActivityInfo) {
        super();
        this.mLauncherActivityInfo = mLauncherActivityInfo;
    }

    @Override
    public ComponentName getComponentName() {
        return mLauncherActivityInfo.getComponentName();
    }

    @Override
    public UserHandleCompat getUser() {
        return UserHandleCompat.fromUser(mLauncherActivityInfo.getUser());
    }

    @Override
    public CharSequence getLabel() {
        ComponentName componentName = mLauncherActivityInfo.getComponentName();
        String pkg = componentName.getPackageName();
        // contains() matches substrings, so any package name holding either text takes this path.
        if (pkg != null && (pkg.contains("android.content.pm.cts.shortcutmanager")
            || pkg.contains("com.android.deskclock"))) {
            Logger.info("LauncherActivityInfoCompatVL", "getLabel, shortcutmanager or deskclock return label");
            return mLauncherActivityInfo.getLabel();
        }

        CharSequence fullInchLabel = GetOemName.getOemName(componentName,
            mLauncherActivityInfo.getUser());
        // This entry is overwritten below by the fixed label, so the cache ends holding the
        // post-fix title; labels from the system fallback are never cached.
        if (pkg != null && fullInchLabel != null) {
            AppNameCache.putItem(pkg, fullInchLabel.toString());
        }

        CharSequence label = fullInchLabel != null ? fullInchLabel : mLauncherActivityInfo.getLabel();

        // The fix is keyed by component and user, so the same component can get different titles
        // per profile.
        label = EvilAppHelper.getEvilComponentFixTitleIfNeed(new ComponentKey(componentName,
            mLauncherActivityInfo.getUser()), label);

        if (pkg != null && fullInchLabel != null) {
            AppNameCache.putItem(pkg, label.toString());
        }
        return label;
    }

    @Override
    public Drawable getIcon(int density) {
        return mLauncherActivityInfo.getIcon(density);
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return mLauncherActivityInfo.getApplicationInfo();
    }

    @Override
    public Drawable getBadgedIcon(int density) {
        return mLauncherActivityInfo.getBadgedIcon(density);
    }

    @Override
    public String toString() {
        // Gives an empty string when there is no component, else the short form, e.g.
        // "com.example.app/.MainActivity".
        if (getComponentName() == null) {
            return "";
        }
        return getComponentName().flattenToShortString();
    }

    /**
     * getLauncherActivityInfo
     *
     * @return LauncherActivityInfo
     */
    public LauncherActivityInfo getLauncherActivityInfo() {
        return mLauncherActivityInfo;
    }
}
