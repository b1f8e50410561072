/*
 * Static helpers for launcher gesture handling: reading the navigation mode from secure settings,
 * broadcasting motion notifications, testing touch events and animation targets, and asking the
 * system to pause chosen tasks on return home. Two mutable statics are shared by all callers with
 * no synchronization: a lazily cached navigation mode and a home-gesture counter. System calls and
 * broadcasts are handed to ThreadPoolManager.executeRunnable, so they finish after the calling
 * method returns and their failures are only logged.
 */
package com.huawei.android.launcher.utils.interact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.SplitScreenStatusChange;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class GestureUtil {
    /**
     * A task whose top activity belongs to a package in this list is never paused; only one
     * package is added.
     */
    private static final List<String> PACKAGES_IGNORE_PAUSE_ADVANCED = new ArrayList<>();
    /**
     * Changed only through increaseHomeGestureTimes and setHomeGestureTimes.
     */
    private static int sHomeGestureTimes = 0;
    /**
     * -1 means the setting has not been read yet; setNavStateCode can set it back to -1 to force a
     * fresh query.
     */
    private static int sNavStateCode = -1;

    static {
        PACKAGES_IGNORE_PAUSE_ADVANCED.add("com.huawei.camera");
    }

    public static boolean isGestureNav() {
        // Only the first call reads settings; later changes are not seen until setNavStateCode
        // overwrites the cache.
        if (sNavStateCode == -1) {
            sNavStateCode = queryDataBaseNavModeCode();
            Logger.info("GestureUtil  sNavStateCode=" + sNavStateCode);
        }
        // Only 1 counts as gesture navigation; an absent setting reads as 0 and gives false.
        if (sNavStateCode == 1) {
            return true;
        }
        return false;
    }

    public static int queryDataBaseNavModeCode() {
        // Falls back to the provider context when no active application instance exists; one of
        // the two must be non-null.
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            context = LauncherProvider.getProviderContext();
        }
        return Settings.Secure.getInt(context.getContentResolver(), "secure_gesture_navigation", 0);
    }

    /**
     * Wraps the category into a one-entry map, queues the broadcast, then hands the same map to
     * SplitScreenStatusChange.
     */
    public static void sendBroadcastToVisual(String category) {
        Map<String, String> extra = new HashMap<>();
        extra.put("category", category);
        sendBroadcastToVisual(extra);
        SplitScreenStatusChange.getInstance().addCount(extra);
    }

    public static void sendBroadcastToVisual(Map<String, String> extra) {
        if (extra == null) {
            return;
        }
        Intent intent = new Intent("com.huawei.motion.change.noification");
        // The log text is built on the calling thread, e.g. {category=x} gives " category: x".
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
            stringBuffer.append(" " + entry.getKey() + ": " + entry.getValue());
        }
        // Sent on a pool thread to receivers holding the launcher motion permission; the active
        // instance is looked up when the task runs.
        ThreadPoolManager.executeRunnable(() -> {
            LauncherApplication.getActiveInstance().sendBroadcast(intent, "com.huawei.android.launcher.permission.HW_MOTION");
            Logger.ii("GestureUtil ", String.format(Locale.ENGLISH, "MOTION_NOTIFICATION %s sendBroadcast extra = %s", extra.get("category"), stringBuffer.toString()));
        }, "GestureUtil.sendBroadcastToVisual");
    }

    public static boolean shouldDisableGestures(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // True only when bit 512 of the edge flags is set, e.g. flags 513 give true and 256 give
        // false.
        if ((event.getEdgeFlags() & 512) == 512) {
            return true;
        }
        return false;
    }

    public static void notifyLauncherAction(String actionType, Bundle actionBundle) {
        // The system call runs off the caller's thread, and an IllegalArgumentException is logged
        // and dropped.
        ThreadPoolManager.executeRunnable(() -> {
            try {
                ActivityManagerEx.notifyLauncherAction(actionType, actionBundle);
            } catch (IllegalArgumentException e) {
                Logger.warn("GestureUtil ", "notifyLauncherAction IllegalArgumentException");
            }
        }, "GestureUtil.notifyLauncherAction");
    }

    public static boolean isCompressionTarget(RemoteAnimationTargetCompat target) {
        if (target == null || target.clipRect == null || target.sourceContainerBounds == null) {
            return false;
        }
        int sideMargin = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        // A target counts as compressed when its clip is narrower than its container by the side
        // width on each side, e.g. container 1080 and side 40 need clip width 1000; a side width
        // of 0 or less always gives false.
        return sideMargin > 0 && target.clipRect.width() == target.sourceContainerBounds.width() - (sideMargin * 2);
    }

    public static void pauseAdvanceInThreadWhenReturnHome(List<ActivityManagerWrapperEx.RunningTaskInfo> options) {
        // The list is read later on a pool thread, so the caller should not change it after this
        // call.
        ThreadPoolManager.executeRunnable(() -> pauseAdvanceWhenReturnHome(options),
                "OtherActivityInputConsumer.pauseAdvanceWhenReturnHome");
    }

    private static void pauseAdvanceWhenReturnHome(List<ActivityManagerWrapperEx.RunningTaskInfo> options) {
        // Nothing is paused while a floating, split or middle window state is active.
        if (OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot() || OscarWindowMgr.getInstance().isInMiddleWindowHot()) {
            Logger.info("GestureUtil ", "pauseAdvanceWhenReturnHome return for OscarWindow");
            return;
        }
        Optional<int[]> taskIds = getAdvancedTaskIds(options);
        if (!taskIds.isPresent()) {
            return;
        }
        try {
            Logger.info("GestureUtil ", String.format(Locale.ENGLISH, "pause advanced for task id : %s", Arrays.toString(taskIds.get())));
            // All collected task ids go to the system in a single call.
            ActivityManagerEx.setPauseAdvanced(taskIds.get());
        } catch (IllegalArgumentException e) {
            Logger.err("GestureUtil ", "pauseAdvanceWhenReturnHome exception");
        }
    }

    /**
     * Skips null entries, entries without a top activity, and ignored packages; keeps the task id
     * when the cached app type is 1, 6, 23 or 33, or the package is "com.huawei.search". Order
     * follows the input list and duplicate ids are kept.
     */
    private static Optional<int[]> getAdvancedTaskIds(List<ActivityManagerWrapperEx.RunningTaskInfo> options) {
        if (options == null) {
            return Optional.empty();
        }
        List<Integer> advanceTaskIds = new ArrayList<>();
        for (ActivityManagerWrapperEx.RunningTaskInfo info : options) {
            if (!(info == null || info.topActivity == null)) {
                if (PACKAGES_IGNORE_PAUSE_ADVANCED.contains(info.topActivity.getPackageName())) {
                    Logger.info("GestureUtil ", "getAdvancedTaskIds : ignore " + info.topActivity.getPackageName());
                } else {
                    int appType = PresetAppTypeUtils.getInstance().queryAppTypeByCache(info.topActivity.getPackageName());
                    Logger.info("GestureUtil ", "getAdvancedTaskIds : appType = " + appType + ", topActivity = " + info.topActivity);
                    if (appType == 1 || appType == 6 || appType == 23 || appType == 33 || "com.huawei.search".equals(info.topActivity.getPackageName())) {
                        advanceTaskIds.add(Integer.valueOf(info.id));
                    }
                }
            }
        }
        int arraySize = advanceTaskIds.size();
        // An empty result lets pauseAdvanceWhenReturnHome skip the system call altogether.
        if (arraySize == 0) {
            return Optional.empty();
        }
        int[] finalTaskIds = new int[arraySize];
        for (int i = 0; i < arraySize; i++) {
            finalTaskIds[i] = advanceTaskIds.get(i).intValue();
        }
        return Optional.of(finalTaskIds);
    }

    public static int getHomeGestureTimes() {
        return sHomeGestureTimes;
    }

    public static void increaseHomeGestureTimes() {
        sHomeGestureTimes++;
    }

    public static void setHomeGestureTimes(int times) {
        sHomeGestureTimes = times;
    }

    public static void setNavStateCode(int navStateCode) {
        sNavStateCode = navStateCode;
    }
}
