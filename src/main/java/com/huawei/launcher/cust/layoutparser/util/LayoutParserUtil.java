/*
 * Small helpers for layout parsing. They provide a debug flag read once from a system property and
 * a test for integer strings. They also look up the launchable activity for a component in the
 * current user, build a launch intent for an app, and fetch the widget intent for a component.
 * Helpers that need a Context take it from LauncherApplication.getActiveInstance(), and give an
 * empty list or null when no instance is active.
 */
package com.huawei.launcher.cust.layoutparser.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.LauncherCustProvider;

import java.util.Collections;
import java.util.List;

/**
 * layoutparser 工具类
 *
 */
public class LayoutParserUtil {
    /**
     * 是否输出Log
     */
    public static final boolean IS_DEBUG_LAYOUT = SystemPropertiesEx.getBoolean("ro.config.hw_launcher_debug", false);

    /**
     * 判断一状态是否是数字
     *
     * @param str 判断的字符串
     * @return 是否
     */
    public static boolean isNumeric(String str) {
        // Accepts only what Integer.parseInt accepts, an optional sign and decimal digits within
        // int range: "12" gives true; "1.5", "" and "99999999999" (overflow) give false. A null
        // string also makes parseInt throw NumberFormatException, so it gives false.
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Lists the package's launcher activities for the current user; a null or empty result becomes
     * an immutable empty list, so callers need only check isEmpty.
     */
    private static List<LauncherActivityInfoCompat> getLauncherActivityList(String packageName) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return Collections.emptyList();
        }
        List<LauncherActivityInfoCompat> apps =
                LauncherAppsCompat.getInstance(context).getActivityList(packageName, UserHandleCompat.myUserHandle());
        return apps == null || apps.isEmpty() ? Collections.emptyList() : apps;
    }

    /**
     * 获取应用组件
     *
     * @param component 应用的组件名
     * @return 应用信息
     */
    public static LauncherActivityInfoCompat getLauncherActivityInfo(ComponentName component) {
        // Null is returned for a null component, for a package with no launcher activities, and
        // when no activity matches exactly.
        if (component == null) {
            return null;
        }
        List<LauncherActivityInfoCompat> apps = getLauncherActivityList(component.getPackageName());
        if (apps.isEmpty()) {
            return null;
        }

        LauncherActivityInfoCompat activityInfo = null;
        // The first entry whose ComponentName equals the argument wins, so package and class name
        // must both match.
        for (LauncherActivityInfoCompat compat : apps) {
            if (component.equals(compat.getComponentName())) {
                activityInfo = compat;
                break;
            }
        }
        return activityInfo;
    }

    /**
     * 获取启动应用的Intent
     *
     * @param component 应用的组件名
     * @return 启动应用的Intent
     */
    public static Intent getAppIntent(ComponentName component) {
        // A null component yields a bare intent with no component, action, category or flags,
        // rather than null.
        Intent intent = new Intent();
        if (component == null) {
            return intent;
        }

        intent.setComponent(component);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setFlags replaces any earlier flags, leaving exactly NEW_TASK and RESET_TASK_IF_NEEDED.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * The intent that stands for a widget provider in the layout tables.
     */
    public static Intent getAppWidgetIntent(ComponentName component) {
        // Passes the component straight to LauncherCustProvider, which builds the intent.
        return LauncherCustProvider.getAppWidgetIntent(component);
    }

    /**
     * 获取当前启动的LauncherApplication的PackageManager
     *
     * @return 当前启动的LauncherApplication的PackageManager
     */
    public static PackageManager getPackageManager() {
        // Null when no application instance is active.
        Context context = LauncherApplication.getActiveInstance();
        return context == null ? null : context.getPackageManager();
    }

}
