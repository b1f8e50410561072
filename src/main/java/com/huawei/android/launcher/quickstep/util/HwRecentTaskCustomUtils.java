package com.huawei.android.launcher.quickstep.util;

import android.app.ActivityManager;
import android.content.Context;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Map;

/**
 * The recent-task list of this device: how many tasks it holds, loading them, and which to leave out
 * while "clear all" removes tasks.
 */
public final class HwRecentTaskCustomUtils {
    private static final String TAG = "HwRecentTaskCustomUtils";
    private static final int MAX_RECENT_TASKS = 50;
    private static volatile boolean sIsRemovingTask;
    private static volatile long sRemoveTaskTime;

    private HwRecentTaskCustomUtils() {
    }

    public static int getMaxRecentTasks() {
        return MAX_RECENT_TASKS;
    }

    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(int numTasks, int userId, String reason) {
        Logger.info(TAG, "getRecentTasks for " + reason);
        return ActivityManagerWrapperEx.getInstance().getRecentTasksForLauncher(numTasks, userId);
    }

    public static boolean isRemovingTask() {
        return sIsRemovingTask;
    }

    public static void setIsRemovingTask(boolean isRemovingTask) {
        sIsRemovingTask = isRemovingTask;
    }

    /** The time "clear all" started; 0 once it is done. */
    public static void setRemoveTaskTime(long removeTaskTime) {
        sRemoveTaskTime = removeTaskTime;
    }

    /**
     * A task is left out when its package is marked in the given map (locked or hidden packages),
     * or, while "clear all" runs, when it was last active before the removal started.
     */
    public static boolean shouldSkipLoadTask(Context context, Map<String, Boolean> secure,
            ActivityManager.RecentTaskInfo rawTask, Task task, long startTimeMs) {
        String packageName = task.key.getComponent() == null ? null : task.key.getComponent().getPackageName();
        if (packageName != null && secure != null && Boolean.TRUE.equals(secure.get(packageName))) {
            return true;
        }
        return sIsRemovingTask && sRemoveTaskTime > 0 && rawTask.lastActiveTime <= sRemoveTaskTime;
    }
}
