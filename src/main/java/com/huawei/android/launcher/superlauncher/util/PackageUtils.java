/*
 * Package queries that never throw to the caller. A package counts as system when it carries
 * FLAG_SYSTEM or runs as the system uid. getPackageInfo turns lookup failures into an empty
 * Optional. isDesktopApp checks for any MAIN/LAUNCHER activity.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class PackageUtils {
    /**
     * 是否为系统应用或系统uid应用
     *
     * @param context Context
     * @param pkgName 应用包名
     * @return 是否为系统应用或系统uid应用
     */
    public static boolean isSystemAppOrSystemUidApp(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            Logger.err("PackageUtils", "isSystemAppOrSystemUidApp context or package name is null");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        // Any failed lookup, or a missing applicationInfo, gives false.
        return getPackageInfo(pm, pkgName, 0).map(pkgInfo -> pkgInfo.applicationInfo).map(appInfo ->
                ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || appInfo.uid == Process.SYSTEM_UID
        ).orElse(false);
    }

    public static Optional<PackageInfo> getPackageInfo(PackageManager pm, String packageName, int flag) {
        if (pm == null || TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        PackageInfo pkgInfo;
        try {
            pkgInfo = pm.getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException ignore) {
            Logger.err("PackageUtils", "getPackageInfo failed. Package:" + packageName);
            return Optional.empty();
        } catch (RuntimeException ignore) {
            String msgFormat = "getPackageInfo. Unknown error. Package:%s";
            Logger.err("PackageUtils", String.format(Locale.ENGLISH, msgFormat, packageName));
            return Optional.empty();
        }
        return Optional.of(pkgInfo);
    }

    public static boolean isDesktopApp(Context activity, String packageName) {
        if (activity == null) {
            return false;
        }
        // 查找Launcher Activity
        Intent mainIntent = new Intent();
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setAction(Intent.ACTION_MAIN);
        // With a null name the intent has no package filter, so the result is true whenever any
        // launcher activity exists on the device.
        if (packageName != null) {
            mainIntent.setPackage(packageName);
        }
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
        return !CollectionUtil.isListEmpty(list);
    }
}
