package com.huawei.android.launcher.unlock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.launcher.ResolveInfoUserCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulate the API of PackageManager, so that Launcher can use it conveniently
 *

 */
public class LauncherPackageManager {

    /**
     * Get activity info : add PackageManager.MATCH_DIRECT_BOOT_AWARE  and PackageManager.MATCH_DIRECT_BOOT_UNAWARE
     *                     both to using list for getting all activity info even in file-encrypted mode
     * @param intent Intent
     * @param pm PackageManager
     * @param flag flag
     * @return ResolveInfo
     */
    public static ResolveInfo resolveActivity(Intent intent, PackageManager pm, int flag) {
        ResolveInfo resolveInfo = null;
        // A null PackageManager yields null instead of throwing.
        if (pm != null) {
            // Both direct-boot flags are OR-ed into the caller's flags so matching covers
            // components whether or not they are direct-boot aware. Results then do not depend on
            // whether the user's storage is unlocked.
            resolveInfo = pm.resolveActivity(intent, flag | PackageManager.MATCH_DIRECT_BOOT_AWARE
                    | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
        }
        return resolveInfo;
    }

    /**
     * Get activity info : add PackageManager.MATCH_DIRECT_BOOT_AWARE  and PackageManager.MATCH_DIRECT_BOOT_UNAWARE
     *                     both to using list for getting all activity info even in file-encrypted mode
     * @param component ComponentName
     * @param pm PackageManager
     * @param flag flag
     * @return ActivityInfo
     */
    public static ActivityInfo getActivityInfo(ComponentName component, PackageManager pm, int flag)
            throws PackageManager.NameNotFoundException {
        // There is no null check on pm here, unlike the query methods. NameNotFoundException goes
        // to the caller.
        return pm.getActivityInfo(component, flag | PackageManager.MATCH_DIRECT_BOOT_AWARE
                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
    }

    /**
     * Get activity info : add PackageManager.MATCH_DIRECT_BOOT_AWARE  and PackageManager.MATCH_DIRECT_BOOT_UNAWARE
     *                     both to using list for getting all activity info even in file-encrypted mode
     * @param intent Intent
     * @param pm PackageManager
     * @param flag flag
     * @return List<ResolveInfo>
     */
    public static List<ResolveInfo> queryIntentActivities(Intent intent, PackageManager pm, int flag) {
        if (pm == null) {
            // A null PackageManager yields an empty list, so callers can iterate without a null
            // check.
            return new ArrayList<ResolveInfo>(0);
        }
        return pm.queryIntentActivities(intent, flag | PackageManager.MATCH_DIRECT_BOOT_AWARE
                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
    }

    /**
     * Get activity info : add PackageManager.MATCH_DIRECT_BOOT_AWARE  and PackageManager.MATCH_DIRECT_BOOT_UNAWARE
     *                     both to using list for getting all activity info even in file-encrypted mode
     * @param component ComponentName
     * @param pm PackageManager
     * @param flag flag
     * @return ActivityInfo
     */
    public static ActivityInfo getReceiverInfo(ComponentName component, PackageManager pm, int flag)
            throws PackageManager.NameNotFoundException {
        // As with getActivityInfo, pm must be non-null and NameNotFoundException propagates.
        return pm.getReceiverInfo(component, flag | PackageManager.MATCH_DIRECT_BOOT_AWARE
                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
    }

    /**
     * Same to PackageManager.queryBroadcastReceivers function, add two switch to control the value of flag.
     *
     * @param intent Intent
     * @param p pm
     * @param flags flag
     * @return List<ResolveInfo>
     */
    public static List<ResolveInfo> queryBroadcastReceivers(Intent intent, PackageManager p, int flags) {
        // A null intent or PackageManager yields an empty list rather than a call into the
        // framework.
        if (intent == null || p == null) {
            return new ArrayList<ResolveInfo>(0);
        }
        return p.queryBroadcastReceivers(intent, flags | PackageManager.MATCH_DIRECT_BOOT_AWARE
                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
    }

    /**
     * Same to PackageManager.queryBroadcastReceivers function, add two switch to control the value of flag.
     * This method is not support public in android OS, so use reflect.
     *
     * @param intent Intent
     * @param p pm
     * @param flags flag
     * @param userId userId
     * @return List<ResolveInfo>
     */
    public static List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, PackageManager p, int flags,
            int userId) {
        // A fresh list is always returned. Reflection failures caught below leave it empty instead
        // of propagating.
        List<ResolveInfo> listAllReceivers = new ArrayList<ResolveInfo>();
        try {
            Class<?> classPackageManager = PackageManager.class;
            // The lookup is by public signature (Intent, int, int). If the platform lacks it,
            // NoSuchMethodException is caught and the result stays empty.
            Method queryBroadcastReceiversAsUser = classPackageManager.getMethod("queryBroadcastReceiversAsUser",
                    new Class[]{Intent.class, int.class, int.class});

            // invoke queryBroadcastReceiversAsUser
            List receiversList = (List) queryBroadcastReceiversAsUser.invoke(p, intent,
                    flags | PackageManager.MATCH_DIRECT_BOOT_AWARE
                            | PackageManager.MATCH_DIRECT_BOOT_UNAWARE, userId);
            // A null or empty result from the framework leaves the returned list empty.
            if (receiversList != null && receiversList.size() > 0) {
                listAllReceivers.addAll(receiversList);
            }
        } catch (InvocationTargetException e) {
            Logger.err("LauncherPackageManager ", "InvocationTargetException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger.err("LauncherPackageManager ", "NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.err("LauncherPackageManager ", "IllegalAccessException:" + e.getMessage());
        }
        return listAllReceivers;
    }

    /**
     * Set the enable state of an entire component. The value of flags should be PackageManager.DONT_KILL_APP or
     * PackageManager.DONT_KILL_APP.
     *
     * @param componentName ComponentName
     * @param pm pm
     * @param settingState settingState
     * @param flags flag
     */
    public static void setComponentEnabledSetting(ComponentName componentName, PackageManager pm, int settingState,
            int flags) {
        // A null component or PackageManager makes this a no-op.
        if (componentName != null && pm != null) {
            pm.setComponentEnabledSetting(componentName, settingState, flags);
        }
    }

    /**
     * Set the enable state of an entire application package. The value of flags should be
     * PackageManager.DONT_KILL_APP or PackageManager.DONT_KILL_APP.
     *
     * @param packageName apppackage
     * @param pm pm
     * @param settingState settingState
     * @param flags flag
     */
    public static void setApplicationEnabledSetting(String packageName, PackageManager pm, int settingState,
            int flags) {
        if (pm != null) {
            pm.setApplicationEnabledSetting(packageName, settingState, flags);
        }
    }

    /**
     * Look for matched activities for intent in all user profiles
     *
     * @param um UserManager
     * @param intent Intent
     * @param pm PackageManager
     * @param flag flag
     * @return List<ResolveInfoUserCompat>
     */
    public static List<ResolveInfoUserCompat> queryAllUserIntentActivities(UserManager um, Intent intent,
            PackageManager pm, int flag) {
        List<ResolveInfoUserCompat> list = new ArrayList<>();
        // Any null argument yields an empty list.
        if (um == null || intent == null || pm == null) {
            return list;
        }
        List<UserHandle> profiles = um.getUserProfiles();
        UserHandle currentUser = Process.myUserHandle();

        // Results are appended profile by profile, in the order getUserProfiles returns them.
        for (UserHandle user : profiles) {
            boolean isCurrentUser = currentUser.equals(user);
            List<ResolveInfo> apps = PackageManagerEx.queryIntentActivitiesAsUser(pm, intent,
                    flag | PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE,
                    UserHandleEx.getIdentifier(user));
            for (ResolveInfo info: apps) {
                // The current user's activities are always kept. Activities from other profiles
                // are kept only when their app targets Android O or later.
                if (isCurrentUser || info.activityInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
                    list.add(new ResolveInfoUserCompat(info, user));
                }
            }
        }
        return list;
    }
}
