package com.huawei.android.launcher.abilityformmanager.utils;

/**
 * An app in the service card lists: its name and package.
 */
public class AppInfo {
    private final String mAppName;

    private final String mPackageName;

    public AppInfo(String appName, String packageName) {
        mAppName = appName;
        mPackageName = packageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
