/*
 * Works out the name an app component shows, preferring a string resource named by the activity's
 * "oem_name" meta-data entry and falling back to the activity label. The ComponentName overload
 * resolves the component for a given user through PackageManagerEx and passes the result to the
 * ResolveInfo overload. That overload passes the ActivityInfo to the third one, which tries
 * getOemNameFromAppRes, falls back to the label and trims the result. The ComponentName path
 * returns null when the application or the resolved info is missing, while the other two return an
 * empty string on null input.
 */
package com.huawei.android.launcher.common.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;

import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;

/**
 * launcher add OemName for display in system app manager
 *
 */
public class OemNameUtil {
    /**
     * Names longer than this are cut to their first 128 chars, so a 200-char label comes back as
     * 128 chars.
     */
    private static final int APP_MANAGER_NAME_LENGTH = 128;

    /**
     * obtain ComponentName's OemName
     *
     * @param componentName the componentName of target
     * @param user user excuting the task
     * @return the string of OemName
     */
    public static String getOemName(ComponentName componentName, UserHandle user) {
        Intent intent = new Intent().setComponent(componentName);
        ResolveInfo resolveInfo = null;

        // The application supplies both the content resolver for the intent type and the package
        // manager used later, so nothing can be resolved without it.
        if (AbsBaseLauncherApplication.getApplication() == null) {
            return null;
        }

        try {
            // GET_META_DATA fills activityInfo.metaData, which getOemNameFromAppRes reads, and the
            // two direct-boot flags let the component match whether or not it is direct-boot
            // aware.
            int flagGetAll = PackageManager.GET_META_DATA | PackageManager.MATCH_DIRECT_BOOT_AWARE
                    | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
            resolveInfo = PackageManagerEx.resolveIntent(intent,
                    intent.resolveTypeIfNeeded(AbsBaseLauncherApplication
                            .getApplication().getContentResolver()), flagGetAll, UserHandleEx.getIdentifier(user));
        } catch (RemoteException exception) {
            // After this log resolveInfo is still null, so the method returns null below.
            Logger.err("GetOemName.getOemName cmp = " + componentName + " user = " + user + " error because of " + exception.getMessage());
        }

        if (resolveInfo == null) {
            return null;
        }
        return getOemName(resolveInfo, AbsBaseLauncherApplication.getApplication().getPackageManager());
    }

    /**
     * obtain ResolveInfo's OemName
     *
     * @param resolveInfo the resolveInfo of target
     * @param packageManager PackageManager
     * @return the string of OemName
     */
    public static String getOemName(ResolveInfo resolveInfo, PackageManager packageManager) {
        if (resolveInfo == null || packageManager == null) {
            return "";
        }

        return getOemName(resolveInfo.activityInfo, packageManager);
    }

    /**
     * obtain ActivityInfo's OemName
     *
     * @param activityInfo the info of target
     * @param packageManager PackageManager
     * @return the string of OemName
     */
    public static String getOemName(ActivityInfo activityInfo, PackageManager packageManager) {
        if (activityInfo == null || packageManager == null) {
            return "";
        }

        String oemName = getOemNameFromAppRes(activityInfo, packageManager);
        // A null here means there is no usable oem_name resource, so the normal activity label is
        // used.
        if (oemName == null) {
            oemName = activityInfo.loadLabel(packageManager).toString();
        }

        if (oemName.length() > APP_MANAGER_NAME_LENGTH) {
            oemName = oemName.substring(0, APP_MANAGER_NAME_LENGTH);
        }

        return oemName;
    }

    private static String getOemNameFromAppRes(ActivityInfo activityInfo, PackageManager packageManager) {

        Bundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }

        // A missing key gives the default 0, and any id of zero or below is treated as no OEM
        // name.
        int oemNameId = metaData.getInt("oem_name", 0);
        if (oemNameId <= 0) {
            return null;
        }

        String oemName = null;
        try {
            // The id belongs to the target app's own resources, so they are loaded for its
            // applicationInfo and not taken from this app's context.
            Resources packageResources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
            oemName = packageResources.getString(oemNameId);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("getOemNameFromAppRes. App not found:" + activityInfo.loadLabel(packageManager).toString());
        } catch (Exception e) {
            // Any other failure, such as an id that is not a string in that package, leaves
            // oemName null so the caller falls back to the label.
            Logger.warn("getOemNameFromAppRes. Unknown err.");
        }

        if (oemName != null) {
            Logger.dbg("GetOemName.getOemName:" + "the oem text:" + oemName + ", " + "the real text:"
                    + activityInfo.loadLabel(packageManager).toString());
        }

        return oemName;

    }
}
