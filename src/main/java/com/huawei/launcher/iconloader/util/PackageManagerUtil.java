/*
 * Looks up a package's PackageInfo, choosing the flags form that suits the running API level, and
 * turns every failure into a logged null result.
 */
package com.huawei.launcher.iconloader.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

/**
 * 使用pm的util类
 *
 */
public final class PackageManagerUtil {
    /**
     * 获取packageInfo
     *
     * @param pm      pm
     * @param pkgName pkgName
     * @param flags   flags
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfo(PackageManager pm, String pkgName, int flags) {
        // A null manager or a null or empty name returns null without calling the manager, so
        // callers must handle null here too.
        if (pm == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            // android.os.Build.VERSION_CODES.TIRAMISU为33
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the int flags are wrapped in PackageInfoFlags; lower levels pass the
                // int directly.
                packageInfo = pm.getPackageInfo(pkgName, PackageManager.PackageInfoFlags.of(flags));
            } else {
                packageInfo = pm.getPackageInfo(pkgName, flags);
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // Both catch branches leave packageInfo null, so a missing package and any other
            // runtime failure look the same to the caller.
            Logger.err("PackageManagerUtil", "getPackageInfo NameNotFoundException.packageName = " + pkgName);
        } catch (RuntimeException exception) {
            Logger.err("PackageManagerUtil", "getPackageInfo exception .packageName = " + pkgName);
        }
        return packageInfo;
    }
}
