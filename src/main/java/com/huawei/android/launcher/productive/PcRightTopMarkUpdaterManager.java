package com.huawei.android.launcher.productive;

import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;

import com.huawei.android.launcher.BadgeComWrapper;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageUserKey;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The unread badges of the PC desktop's icons: the badge observers of the apps it follows (one per
 * activity and user), the unread count of an activity (from the launcher's badge table, as on the
 * phone's home screen) and the redraw of an activity's icons when its count changes.
 */
public final class PcRightTopMarkUpdaterManager {
    private static final Map<BadgeComWrapper, PcBadgeContentObserver> OBSERVERS = new ConcurrentHashMap<>();

    private PcRightTopMarkUpdaterManager() {
    }

    /**
     * Follows the badge of each activity in the launcher's badge table that is not followed yet, for
     * the desktop's icons, and shows each stored count on them (as the phone home does once its items
     * are bound).
     */
    public static void registerBadgeObserversByQuery(PcHomeLauncher launcher) {
        try (Cursor cursor = launcher.getContentResolver().query(
                Uri.parse("content://com.huawei.android.launcher.settings/badge"),
                new String[] {"package", "class", "userid"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                BadgeComWrapper wrapper = new BadgeComWrapper(
                        new ComponentName(cursor.getString(0), cursor.getString(1)), cursor.getInt(2));
                OBSERVERS.computeIfAbsent(wrapper, key -> {
                    PcBadgeContentObserver observer = new PcBadgeContentObserver(launcher, launcher.getHandler());
                    observer.setBadgeComWrapper(key);
                    observer.registerUpdaterObserver(false);
                    return observer;
                });
                updateCustomizeAppIcon(launcher, wrapper);
            }
        } catch (RuntimeException e) {
            Logger.err("PcRightTopMarkUpdaterManager", "registerBadgeObserversByQuery, query failed");
        }
    }

    /** Stops following every badge: the desktop that they redraw is gone. */
    public static void unregisterAllBadgeObservers() {
        OBSERVERS.values().forEach(PcBadgeContentObserver::unregisterUpdaterObserver);
        OBSERVERS.clear();
    }

    /** Stops following the badges of a package for a user. */
    public static void deleteBadgeObserver(String packageName, int userId) {
        OBSERVERS.entrySet().removeIf(entry -> {
            BadgeComWrapper wrapper = entry.getKey();
            boolean isMatch = wrapper.getUserId() == userId
                    && wrapper.getComponentName().getPackageName().equals(packageName);
            if (isMatch) {
                entry.getValue().unregisterUpdaterObserver();
            }
            return isMatch;
        });
    }

    /** Whether the badges of a package are followed for a user. */
    public static boolean isPackageExistInHashMap(String packageName, int userId) {
        for (BadgeComWrapper wrapper : OBSERVERS.keySet()) {
            if (wrapper.getUserId() == userId && wrapper.getComponentName().getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static int getUnreadNumByComponentName(ComponentName componentName, UserHandleCompat user) {
        return RightTopMarkUpdaterManager.getUnreadNumByComponentName(componentName, user);
    }

    /** Redraws the badges of the activity's icons on the desktop. */
    public static void updateCustomizeAppIcon(PcHomeLauncher launcher, BadgeComWrapper wrapper) {
        if (launcher == null || wrapper == null || wrapper.getComponentName() == null) {
            return;
        }
        ComponentName componentName = wrapper.getComponentName();
        PackageUserKey key = new PackageUserKey(componentName.getPackageName(), componentName.getClassName(),
                UserHandleCompat.fromUser(UserHandle.of(wrapper.getUserId())));
        launcher.runOnUiThread(() -> launcher.updateIconBadges(Collections.singleton(key)));
    }
}
