/*
 * Collects every launchable activity across the device's user profiles into a two-level map, keyed
 * first by the platform UserHandle and then by ComponentName. buildFromPms asks the user manager
 * for the profile list, skips null entries, and hands each profile to buildForProfile, which fills
 * the one shared result map in place. A profile with no activities adds no entry at all.
 */
package com.huawei.android.launcher.common.manager.pms;

import android.content.ComponentName;
import android.os.UserHandle;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.common.manager.user.UserManagerCompatFactory;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The builder build the pms all apps
 *
 */
public class PmsAllAppsBuilder {
    /**
     * build the all apps from pms
     *
     * @return all apps info
     */
    public Map<UserHandle, Map<ComponentName, LauncherActivityInfoCompat>> buildFromPms() {
        // A new map is built on each call, so repeated calls share no state.
        Map<UserHandle, Map<ComponentName, LauncherActivityInfoCompat>> allAppsInfoMap = new HashMap<>();
        List<UserHandleCompat> userHandleList = UserManagerCompatFactory.getInstance(
            AbsBaseLauncherApplication.getApplication()).getUserProfiles();
        for (UserHandleCompat userHandle : userHandleList) {
            if (userHandle == null) {
                continue;
            }
            buildForProfile(allAppsInfoMap, userHandle);
        }
        return allAppsInfoMap;
    }

    private void buildForProfile(Map<UserHandle, Map<ComponentName, LauncherActivityInfoCompat>> appsInfoMap,
        UserHandleCompat userHandle) {
        // A null package name is passed, asking for the activities of all packages in this profile
        // rather than of one package.
        List<LauncherActivityInfoCompat> allApps = LauncherAppsCompat.getInstance(
            AbsBaseLauncherApplication.getApplication()).getActivityList(null, userHandle);
        if (CollectionUtil.isListEmpty(allApps)) {
            return;
        }

        for (LauncherActivityInfoCompat appInfo : allApps) {
            // The outer key comes from each activity's own user, not from the profile being
            // iterated, so entries land under whatever user the activity reports.
            UserHandle curUser = appInfo.getUser().getUser();
            ComponentName componentName = appInfo.getComponentName();
            Map<ComponentName, LauncherActivityInfoCompat> appsMap = appsInfoMap.get(curUser);
            // A missing or empty inner map is replaced by a new one and stored, so the first
            // activity seen for a user creates its bucket; the bucket is created even when that
            // activity's component name turns out null.
            if (CollectionUtil.isMapEmpty(appsMap)) {
                appsMap = new HashMap<>();
                appsInfoMap.put(curUser, appsMap);
            }
            if (componentName != null) {
                // A repeated component name overwrites the earlier entry, so the last activity
                // listed for a component wins.
                appsMap.put(componentName, appInfo);
            }
        }
    }
}
