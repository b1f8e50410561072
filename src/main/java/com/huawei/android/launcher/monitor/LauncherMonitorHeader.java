/*
 * Builds a plain-text header of four "Name: value" lines, each ending in the platform line
 * separator: package name, APK version, bug type and scene definition. The version comes from a
 * static lookup that caches the package manager's versionName in a class-wide field. After the
 * first non-empty result, every instance and every package name gets that cached value.
 */
package com.huawei.android.launcher.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

public class LauncherMonitorHeader {
    private Context mContext;

    /**
     * Shared by all instances; empty means not yet resolved, so each lookup retries the package
     * manager until a non-empty version is stored.
     */
    private static String mApkVersion = "";

    public LauncherMonitorHeader(Context context) {
        mContext = context;
    }

    /**
     * 获取上报头
     * @param bugType 上报类型
     * @param sceneDef 上报描述
     * @return java.lang.String 上报头字符串
     */
    public String getMonitorHeader(int bugType, int sceneDef) {
        StringBuilder monitorHeader = new StringBuilder(256);
        monitorHeader.append("Package").append(": ").append("com.huawei.android.launcher").append(System.lineSeparator());
        // Looks up the same package name written on the Package line.
        String apkVersion = getAppVersionName(mContext, "com.huawei.android.launcher");
        monitorHeader.append("APK version").append(": ").append(apkVersion).append(System.lineSeparator());
        monitorHeader.append("Bug type").append(": ").append(bugType).append(System.lineSeparator());
        monitorHeader.append("Scene def").append(": ").append(sceneDef).append(System.lineSeparator());
        return monitorHeader.toString();
    }

    /**
     * 获取应用Apk版本号
     * @param context 上下文
     * @param packageName 应用包名
     * @return java.lang.String Apk版本号
     */
    public static String getAppVersionName(Context context, String packageName) {
        // The cached value is returned whatever packageName is passed.
        if (!mApkVersion.isEmpty()) {
            return mApkVersion;
        }
        if (context == null) {
            return mApkVersion;
        }
        try {
            // When no package info is found, or versionName is null, orElse keeps the current
            // cached value, which is empty at this point.
            mApkVersion = PackageManagerHelper.getPackageInfo(context.getPackageManager(), packageName, 0).map(
                packageInfo -> packageInfo.versionName).orElse(mApkVersion);
            // An empty version returns "" and leaves the cache empty, so the next call queries
            // again.
            if (TextUtils.isEmpty(mApkVersion)) {
                return "";
            }
        } catch (Exception e) {
            // On failure the field keeps its prior value, which is returned below.
            Logger.warn("LauncherMonitorHeader.getAppVersionName Exception.");
        }
        return mApkVersion;
    }
}
