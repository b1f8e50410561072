package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether an app runs as an instant app (run without being installed).
 */
public class InstantAppResolver {
    private InstantAppResolver() {
    }

    public static InstantAppResolver newInstance(Context context) {
        return new InstantAppResolver();
    }

    public boolean isInstantApp(ApplicationInfo info) {
        return info != null && info.isInstantApp();
    }
}
