/*
 * A single process-wide instance wraps the system LauncherApps service. The public query methods
 * differ only in the match flags and filters they pass to one private query. Pinning and unpinning
 * rewrite the package's whole pinned list. Starting a shortcut and loading its icon go straight to
 * the service. The query, pin, start and icon calls each record in mWasLastCallSuccess whether the
 * service threw. A caller must therefore read wasLastCallSuccess right after the call it cares
 * about, since every such call overwrites the flag.
 */
package com.huawei.android.launcher.shortcuts;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.ShortcutQuery;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads, pins and unpins the apps' deep shortcuts through LauncherApps.
 */
public class DeepShortcutManager {
    private static final String TAG = "DeepShortcutManager";

    /**
     * Matches shortcuts from all three sources: dynamic, declared in the manifest, and pinned.
     */
    private static final int FLAG_GET_ALL = ShortcutQuery.FLAG_MATCH_DYNAMIC
            | ShortcutQuery.FLAG_MATCH_MANIFEST | ShortcutQuery.FLAG_MATCH_PINNED;

    /**
     * Matches only the shortcuts an app publishes, dynamically or in its manifest, and leaves out
     * those that exist only as pins.
     */
    private static final int FLAG_CONTAINER = ShortcutQuery.FLAG_MATCH_DYNAMIC | ShortcutQuery.FLAG_MATCH_MANIFEST;

    private static DeepShortcutManager sInstance;

    private final LauncherApps mLauncherApps;

    /**
     * Holds the outcome of the most recent service call, and is false until the first one.
     */
    private boolean mWasLastCallSuccess;

