package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * Desc: enables or disables launcher components
 *
 */
public class HomeSwitcher {
    /**
     * A null context is ignored silently here, while disableLauncherType logs it. DONT_KILL_APP
     * keeps the process alive while the component state changes.
     */
    public static void enableLauncherType(Context context, ComponentName clsName) {
        if (null == context) {
            return;
        }

        LauncherPackageManager.setComponentEnabledSetting(clsName, context.getPackageManager(),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disableLauncherType(Context context, ComponentName clsName) {
        if (null == context) {
            Logger.err("HomeSwitcher ", " disableLauncherType context is null");
            return;
        }

        LauncherPackageManager.setComponentEnabledSetting(clsName, context.getPackageManager(),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
