/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.content.pm.PackageManagerEx: hands on to
 * PackageManager's hidden per-user calls and the package manager service.
 */
package com.huawei.android.content.pm;

import android.app.AppGlobals;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import java.util.List;

public class PackageManagerEx {
    public static PackageInfo getPackageInfoAsUser(PackageManager pm, String packageName, int flags, int userId)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfoAsUser(packageName, flags, userId);
    }

    public static ApplicationInfo getApplicationInfoAsUser(PackageManager pm, String packageName, int flags,
            int userId) throws PackageManager.NameNotFoundException {
        return pm.getApplicationInfoAsUser(packageName, flags, userId);
    }

    public static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager pm, Intent intent, int flags,
            int userId) {
        return pm.queryIntentActivitiesAsUser(intent, flags, userId);
    }

    public static ResolveInfo resolveActivityAsUser(PackageManager pm, Intent intent, int flags, int userId) {
        return pm.resolveActivityAsUser(intent, flags, userId);
    }

    /** The activity the intent resolves to for the user; the type is resolved from the intent itself. */
    public static ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags, int userId)
            throws RemoteException {
        // The resolvedType argument is ignored in this stub, unlike the package manager service's
        // resolveIntent, which matches against the type it is given.
        return AppGlobals.getInitialApplication().getPackageManager().resolveActivityAsUser(intent, flags, userId);
    }

    public static boolean getBlockUninstallForUser(String packageName, int userId) throws RemoteException {
        return AppGlobals.getPackageManager().getBlockUninstallForUser(packageName, userId);
    }
}
