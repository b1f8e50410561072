package com.huawei.launcher.iconloader.icons.cache;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.UserHandle;

import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Brings the icon database up to date with the installed activities: an icon whose package
 * changed since it was kept is made again, and, at finish, the rows of activities that are gone
 * are dropped.
 */
public class IconCacheUpdateHandler {
    private final BaseIconCache mIconCache;

    private final Map<UserHandle, Set<ComponentName>> mSeenComponents = new HashMap<>();

    /**
     * Told which packages of a user got new icons.
     */
    public interface OnUpdateCallback {
        void onPackageIconsUpdated(HashSet<String> updatedPackages, UserHandle user);
    }

    IconCacheUpdateHandler(BaseIconCache iconCache) {
        mIconCache = iconCache;
    }

    public BaseIconCache getIconCache() {
        return mIconCache;
    }

    public <T> void updateIcons(List<T> apps, CachingLogic<T> cachingLogic, OnUpdateCallback onUpdateCallback) {
        Map<UserHandle, HashSet<String>> updated = new HashMap<>();
        for (T app : apps) {
            ComponentName cn = cachingLogic.getComponent(app);
            UserHandle user = cachingLogic.getUser(app);
            mSeenComponents.computeIfAbsent(user, u -> new HashSet<>()).add(cn);
            long lastUpdate = mIconCache.lastUpdateTime(cn.getPackageName());
            if (mIconCache.getLastUpdatedInDb(new ComponentKey(cn, user)) == lastUpdate) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = cn.getPackageName();
            info.lastUpdateTime = lastUpdate;
            mIconCache.addIconToDBAndMemCache(app, cachingLogic, info,
                    mIconCache.getSerialNumberForUser(user), true);
            updated.computeIfAbsent(user, u -> new HashSet<>()).add(cn.getPackageName());
        }
        if (onUpdateCallback != null) {
            for (Map.Entry<UserHandle, HashSet<String>> entry : updated.entrySet()) {
                onUpdateCallback.onPackageIconsUpdated(entry.getValue(), entry.getKey());
            }
        }
    }

    /**
     * Drops the kept icons of the activities that the updates did not see.
     */
    public void finish() {
        for (Map.Entry<UserHandle, Set<ComponentName>> entry : mSeenComponents.entrySet()) {
            mIconCache.removeStaleEntries(entry.getKey(), entry.getValue());
        }
        mSeenComponents.clear();
    }
}
