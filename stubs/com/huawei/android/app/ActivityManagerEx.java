/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.ActivityManagerEx (not served by any
 * registry). Calls that Android offers go to ActivityManager / ActivityTaskManager; the vendor-only
 * calls of the system server (gesture hints, super-launcher scenes, GC hints) have no service here and
 * are logged and refused.
 */
package com.huawei.android.app;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerEx {
    private static final String TAG = "ActivityManagerEx";
    private static final int MAX_TASKS = 100;

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    /** The global configuration, which the system resources carry. */
    public static Configuration getConfiguration() throws RemoteException {
        return new Configuration(Resources.getSystem().getConfiguration());
    }

    public static void resumeAppSwitches() throws RemoteException {
        ActivityManager.getService().resumeAppSwitches();
    }

    public static boolean startUserInBackground(int userId) throws RemoteException {
        return ActivityManager.getService().startUserInBackground(userId);
    }

    public static void forceStopPackage(String packageName, int userId) throws RemoteException {
        ActivityManager.getService().forceStopPackage(packageName, userId);
    }

    public static long[] getProcessPss(int[] pids) throws RemoteException {
        long[] pss = ActivityManager.getService().getProcessPss(pids);
        // Without an answer from the service every size is unknown, read as 0.
        return pss != null ? pss : new long[pids.length];
    }

    public static void setFocusedTask(int taskId) {
        try {
            ActivityTaskManager.getService().setFocusedTask(taskId);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public static void removeTasks(int[] taskIds) {
        if (taskIds == null) {
            return;
        }
        for (int taskId : taskIds) {
            ActivityTaskManager.getInstance().removeTask(taskId);
        }
    }

    /**
     * divideSplitScreen and flags are ignored. Each task is started from recents on its own, with
     * the bundle at its index, or null when options is shorter, and the first failure ends the
     * loop by throwing.
     */
    public static void startActivitiesFromRecents(int[] taskIds, List<Bundle> options, boolean divideSplitScreen,
            int flags) {
        if (taskIds == null) {
            return;
        }
        for (int i = 0; i < taskIds.length; i++) {
            Bundle option = options != null && i < options.size() ? options.get(i) : null;
            try {
                ActivityTaskManager.getService().startActivityFromRecents(taskIds[i], option);
            } catch (RemoteException e) {
                throw e.rethrowFromSystemServer();
            }
        }
    }

    public static List<ActivityManager.RunningTaskInfo> getTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = activityManager().getRunningTasks(maxNum);
        return tasks != null ? tasks : new ArrayList<>();
    }

    public static List<ActivityManager.RunningTaskInfo> getVisibleTasks() {
        List<ActivityManager.RunningTaskInfo> visible = new ArrayList<>();
        // Only the first MAX_TASKS (100) running tasks are checked for visibility.
        List<ActivityManager.RunningTaskInfo> tasks = getTasks(MAX_TASKS);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task != null && task.isVisible()) {
                    visible.add(task);
                }
            }
        }
        return visible;
    }

    /**
     * The am argument is ignored. ActivityManager.getRecentTasks lists only the calling context's
     * user, so a userId other than that one gives an empty list here.
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentTasksForUser(ActivityManager am, int maxNum,
            int flags, int userId) {
        List<ActivityManager.RecentTaskInfo> result = new ArrayList<>();
        List<ActivityManager.RecentTaskInfo> tasks = activityManager().getRecentTasks(maxNum, flags);
        if (tasks != null) {
            for (ActivityManager.RecentTaskInfo task : tasks) {
                if (task != null && task.userId == userId) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) ActivityThread.currentApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static int getUserId(ActivityManager.RecentTaskInfo info) {
        return info == null ? 0 : info.userId;
    }

    public static long getLastActiveTime(ActivityManager.RecentTaskInfo info) {
        return info == null ? 0L : info.lastActiveTime;
    }

    /** The activity on top of the focused task, read from the running tasks. */
    public static ActivityInfo getLastResumedActivity() {
        List<ActivityManager.RunningTaskInfo> tasks = getTasks(1);
        Application app = ActivityThread.currentApplication();
        if (tasks.isEmpty() || tasks.get(0) == null || app == null) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        if (top == null) {
            return null;
        }
        try {
            return app.getPackageManager().getActivityInfo(top, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * context is ignored in both launch setters, and a null options does nothing.
     */
    public static void setLaunchTaskId(ActivityOptions options, int taskId, Context context) {
        if (options != null) {
            options.setLaunchTaskId(taskId);
        }
    }

    public static void setLaunchWindowingMode(ActivityOptions options, int windowingMode, Context context) {
        if (options != null) {
            options.setLaunchWindowingMode(windowingMode);
        }
    }

    /** The system server's activity events: none reach this host, so a notifier is only logged. */
    public static void registerHwActivityNotifier(IHwActivityNotifierEx notifier, String reason) {
        Log.i(TAG, "registerHwActivityNotifier: no vendor service, " + reason);
    }

    public static void unregisterHwActivityNotifier(IHwActivityNotifierEx notifier) {
        Log.i(TAG, "unregisterHwActivityNotifier: no vendor service");
    }

    // Vendor-only system-server calls below: no such service on this host.

    public static void notifyLauncherAction(String action, Bundle extras) {
        Log.i(TAG, "notifyLauncherAction: no vendor service, " + action);
    }

    public static void notifyRefreshProcessState(String processes) {
        Log.i(TAG, "notifyRefreshProcessState: no vendor service");
    }

    public static void setPauseAdvanced(int[] taskIds) {
        Log.i(TAG, "setPauseAdvanced: no vendor service");
    }

    public static void setMultiDisplayParamsWithType(int type, Bundle params) {
        Log.i(TAG, "setMultiDisplayParamsWithType: no vendor service, " + type);
    }

    public static void setGestureOneStepWindowInfo(int type, Bundle info) {
        Log.i(TAG, "setGestureOneStepWindowInfo: no vendor service, " + type);
    }

    public static void setOneStepSplitScreenStackState(int stackId, int state) {
        Log.i(TAG, "setOneStepSplitScreenStackState: no vendor service");
    }

    public static void initInSuperLauncherScene(int displayId, boolean isRunning, int scene) {
        Log.i(TAG, "initInSuperLauncherScene: no vendor service, display " + displayId);
    }

    /** Type 1, the one its caller uses, brings the task to the front (Android's move, with its flags). */
    public static void moveTaskByType(Context context, int taskId, int type, Bundle extras, int flags) {
        if (type != 1 || context == null) {
            Log.i(TAG, "moveTaskByType: no vendor service for type " + type + ", task " + taskId);
            return;
        }
        context.getSystemService(ActivityManager.class).moveTaskToFront(taskId, flags, extras);
    }

    /**
     * Always false, with no log, unlike the other vendor calls here: the task is never moved to
     * another display.
     */
    public static boolean moveTaskToDisplay(int displayId, int stackId, boolean toTop, boolean animate,
            boolean resize, int taskId, boolean isCast) {
        return false;
    }

    public static void preloadApplicationForLauncher(String packageName, int userId, int type) {
        Log.i(TAG, "preloadApplicationForLauncher: no vendor service, " + packageName);
    }

    public static void delayGcTask() {
        Log.i(TAG, "delayGcTask: no vendor service");
    }

    public static void restoreGcTask() {
        Log.i(TAG, "restoreGcTask: no vendor service");
    }

    /**
     * No split positions or control lists exist here, so this method and
     * getHwMultiWindowAppControlLists give null.
     */
    public static Bundle getSplitStacksPos(Context context, int displayId) {
        return null;
    }

    public static Bundle getHwMultiWindowAppControlLists() {
        return null;
    }

    /** The game assistant's do-not-disturb, which the host (a test) turns on; off by default. */
    private static volatile boolean sIsGameDndOn;

    public static boolean isGameDndOnEx() {
        return sIsGameDndOn;
    }

    /** For the host: a game in front with do-not-disturb on (or off). */
    public static void setGameDndOn(boolean isOn) {
        sIsGameDndOn = isOn;
    }
}
