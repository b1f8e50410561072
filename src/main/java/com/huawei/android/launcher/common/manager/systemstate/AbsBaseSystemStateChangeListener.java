/*
 * Base for system state listeners that supplies a helper for turning a launch intent into an
 * activity of the current user. getAvailableActivityInfo first resolves the intent's exact
 * component; if that fails, it falls back to the first activity listed for the same package. It
 * returns null when neither lookup finds anything or when the intent has no component or package
 * name.
 */
package com.huawei.android.launcher.common.manager.systemstate;

import android.content.Intent;

import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * 抽象系统属性变化监听器
 *
 */
public abstract class AbsBaseSystemStateChangeListener implements ISystemStateChangeListener {
    private static final String TAG = "AbsBaseSystemStateChangeListener";

    /**
     * 获取可用的LauncherActivityInfoCompat
     */
    protected LauncherActivityInfoCompat getAvailableActivityInfo(Intent intent) {
        // Both lookups below need the component's package name, so an intent without an explicit
        // component is rejected before either runs.
        if (intent == null || intent.getComponent() == null
            || intent.getComponent().getPackageName() == null) {
            Logger.info(TAG, "getAvailableActivityInfo: invalid parameters");
            return null;
        }
        // Only the calling process's own user is searched; activities in other profiles are not
        // considered.
        UserHandleCompat currentUser = UserHandleCompat.myUserHandle();
        LauncherActivityInfoCompat availableActivityInfo = LauncherAppsCompat
            .getInstance(AbsBaseLauncherApplication.getApplication()).resolveActivity(intent, currentUser);
        if (availableActivityInfo == null) {
            Logger.info(TAG, "getAvailableActivityInfo: package intent updated, old "
                + "component is:" + intent.getComponent());

            List<LauncherActivityInfoCompat> matchPackages = LauncherAppsCompat.getInstance(
                AbsBaseLauncherApplication.getApplication()).getActivityList(intent.getComponent().getPackageName(),
                currentUser);
            if (!CollectionUtil.isListEmpty(matchPackages)) {
                // The fallback takes the first entry in the returned order, so with several
                // activities in the package, which one is chosen depends on that order.
                availableActivityInfo = matchPackages.get(0);
            }
        }
        return availableActivityInfo;
    }
}
