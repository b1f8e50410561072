package com.huawei.android.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

    /**
     * Leaves the running home for the home of the launcher type given (1 standard, 4 drawer, 5 new
     * simple; any other value gives the standard one): only that home's component stays enabled, and
     * it is started in place of the activity.
     */
    public static void changeHomeTo(Activity activity, int launcherType) {
        ComponentName target = launcherType == 4 ? LauncherConstants.DRAWERHOME_COMPONENT
                : launcherType == 5 ? LauncherConstants.NEWSIMPLEHOME_COMPONENT : LauncherConstants.UNIHOME_COMPONENT;
        enableLauncherType(activity, target);
        for (ComponentName home : new ComponentName[] {LauncherConstants.UNIHOME_COMPONENT,
                LauncherConstants.DRAWERHOME_COMPONENT, LauncherConstants.NEWSIMPLEHOME_COMPONENT,
                LauncherConstants.SIMPLEHOME_COMPONENT}) {
            if (!home.equals(target)) {
                disableLauncherType(activity, home);
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
    }

    /**
     * Leaves the running home for the standard one.
     */
    public static void changeToUnihome(Activity activity) {
        changeHomeTo(activity, 1);
    }
}
