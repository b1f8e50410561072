/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.PackageManagerEx: the vendor's per-app
 * lists (forced dark mode, split-screen capable apps) are system configuration this host does not
 * have, so no app is listed.
 */
package com.huawei.android.app;

import java.util.List;

public class PackageManagerEx {
    /** 1 when the vendor forces dark mode on the app; no app has that setting here. */
    public static int getForceDarkSetting(String packageName) {
        return 0;
    }

    /** The vendor's list of apps that may share the screen; null when the system has none. */
    public static List<String> getSupportSplitScreenApps() {
        return null;
    }
}
