package com.huawei.android.launcher.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.os.UserHandleEx;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * PackageManager Helper
 *
 */
public class PackageManagerHelper {
    /**
     * Launcher-apps wrapper used to look up packages for a specific user profile.
     */
    private final LauncherAppsCompat mLauncherApps;

    public PackageManagerHelper(Context context) {
        mLauncherApps = LauncherAppsCompat.getInstance(context);
    }

    /**
     * this method is used to judge whether the application is suspended
     *
     * @param userAppPackage app package
     * @return whether this application is suspended
     */
    public boolean isAppSuspended(UserAppPackage userAppPackage) {
        // A null package counts as not suspended. A lookup that yields no info also counts as not
        // suspended.
        if (userAppPackage == null) {
            return false;
        }
        ApplicationInfo info = mLauncherApps.getApplicationInfo(
                userAppPackage.getPackageName(), 0, userAppPackage.getUser());
        return info != null && isAppSuspended(info);
    }

    /**
     * this method is used to judge whether the application is suspended
     *
     * @param appInfo app information
     * @return whether this application is suspended
     */
    public static boolean isAppSuspended(ApplicationInfo appInfo) {
        // FLAG_SUSPENDED exists only from API 24, so older releases always report false.
        return VersionUtil.IS_AT_LEAST_NOUGAT && appInfo != null
                && (appInfo.flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
    }

    /**
     * the app could be installed or not
     *
     * @param context the context
     * @param pkgName the package name
     * @return if apk installed return true,else return false
     */
    public static boolean isApkInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // The flag only affects what gets fetched; any package info found at all means the package
        // is installed.
        Optional<PackageInfo> packageInfo =
                getPackageInfo(context.getPackageManager(), pkgName, PackageManager.GET_ACTIVITIES);
        return packageInfo.isPresent();
    }

    /**
     * this method is used to judge whether the application is installed
     *
     * @param context        context
     * @param userAppPackage application package
     * @return whether this application is installed
     */
    public static boolean isAppInstalled(Context context, UserAppPackage userAppPackage) {
        // A missing user is rejected because the lookup needs that profile's user id, not the
        // caller's.
        if (context == null || userAppPackage == null || userAppPackage.getUser() == null) {
            Logger.warn("PackageManagerHelper",
                    "isAppInstalled context: " + context + " userAppPackage: " + userAppPackage);
            return false;
        }
        // Any failure, whether the name is unknown or any other exception, is reported as not
        // installed.
        try {
            int userId = UserHandleEx.getIdentifier(userAppPackage.getUser().getUser());
            ApplicationInfo applicationInfo = PackageManagerEx.getApplicationInfoAsUser(context.getPackageManager(),
                    userAppPackage.getPackageName(), 0, userId);
            return applicationInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("PackageManagerHelper", "isAppInstalled false. Package not found.");
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Judge whether the pkg is a system app
     *
     * @param context the context
     * @param pkgName the package name
     * @return true is system app,else return false
     */
    public static boolean isSystemApp(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            Logger.err("PackageManagerHelper", "isSystemApp's context or package name is null");
            return false;
        }

        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return false;
        }

        // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. A package
        // that cannot be found returns false, not an error.
        return getPackageInfo(manager, pkgName, PackageManager.GET_UNINSTALLED_PACKAGES)
                .map(pkgInfo -> pkgInfo.applicationInfo)
                .map(applicationInfo -> (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                .orElse(false);
    }

    /**
     * Judge whether the pkg is a system app or system uid app
     *
     * @param context app context
     * @param pkgName the package name
     * @return true is system app,else return false
     */
    public static boolean isSystemAppOrSystemUidApp(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            Logger.err("PackageManagerHelper", "isSystemAppOrSystemUidApp context or package name is null");
            return false;
        }

        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return false;
        }

        // Apps running under the system uid count even when FLAG_SYSTEM is not set.
        return getPackageInfo(manager, pkgName, PackageManager.GET_UNINSTALLED_PACKAGES)
                .map(pkgInfo -> pkgInfo.applicationInfo)
                .map(applicationInfo -> ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || (applicationInfo.uid == Process.SYSTEM_UID))
                .orElse(false);
    }

    /**
     * Back end that identifies whether the package is enabled
     *
     * @param packageManager the package manager
     * @param pkgname        the package name
     * @return if the pkg is enabled return true,else return false
     */
    public static boolean checkApkEnabled(PackageManager packageManager, String pkgname) {
        if (packageManager == null) {
            return false;
        }

        // A package that cannot be found is treated the same as a disabled one.
        ApplicationInfo applicationInfo = getApplicationInfo(packageManager, pkgname, 0);
        return applicationInfo != null && applicationInfo.enabled;
    }

