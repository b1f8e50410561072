/*
 * Resolves the label a launcher shows for an activity for a given user. The component-based entry
 * asks the icon cache first. On a miss it resolves the component in that user's profile and takes
 * the ActivityInfo path. That path prefers a string resource the app names under the "oem_name"
 * meta-data key, falls back to the activity's normal label, and caps the result at 128 characters.
 * Lookup failures end in an empty string, or null from the cache path, and are logged rather than
 * thrown.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;

import java.util.Locale;

public class GetOemName {
    public static String getOemName(ComponentName componentName, UserHandle userHandle) {
        String oemName;
        Intent intent = new Intent().setComponent(componentName);
        // The cache is tried first; only a null or empty title leads to the package manager query
        // below.
        oemName = getOemNameFromCache(componentName, userHandle);
        if (oemName == null || oemName.isEmpty()) {
            try {
                ContentResolver resolver = LauncherApplication.getActiveInstance().getContentResolver();
                ResolveInfo info = PackageManagerEx
                        .resolveIntent(intent, intent.resolveTypeIfNeeded(resolver), 786560,
                                UserHandleEx.getIdentifier(userHandle));
                oemName = getOemName(info, LauncherApplication.getActiveInstance().getPackageManager());
            } catch (RemoteException ex) {
                // When resolution throws, the cached null or empty value is returned unchanged, so
                // callers must handle null as well as "".
                Logger.err("GetOemName", "getOemName error.cmp:" + componentName + " user:" + userHandle);
            }
        }
        if (TextUtils.isEmpty(oemName)) {
            Logger.warn("GetOemName", "getOemName is Empty cmp:" + componentName);
        }
        return oemName;
    }

    public static String getOemName(ResolveInfo info, PackageManager mgr) {
        if (info == null || mgr == null) {
            return "";
        }
        return getOemName(info.activityInfo, mgr);
    }

    public static String getOemName(ActivityInfo info, PackageManager mgr) {
        if (info == null || mgr == null) {
            return "";
        }
        // The app-supplied name wins; the standard activity label is only the fallback when that
        // lookup yields nothing.
        CharSequence customLabel = getOemNameFromAppRes(info, mgr);
        if (TextUtils.isEmpty(customLabel)) {
            customLabel = info.loadLabel(mgr);
        }
        String label;
        // Long labels are cut to their first 128 characters, so a 200-character label comes back
        // as characters 0 to 127.
        if (customLabel.length() > 128) {
            label = customLabel.toString().substring(0, 128);
        } else {
            label = customLabel.toString();
        }
        return label;
    }

    private static String getOemNameFromCache(ComponentName componentName, UserHandle userHandle) {
        CharSequence oemName;
        IconCache cache = LauncherApplication.getActiveInstance().getIconCache();
        if (cache == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(componentName);
        oemName = cache.getTitle(intent, new UserHandleCompat(userHandle));
        // A cache miss is returned as null, which the caller treats the same as an empty title.
        if (oemName == null) {
            return null;
        }
        return oemName.toString();
    }

    private static CharSequence getOemNameFromAppRes(ActivityInfo activityInfo, PackageManager mgr) {
        return getOemNameFromAppRes(activityInfo.metaData, activityInfo.applicationInfo, mgr);
    }

    public static CharSequence getOemNameFromAppRes(ApplicationInfo appInfo, PackageManager mgr) {
        if (appInfo == null || mgr == null) {
            return "";
        }
        return getOemNameFromAppRes(appInfo.metaData, appInfo, mgr);
    }

    private static CharSequence getOemNameFromAppRes(Bundle metaData, ApplicationInfo appInfo, PackageManager mgr) {
        if (metaData == null || appInfo == null || mgr == null) {
            return "";
        }
        // Bundle.getInt yields 0 when the key is absent or not an int, so the check below treats 0
        // and negative values as "no custom name".
        int resId = metaData.getInt("oem_name");
        if (resId <= 0) {
            return "";
        }
        try {
            // The id belongs to the target app's package, so it must be read through that app's
            // Resources, not the launcher's own.
            Resources appResource = mgr.getResourcesForApplication(appInfo);
            CharSequence title = appResource.getText(resId);
            return title;
        } catch (PackageManager.NameNotFoundException nameNotFoundEx) {
            String msg = String.format(Locale.ENGLISH, "getOemNameFromAppRes. App not found:%s", appInfo.packageName);
            Logger.warn("GetOemName", msg);
            return "";
        } catch (Resources.NotFoundException notFoundEx) {
            String msg2 = String.format(Locale.ENGLISH, "getOemNameFromAppRes. App not found:%s", appInfo.packageName);
            Logger.warn("GetOemName", msg2);
            return "";
        }
    }
}
