/*
 * Keeps the package lists and system settings that decide which apps can be shown on a connected
 * sink device. Package lists and per-app orientation rules are passed to a system activity-manager
 * extension through reflection. canTransfer and getRunningApp use the same gates in the same
 * order: a non-empty name, not hidden, not block-listed, then membership in a list. That list is
 * sAllAppList when the sink reports the CAR device type, and the build manager's visible app list
 * otherwise. sAllAppList is static shared state that only setAllAppList and clearAllAppList write.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.appload.HiddenIconsMgr;
import com.huawei.android.launcher.castworkspace.manager.CastWhiteListManager;
import com.huawei.android.launcher.superlauncher.entity.OrientationAdjustment;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class AppListUtils {
    private static final String TAG = "AppListUtils";

    /**
     * A CopyOnWriteArrayList lets contains() calls from any thread run while setAllAppList
     * replaces the contents. canTransfer and getRunningApp read it only when the sink device type
     * is CAR.
     */
    private static List<String> sAllAppList = new CopyOnWriteArrayList<>();

    /**
     * Passes the list unchanged to a static method that is looked up by name at run time. A null
     * list sends nothing, but an empty list is still sent. Every reflection failure is logged and
     * swallowed, so the caller cannot tell whether the call took effect.
     */
    public static void setForceLandscapeTrustlist(List<String> forceLandList) {
        if (forceLandList == null) {
            return;
        }
        try {
            Logger.info(TAG, "forceLandList.size = " + forceLandList.size());
            Class<?> cls = Class.forName("com.huawei.android.app.ActivityManagerEx");
            Method method = cls.getMethod("setForceLandscapeTrustlist", List.class);
            // The receiver is null because the target method is static.
            method.invoke(null, forceLandList);
        } catch (InvocationTargetException e) {
            Logger.err(TAG, "Invocation setForceLandscapeTrustlist Exception");
        } catch (NoSuchMethodException e) {
            Logger.err(TAG, "No setForceLandscapeTrustlist Method");
        } catch (IllegalAccessException e) {
            Logger.err(TAG, "setForceLandscapeTrustlist: IllegalAccessException");
        } catch (java.lang.ClassNotFoundException e) {
            Logger.err(TAG, "com.huawei.android.app.ActivityManagerEx NotFoundException");
        } catch (SecurityException e) {
            Logger.err(TAG, "setForceLandscapeTrustlist SecurityException");
        }
    }

    /**
     * 设置应用投屏方向控制信息
     *
     * @param configs 应用投屏方向控制信息
     */
    public static void setOrientationAdjustmentList(List<OrientationAdjustment> configs) {
        final List<Bundle> realList;
        // Unlike setForceLandscapeTrustlist, a null or empty input still makes the call, with an
        // empty list, so the system side gets an explicit "no rules" update.
        if (configs == null || configs.isEmpty()) {
            realList = Collections.emptyList();
        } else {
            // Null entries are dropped before conversion, so toBundle never gets null.
            realList = configs.stream().filter(Objects::nonNull).map(AppListUtils::toBundle)
                    .collect(Collectors.toList());
        }

        try {
            Logger.info(TAG, "setOrientationAdjustmentList: size = " + realList.size());
            Class<?> cls = Class.forName("com.huawei.android.app.ActivityManagerEx");
            Method method = cls.getMethod("setSpecialOrientationRules", List.class);
            method.invoke(null, realList);
        } catch (InvocationTargetException ignore) {
            Logger.err(TAG, "setOrientationAdjustmentList：InvocationTargetException");
        } catch (NoSuchMethodException ignore) {
            Logger.err(TAG, "setOrientationAdjustmentList：NoSuchMethodException");
        } catch (IllegalAccessException ignore) {
            Logger.err(TAG, "setOrientationAdjustmentList：IllegalAccessException");
        } catch (java.lang.ClassNotFoundException ignore) {
            Logger.err(TAG, "setOrientationAdjustmentList：ClassNotFoundException");
        } catch (SecurityException ignore) {
            Logger.err(TAG, "setOrientationAdjustmentList：SecurityException");
        } catch (Exception ignore) {
            Logger.err(TAG, "setOrientationAdjustmentList：error");
        }
    }

    /**
     * Checks run cheapest first and any one can reject. For example, a package that is in the
     * visible list but hidden returns false before the list is ever checked.
     */
    public static boolean canTransfer(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // 应用隐藏的应用不能select
        if (HiddenIconsMgr.getInstance().isHidden(packageName)) {
            return false;
        }

        // 判断该应用包名是否处于黑名单内
        if (isBlockApp(packageName)) {
            Logger.warn(TAG, "can not canTransfer packageName :" + packageName);
            return false;
        }

        // On a CAR sink only sAllAppList counts. A package that is in the visible list but not in
        // sAllAppList is rejected there, and the reverse is rejected on other sinks.
        if (isDeviceCar()) {
            return sAllAppList.contains(packageName);
        } else {
            return SpLauncherBuildManager.getInstance().getVisibleAppList().contains(packageName);
        }
    }

    private static boolean isBlockApp(String packageName) {
        // If the manager or its block list is missing, the package is treated as not blocked.
        return Optional.ofNullable(CastWhiteListManager.getInstance())
                .map(CastWhiteListManager::getBlocklistAppList)
                .map(blockList -> blockList.contains(packageName))
                .orElse(false);
    }

    private static boolean isDeviceCar() {
        // A missing manager, state or device type falls back to the UNKNOWN_TYPE ordinal, so the
        // result is false. Device types are compared by their enum ordinals, not by the enum
        // values.
        return Optional.ofNullable(SuperLauncherStateManager.getInstance())
                .map(SuperLauncherStateManager::getSuperLauncherState)
                .map(SuperLauncherState::getSinkDeviceType)
                .orElse(DeviceBasicInfo.DeviceType.UNKNOWN_TYPE.ordinal())
                == DeviceBasicInfo.DeviceType.CAR.ordinal();
    }

    /**
     * 获取包名对应的label值
     *
     * @param context Context
     * @param packageName 包名
     * @return 包名对应的label值
     */
    public static String getAppName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Logger.warn(TAG, "getAppName package manager is null");
                return null;
            }
            // Flags 0 is enough because only the ApplicationInfo is needed to load the label.
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            if (app == null) {
                Logger.warn(TAG, "getAppName applicationInfo is null, package name: " + packageName);
                return null;
            }
            CharSequence label = pm.getApplicationLabel(app);
            // A label that is a CharSequence but not a String, such as styled text, gives null,
            // not its text.
            return label instanceof String ? (String) label : null;
        } catch (PackageManager.NameNotFoundException ignore) {
            Logger.warn(TAG, "getAppName applicationInfo exception, package name: " + packageName);
        }
        return null;
    }

    /**
     * 获取前台应用
     *
     * @return 返回前台应用
     */
    public static ActivityManagerWrapperEx.RunningTaskInfo getRunningApp() {
        List<ActivityManagerWrapperEx.RunningTaskInfo> taskInfoList;
        try {
            taskInfoList = ActivityManagerWrapperEx.getInstance().getVisibleTasks();
        } catch (NoSuchMethodError e) {
            Logger.err(TAG, "getRunningApp, getVisibleTasks NoSuchMethodError");
            return null;
        }
        if (taskInfoList.isEmpty()) {
            Logger.warn(TAG, "getRunningApp taskInfoList empty");
            return null;
        }
        List<String> visibleAllPackageList = SpLauncherBuildManager.getInstance().getVisibleAppList();
        // Tasks are checked in the order getVisibleTasks returns them, and the first one that
        // passes every check is returned.
        for (ActivityManagerWrapperEx.RunningTaskInfo taskInfo : taskInfoList) {
            Logger.info(TAG, "RunningTaskInfo, base: " + taskInfo.baseActivity + ", win: " + taskInfo.windowMode);
            if (taskInfo.baseActivity == null) {
                continue;
            }
            // 只处理全屏窗口模式
            if (taskInfo.windowMode != 1) {
                continue;
            }
            String packageName = taskInfo.baseActivity.getPackageName();
            if (TextUtils.isEmpty(packageName) || HiddenIconsMgr.getInstance().isHidden(packageName)) {
                continue;
            }
            // 判断该应用包名是否处于黑名单内
            if (isBlockApp(packageName)) {
                Logger.info(TAG, "getRunningApp packageName in block list");
                continue;
            }
            // On a CAR sink a package in sAllAppList is accepted here. If it is not there, it
            // still falls through to the visible-list check below, so on CAR either list is
            // enough, unlike in canTransfer.
            if (isDeviceCar() && AppListUtils.sAllAppList.contains(packageName)) {
                return taskInfo;
            }
            if (visibleAllPackageList.contains(packageName)) {
                return taskInfo;
            }
        }
        return null;
    }

    /**
     * 获取前台应用包名
     *
     * @return 前台应用包名
     */
    public static String getRunningPkgName() {
        ActivityManagerWrapperEx.RunningTaskInfo taskRunningTaskInfo = AppListUtils.getRunningApp();
        // Callers get an empty string, never null, when no qualifying task is found.
        if (taskRunningTaskInfo == null) {
            return "";
        }
        ComponentName topActivity = taskRunningTaskInfo.baseActivity;
        return topActivity != null ? topActivity.getPackageName() : "";
    }

    public static String getReplaceValueForBo(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        if (value.endsWith("\u0f44\u0f0b\u0f0d")) {
            value = value.substring(0, value.length() - 1);
        } else if (value.endsWith("\u0f40") || value.endsWith("\u0f42")) {
            value += "\u0f0b";
        }
        return value.replace("\u0f0d", "\u0f0b");
    }

    private static Bundle toBundle(OrientationAdjustment orientationAdjustment) {
        // One Bundle per rule, holding the package name, the version as a long, the element index
        // as an int and the element string, under the fixed keys that setSpecialOrientationRules
        // receives.
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", orientationAdjustment.getPackageName());
        bundle.putLong("key_package_version", orientationAdjustment.getVersion());
        bundle.putInt("key_element_index", orientationAdjustment.getIndex());
        bundle.putString("key_element", orientationAdjustment.getElement());
        return bundle;
    }

    /**
     * 设置所有的应用列表
     *
     * @param allPackageList 所有的应用列表
     */
    public static void setAllAppList(List<String> allPackageList) {
        // Clearing and adding are two separate atomic steps, so a reader running between them sees
        // an empty list and rejects every package on a CAR sink for that moment.
        sAllAppList.clear();
        sAllAppList.addAll(allPackageList);
    }

    /**
     * 清空所有app列表数据
     */
    public static void clearAllAppList() {
        if (sAllAppList != null) {
            sAllAppList.clear();
        }
    }
}
