/*
 * Launches a combination item as two apps side by side in split screen. The entry method stops
 * with a log when either child is missing, and shows a toast when either package is updating. When
 * a child's launch is restricted, only that child's intent is started in the usual way. Otherwise
 * each child becomes a pair of an argument Bundle and its launch Intent, and both pairs go to a
 * split-screen method looked up by reflection; failures are logged rather than thrown.
 */
package com.huawei.android.launcher.combinationshortcut;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CombinationShortcutManager {

    /**
     * 启动组合应用入口
     *
     * @param launcher 传入的activity
     * @param optsBundle 启动参数
     * @param combShortcutInfo 组合态信息
     */
    public static void launcherCombinationShortcut(Context launcher, Bundle optsBundle,
        CombinationShortcutInfo combShortcutInfo) {
        if (combShortcutInfo == null || combShortcutInfo.getPrimShortcut() == null
            || combShortcutInfo.getSecShortcut() == null) {
            Logger.warn("CombinationShortcutManager", "the launcherCombinationShort is called with null parameter");
            return;
        }

        final ShortcutInfo primShortcutInfo = combShortcutInfo.getPrimShortcut();
        final ShortcutInfo secShortcutInfo = combShortcutInfo.getSecShortcut();

        // 应用更新中时显示Toast提示
        if (ActivityUtil.isPackageUpdating(primShortcutInfo.getInfoPackageName())
            || ActivityUtil.isPackageUpdating(secShortcutInfo.getInfoPackageName())) {
            LauncherApplication.showToast(R.string.update_package_message, Toast.LENGTH_SHORT);
            Logger.info("CombinationShortcutManager", "the CombinationShortcut is updating");
            return;
        }

        // The primary child is checked first, so if both are restricted only the primary's intent
        // is started.
        ShortcutInfo restrictedItemInfo = null;
        if (RestrictedAppUtilities.checkShortcutLaunchRestricted(primShortcutInfo)) {
            restrictedItemInfo = primShortcutInfo;
        } else if (RestrictedAppUtilities.checkShortcutLaunchRestricted(secShortcutInfo)) {
            restrictedItemInfo = secShortcutInfo;
        }
        if (restrictedItemInfo == null) {
            startCombinationShortcut(launcher,
                new Pair<>(packageBundle(primShortcutInfo, optsBundle), primShortcutInfo.getIntent()),
                new Pair<>(packageBundle(secShortcutInfo, optsBundle), secShortcutInfo.getIntent()));
        } else {
            try {
                // Only ActivityNotFoundException is caught here; other exceptions from
                // startActivity reach the caller.
                launcher.startActivity(restrictedItemInfo.getIntent(), optsBundle);
            } catch (ActivityNotFoundException e) {
                Logger.err("CombinationShortcutManager", "startActivity failed.");
            }
        }
    }

    /**
     * Builds a Bundle with type "activity", the child's package, its user id and the launch
     * options. The same optsBundle object is placed in both children's Bundles.
     */
    private static Bundle packageBundle(ShortcutInfo shortcutInfo, Bundle optsBundle) {
        Bundle args = new Bundle();
        args.putString("type", "activity");
        args.putString("packageName", shortcutInfo.getInfoPackageName());
        args.putInt("userId", shortcutInfo.getUserId());
        args.putBundle("options", optsBundle);
        return args;
    }

    private static void startCombinationShortcut(
        Context launcher, Pair<Bundle, Intent> primItemBundle, Pair<Bundle, Intent> secItemBundle) {
        try {
            // The class and method are looked up by name on every launch. If either is absent, the
            // exception is caught and only logged, so nothing starts and the caller gets no
            // signal.
            Class<?> managerClass = Class.forName("com.huawei.android.app.ActivityManagerEx");
            Method startSplitMethod = managerClass.getDeclaredMethod("startToSplitScreen",
                Context.class, Pair.class, Pair.class);
            // Called on a new instance made with newInstance, so the class needs an accessible
            // no-argument constructor.
            startSplitMethod.invoke(managerClass.newInstance(), launcher, primItemBundle, secItemBundle);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
            | InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn("CombinationShortcutManager", "Combination shortcut starts known exception");
        } catch (Exception e) {
            Logger.warn("CombinationShortcutManager", "Combination shortcut starts unknown exception");
        }
    }
}
