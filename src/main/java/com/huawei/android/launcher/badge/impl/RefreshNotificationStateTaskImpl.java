/*
 * Refreshes the per-package notification-enabled state that drives top-right badge marks.
 * doBusiness hands the work to a shared thread pool and returns an empty Bundle at once.
 * refreshNotificationState reads every unread-state entry from RightTopMarkUpdaterManager, keeps
 * those flagged true and turns each into a (package name, uid) pair. It then queries
 * NotificationManager through reflection and writes each answer back with setNotificationState.
 * When there are no unread-state entries yet, it only sets the manager's need-refresh flag and
 * stops.
 */
package com.huawei.android.launcher.badge.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.UserHandleEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RefreshNotificationStateTaskImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(final Context context, final BaseCallMethodInvoker.CallMethodParams params) {
        // The refresh runs on a pool thread, so the caller is not blocked by the lookups and
        // reflection. The returned empty Bundle says nothing about whether the refresh later
        // succeeds.
        Executors.THREAD_POOL_EXECUTOR.execute(
            new TaskWrapper(() -> { refreshNotificationState(context); }, "RefreshNotificationState"));
        return new Bundle();
    }

    public void refreshNotificationState(final Context context) {
        Logger.info("RefreshNotificationStateTaskImpl ", " callRefreshNotificationState(), start");
        // Each key is a Bundle carrying "packageName" and "userId". The Boolean value decides
        // whether that package is queried.
        HashMap<Bundle, Boolean> map = RightTopMarkUpdaterManager.getAllUnreadStates();
        if (map.isEmpty()) {
            // With no entries there is nothing to query, so the flag is set to record that the
            // refresh is still owed rather than treating it as done.
            RightTopMarkUpdaterManager.setNeedRefreshNotificationState(true);
            Logger.warn(
                "RefreshNotificationStateTaskImpl ", "getAllUnreadStates(), map is empty, "
                + "set sIsNeedRefreshNotificationState to true");
            return;
        }
        // Only entries whose value is true survive the filter. For example, {A: true, B: false}
        // yields a single pair for A.
        List<Pair<String, Integer>> notificationStateList =
            map.entrySet().stream().filter(entry -> (boolean)entry.getValue()).
            map(entry -> {
                String packageName = entry.getKey().getString("packageName");
                int userId = entry.getKey().getInt("userId");
                // The uid is resolved with the application's active instance rather than the
                // context passed in, since the platform query below is keyed by uid.
                int uid = ProviderCallUtils.getUidByPackageNameAndUserId(LauncherApplication.getActiveInstance(),
                    packageName, userId);
                return new Pair<>(packageName, uid);
            }).collect(Collectors.toList());
        Map<Pair<String, Integer>, Boolean> notificationStateMap =
            getNotificationsEnabledForPackagesFromXML(context, notificationStateList);
        // A null result means the reflective call failed, and an empty one means nothing could be
        // queried. Either way no badge state is changed.
        if (notificationStateMap == null || notificationStateMap.size() == 0) {
            Logger.err("RefreshNotificationStateTaskImpl ",
                " callRefreshNotificationState(), notificationStateMap is empty");
            return;
        }
        notificationStateMap.entrySet().stream().forEach(entry -> {
            // Null keys or values in the platform's result are skipped, not forwarded.
            if (entry.getKey() == null || entry.getValue() == null) {
                return;
            }
            Pair<String, Integer> key = entry.getKey();
            Boolean value = entry.getValue();
            // key.second holds the uid built above, so it is turned back into a user id for
            // setNotificationState. Together with the package name, this matches the userId the
            // entry started with.
            RightTopMarkUpdaterManager.setNotificationState(key.first, value, UserHandleEx.getUserId(key.second));
        });
        Logger.info("RefreshNotificationStateTaskImpl ", " callRefreshNotificationState(), result is success");
    }

    /**
     * Reads the notification enabled state of the given package/uid pairs through the
     * hidden NotificationManager method, invoked by reflection.
     *
     * @param context context
     * @param notificationStatePairList pairs of package name and uid
     * @return the state per pair, an empty map when nothing can be queried, or null on failure
     */
    private Map<Pair<String, Integer>, Boolean> getNotificationsEnabledForPackagesFromXML(
        final Context context, final List<Pair<String, Integer>> notificationStatePairList) {
        // Stays null unless the call returns a Map, so every exception path and any non-Map result
        // make the method return null.
        Map map = null;
        Logger.info("RefreshNotificationStateTaskImpl ", " getNotificationsEnabledForPackagesFromXML(), start");
        // No context or no pairs returns an empty map without touching the system service.
        if (context == null || notificationStatePairList.size() == 0) {
            return new HashMap<>();
        }
        try {
            // "notification" is the name of the platform notification service. The instanceof
            // check below guards against an unexpected object.
            Object service = context.getSystemService("notification");
            NotificationManager nManager = null;
            if (service != null && service instanceof NotificationManager) {
                nManager = (NotificationManager)service;
            }
            if (nManager == null) {
                return new HashMap<>();
            } else {
                // getDeclaredMethod looks only at NotificationManager itself. When the method is
                // absent, NoSuchMethodException is caught below and the result is null.
                Method method = NotificationManager.class.getDeclaredMethod(
                    "getNotificationsEnabledForPackagesFromXML", List.class);
                Object obj = method.invoke(nManager, notificationStatePairList);
                if (obj instanceof Map) {
                    map = (Map<Pair<String, Integer>, Boolean>)obj;
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.err("RefreshNotificationStateTaskImpl ",
                "getNotificationsEnabledForPackagesFromXML IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Logger.err("RefreshNotificationStateTaskImpl ",
                "getNotificationsEnabledForPackagesFromXML InvocationTargetException");
        } catch (NoSuchMethodException e) {
            Logger.err("RefreshNotificationStateTaskImpl ",
                "getNotificationsEnabledForPackagesFromXML NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Logger.err("RefreshNotificationStateTaskImpl ",
                "getNotificationsEnabledForPackagesFromXML IllegalAccessException");
        } catch (Exception e) {
            Logger.err("RefreshNotificationStateTaskImpl ",
                "getNotificationsEnabledForPackagesFromXML Exception");
        } finally {
            // The finally block logs the map, or null, on both the success and the failure paths
            // before the return.
            Logger.info("RefreshNotificationStateTaskImpl ",
                " getNotificationsEnabledForPackagesFromXML(), result map " + map);
        }
        return map;
    }
}