    /**
     * Check whether any activity resolves the intent
     *
     * @param context the context
     * @param intent the intent
     * @return if the pkg exist return true,else return false
     */
    public static boolean checkApkExist(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        // Resolves through the application context's package manager. A null or empty result means
        // nothing handles the intent.
        List<ResolveInfo> list = LauncherPackageManager.queryIntentActivities(
                intent, context.getApplicationContext().getPackageManager(), 0);

        return list != null && list.size() != 0;
    }

    /**
     * Detect whether the class exists
     *
     * @param className the class name
     * @return if the class name is exist return true,else return false
     */
    public static boolean checkClassExist(String className) {
        if (className == null) {
            return false;
        }

        // Class.forName also runs the class's static initializer the first time it loads.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException exception) {
            Logger.err("PackageManagerHelper",
                    String.format(Locale.ENGLISH, "checkClassExist class:%s not found.", className));
            return false;
        }
    }

    /**
     * Event package filter
     *
     * @param packageName the packagename
     * @param action      the action
     * @return the intent filter for the package and actions
     */
    public static IntentFilter getPackageFilter(String packageName, String... action) {
        // With no actions passed, the filter gets no actions.
        IntentFilter filter = new IntentFilter();
        for (String actionInfo : action) {
            filter.addAction(actionInfo);
        }
        // The scheme and literal (0) scheme-specific part limit matches to package: URIs naming
        // exactly this package, as sent with package broadcasts.
        filter.addDataScheme("package");
        filter.addDataSchemeSpecificPart(packageName, 0);
        return filter;
    }

    /**
     * query the application's info
     *
     * @param packageManager the package manager
     * @param pkgName        the package name
     * @param flag           the flag
     * @return the application info
     */
    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String pkgName, int flag) {
        // A NameNotFoundException leaves this null, so both failure paths return null. A null
        // manager also returns null.
        ApplicationInfo packageInfo = null;
        if (packageManager != null) {
            try {
                packageInfo = packageManager.getApplicationInfo(pkgName, flag);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.info("PackageManagerHelper", "getApplicationInfo failed. pkg:" + pkgName);
            } catch (RuntimeException e) {
                Logger.info("PackageManagerHelper", "getApplicationInfo. Unexpected error. pkg:" + pkgName);
                return null;
            }
        }
        return packageInfo;
    }

    /**
     * query the package info
     *
     * @param packageManager the package manager
     * @param pkgName the package name
     * @param flag the flag
     * @return the package information, or empty if not found
     */
    public static Optional<PackageInfo> getPackageInfo(PackageManager packageManager, String pkgName, int flag) {
        // An empty package name is rejected before the call. Every lookup failure becomes an empty
        // Optional rather than an exception.
        if (packageManager == null || TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err("PackageManagerHelper", "getPackageInfo failed. Package:" + pkgName);
            return Optional.empty();
        } catch (RuntimeException e) {
            Logger.err("PackageManagerHelper", "getPackageInfo. Unknown error. Package:" + pkgName);
            return Optional.empty();
        }
        return Optional.of(packageInfo);
    }

    /**
     * Place the package name and usrid combine into one string
     *
     * @param packageName the package name
     * @param userId the user id
     * @return placing a string
     */
    public static String getPackageNameForUser(String packageName, long userId) {
        // Builds a key unique per user, e.g. "com.example.app" and 10 give "com.example.app@10".
        return packageName + "@" + userId;
    }

    /**
     * Place the the package name and user id combine into one string
     *
     * @param componentName the component name
     * @param userId the user id
     * @return placing a string
     */
    public static String getPackageNameForUser(ComponentName componentName, long userId) {
        // Uses ComponentName.toString, e.g.
        // "ComponentInfo{com.example.app/com.example.app.Main}@10".
        return componentName + "@" + userId;
    }

    /**
     * Check whether the two ComponentName are equal
     *
     * @param c1 the first ComponentName
     * @param c2 other one ComponentName
     * @return if two ComponentName are equal return true,else return false
     */
    public static boolean isSameComponentName(ComponentName c1, ComponentName c2) {
        // Two nulls are not equal. The short class name drops the package prefix, so ".Main" and
        // "com.example.app.Main" in package com.example.app compare equal.
        if (c1 == null || c2 == null) {
            return false;
        }

        if (!c1.getPackageName().equals(c2.getPackageName())) {
            return false;
        }
        if (!c1.getShortClassName().equals(c2.getShortClassName())) {
            return false;
        }
        return true;
    }

    /**
     * Detection of permission
     *
     * @param context the context
     * @param permission the permission
     * @return if the permission is granted return true,else return false
     */
    public static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            Logger.warn("PackageManagerHelper", "checkPermission context = null!");
            return false;
        }
        // Outside an incoming binder transaction, these return this process's own uid and pid.
        int otherUid = Binder.getCallingUid();
        int otherPid = Binder.getCallingPid();
        return PackageManager.PERMISSION_GRANTED == context.checkPermission(permission, otherPid, otherUid);
    }

    /**
     * Component name returned by ResolveInfo
     *
     * @param resolveInfo the resolve information
     * @return the resolve information's component name
     */
    public static ComponentName getComponentNameFromResolveInfo(ResolveInfo resolveInfo) {
        // A null input yields an empty component rather than null. Activity info is preferred over
        // service info.
        if (resolveInfo == null) {
            return new ComponentName("", "");
        } else if (resolveInfo.activityInfo != null) {
            return new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        } else {
            return new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
        }
    }

    /**
     * canUninstall
     *
     * @param packageManager pms
     * @param packageName pkg
     * @return boolean
     */
    public static boolean canUninstall(PackageManager packageManager, String packageName) {
        if (packageManager == null || packageName == null || packageName.length() == 0) {
            return false;
        }

        // Flags stay 0 when the info cannot be read, so an unknown package reports true. Both
        // system apps and updated system apps are excluded.
        int flags = 0;
        ApplicationInfo applicationInfo = getApplicationInfo(packageManager, packageName, 0);
        if (applicationInfo != null) {
            flags = applicationInfo.flags;
        }
        return ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                && (flags & ApplicationInfo.FLAG_SYSTEM) == 0);
    }

    public static void uninstallSinglePackage(Context context, String packageName,
                                              UserHandle user, boolean isChecked) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Logger.info("PackageManagerHelper", "uninstallSinglePackage user = " + user.toString() + "uninstallPkg = "
                + packageName + " isChecked " + isChecked);
        // isChecked is inverted: a checked option means the data is not kept.
        uninstallSelectePackages(context, new String[]{packageName}, user, new boolean[]{!isChecked});
    }

    /**
     * Uninstall a single or multiple third-party apps of the specified user
     *
     * @param context the context
     * @param uninstallPkgs packagenames
     * @param user uninstall user
     * @param isKeepData keep data
     */
    public static void uninstallSelectePackages(Context context, String[] uninstallPkgs, UserHandle user,
                                                boolean[] isKeepData) {
        // isKeepData is matched to uninstallPkgs by index, one entry per package.
        if (context == null || user == null) {
            return;
        }
        Intent uninstallResultIntent = new Intent();
        uninstallResultIntent.setAction("com.huawei.android.launcher.ACTION_GET_UNINSTALL_RESULT");
        String packageName = context.getPackageName();
        // An explicit package means only this app receives the result broadcast.
        uninstallResultIntent.setPackage(packageName);
        // The request code comes from this app's package name, so every call reuses one
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE stops the
        // installer from altering it.
        PendingIntent backIntent = PendingIntent.getBroadcast(context, packageName.hashCode(),
                uninstallResultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent uninstallIntent = new Intent("com.android.packageinstaller.intent.action.DELETE_PACKAGES_SILENT");
        uninstallIntent.putExtra("com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_PKGS", uninstallPkgs);
        uninstallIntent.putExtra("com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_KEEP_DATA", isKeepData);
        // Uninstalls only for the given user, never for all users.
        uninstallIntent.putExtra("android.intent.extra.UNINSTALL_ALL_USERS", false);
        uninstallIntent.putExtra("com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_PENDINGTENT", backIntent);
        // The user extra is sent only for non-owner users; owner requests go without it.
        if (!UserHandleEx.OWNER.equals(user)) {
            uninstallIntent.putExtra("android.intent.extra.USER",
                    user);
        }
        uninstallIntent.setPackage("com.android.packageinstaller");
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only receivers holding this permission get the request.
        context.sendBroadcast(uninstallIntent,
                "com.android.packageinstaller.permission.REQUEST_DELETE_PACKAGES");
        Logger.info("PackageManagerHelper", String.format(Locale.ENGLISH,
                "uninstallSelectePackages sendBroadcast uninstallIntent = %s", uninstallIntent));
    }

    /**
     * Check whether the application exists
     *
     * @param context the context
     * @param packageName the package name
     * @return whether the application exists
     */
    public static boolean isAppExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        // A package counts as existing if its application info can be read, enabled or not.
        ApplicationInfo applicationInfo = getApplicationInfo(context.getPackageManager(), packageName, 0);
        return applicationInfo != null;
    }

    /**
     * @param context :the environment of current app
     * @param packageName :application package name
     * @return whether ohosApplication contain ohosApp
     */
    public static boolean isOhosApplication(Context context, String packageName) {
        if (context == null) {
            Logger.info("PackageManagerHelper", "the context is null");
            return false;
        }
        // A null package name reaches the lookup. Any failure there yields false.
        ApplicationInfo ohosAppInfo = PackageManagerHelper.getApplicationInfo(context.getPackageManager(),
                packageName, 0);
        if (ohosAppInfo == null) {
            Logger.info("PackageManagerHelper", "can not find the ApplicationInfo");
            return false;
        }
        // Tests bit 0x2000 of the extended vendor flags.
        return (new ApplicationInfoEx(ohosAppInfo).getHwFlags() & 0x2000) != 0;
    }
}