    private DeepShortcutManager(Context context) {
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    /**
     * The lock keeps two threads from creating two instances. The application context is preferred
     * so that the instance keeps no activity alive. The context passed on any later call is
     * ignored.
     */
    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeepShortcutManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * The home's policy says which items have shortcuts; a disabled app has none.
     */
    public static boolean supportsShortcuts(ItemInfo info) {
        return supportsShortcuts(ModelWriter.getLauncherPolicy(), info);
    }

    public static boolean supportsShortcuts(ILauncherPolicy policy, ItemInfo info) {
        return policy.supportsShortcuts(info) && !info.isDisabled();
    }

    public boolean wasLastCallSuccess() {
        return mWasLastCallSuccess;
    }

    /**
     * Any SecurityException or IllegalStateException is reported as no permission. This check does
     * not touch mWasLastCallSuccess.
     */
    public boolean hasHostPermission() {
        try {
            return mLauncherApps.hasShortcutHostPermission();
        } catch (SecurityException | IllegalStateException e) {
            Logger.warn(TAG, "hasHostPermission failed: " + e.getMessage());
            return false;
        }
    }

    public List<ShortcutInfoCompat> queryForFullDetails(String packageName, List<String> shortcutIds,
            UserHandleCompat user) {
        return query(FLAG_GET_ALL, packageName, null, shortcutIds, user);
    }

    public List<ShortcutInfoCompat> queryForShortcutsContainer(ComponentName activity, List<String> shortcutIds,
            UserHandleCompat user) {
        return query(FLAG_CONTAINER, activity.getPackageName(), activity, shortcutIds, user);
    }

    public List<ShortcutInfoCompat> queryForAllShortcutsContainer(UserHandleCompat user) {
        // A null package leaves the query without package, activity or id filters, so it covers
        // every package of the user.
        return query(FLAG_CONTAINER, null, null, null, user);
    }

    public List<ShortcutInfoCompat> queryForPinnedShortcuts(String packageName, UserHandleCompat user) {
        return query(ShortcutQuery.FLAG_MATCH_PINNED, packageName, null, null, user);
    }

    public List<ShortcutInfoCompat> queryForAllShortcuts(UserHandleCompat user) {
        return query(FLAG_GET_ALL, null, null, null, user);
    }

    public List<ShortcutInfoCompat> queryForAllShortcutsByPackageName(String packageName, UserHandleCompat user) {
        return query(FLAG_GET_ALL, packageName, null, null, user);
    }

    /**
     * Removes the shortcut from its package's pinned shortcuts.
     */
    public void unpinShortcut(ShortcutKey key) {
        updatePinned(key, false);
    }

    /**
     * Adds the shortcut to its package's pinned shortcuts.
     */
    public void pinShortcut(ShortcutKey key) {
        updatePinned(key, true);
    }

    private void updatePinned(ShortcutKey key, boolean isPin) {
        // pinShortcuts replaces the package's whole pinned set, so the ids already pinned are read
        // first and sent back along with the change.
        String packageName = key.getComponentName().getPackageName();
        UserHandleCompat user = UserHandleCompat.fromUser(key.getUser());
        List<String> pinnedIds = new ArrayList<>();
        for (ShortcutInfoCompat shortcut : queryForPinnedShortcuts(packageName, user)) {
            pinnedIds.add(shortcut.getId());
        }
        // The id is removed before a pin adds it again, so pinning an already pinned shortcut does
        // not list it twice. An unpin simply leaves it out.
        pinnedIds.remove(key.getId());
        if (isPin) {
            pinnedIds.add(key.getId());
        }
        try {
            mLauncherApps.pinShortcuts(packageName, pinnedIds, key.getUser());
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException e) {
            Logger.warn(TAG, "pin shortcuts failed: " + e.getMessage());
            mWasLastCallSuccess = false;
        }
    }

    /**
     * Opens the deep shortcut of the package for the user.
     */
    public void startShortcut(String packageName, String id, Rect sourceBounds, Bundle startActivityOptions,
            UserHandleCompat user) {
        try {
            // ActivityNotFoundException is also caught here, because the shortcut's target may
            // fail to start.
            mLauncherApps.startShortcut(packageName, id, sourceBounds, startActivityOptions, user.getUser());
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException | ActivityNotFoundException e) {
            Logger.warn(TAG, "startShortcut failed: " + e.getMessage());
            mWasLastCallSuccess = false;
        }
    }

    public Drawable getShortcutIconDrawable(ShortcutInfoCompat shortcutInfo, int density) {
        try {
            Drawable icon = mLauncherApps.getShortcutIconDrawable(shortcutInfo.getShortcutInfo(), density);
            mWasLastCallSuccess = true;
            return icon;
        } catch (SecurityException | IllegalStateException e) {
            Logger.warn(TAG, "getShortcutIconDrawable failed: " + e.getMessage());
            mWasLastCallSuccess = false;
            return null;
        }
    }

    /**
     * The context is ignored, and the result is the same as the two-argument form.
     */
    public Drawable getShortcutIconDrawable(ShortcutInfoCompat shortcutInfo, int density, Context context) {
        return getShortcutIconDrawable(shortcutInfo, density);
    }

    private List<ShortcutInfoCompat> query(int flags, String packageName, ComponentName activity,
            List<String> shortcutIds, UserHandleCompat user) {
        ShortcutQuery query = new ShortcutQuery();
        query.setQueryFlags(flags);
        // The activity and id filters are set only together with a package, so the package-wide
        // queries leave all three unset.
        if (packageName != null) {
            query.setPackage(packageName);
            query.setActivity(activity);
            query.setShortcutIds(shortcutIds);
        }
        List<ShortcutInfo> shortcuts = null;
        try {
            shortcuts = mLauncherApps.getShortcuts(query, user.getUser());
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException e) {
            Logger.warn(TAG, "query shortcuts failed: " + e.getMessage());
            mWasLastCallSuccess = false;
        }
        // Shortcuts stay null when the service threw, and then an empty list is returned, so
        // callers never receive null.
        if (shortcuts == null) {
            return Collections.emptyList();
        }
        // Each platform ShortcutInfo is wrapped in a ShortcutInfoCompat, keeping the service's
        // order.
        List<ShortcutInfoCompat> result = new ArrayList<>(shortcuts.size());
        for (ShortcutInfo shortcut : shortcuts) {
            result.add(new ShortcutInfoCompat(shortcut));
        }
        return result;
    }
}
