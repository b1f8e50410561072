/*
 * Checks whether an app's task is visible on a non-zero display, and removes tasks by id.
 * checkAppRunningOrNot asks ActivityManagerEx for the visible tasks, walks them in order and
 * treats the first task passing checkPackageName as the running one. findTask returns -1 when no
 * task matches. killApp removes a task through ActivityManagerWrapper.
 */
package com.huawei.android.launcher.productive.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Build;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

public class PcActivityUtils {
    private static final String TAG = "PcActivityUtils";

    /**
     * packageName is compared with the top activity's class name, not its package name, so a match
     * needs the full activity class name.
     */
    public static boolean checkAppRunningOrNot(String packageName) {
        Logger.warn(TAG, "checking packageName:" +  packageName);
        
        if (findTask(packageName) != -1) {
            return true;
        }
        return false;
    }

    public static void killApp(int taskId) {
        Logger.warn(TAG, "killing taskId:" + taskId);

        ActivityManagerWrapper.getInstance().removeTask(taskId);
    }

    private static int findTask(String packageName) {
        List<ActivityManager.RunningTaskInfo> recentTasks = ActivityManagerEx.getVisibleTasks();
        return findTaskInAllRecentTasksInner(packageName, recentTasks);
    }

    private static int findTaskInAllRecentTasksInner(String packageName,
            List<ActivityManager.RunningTaskInfo> recentTasks) {
        for (ActivityManager.RunningTaskInfo rawTask : recentTasks) {
            if (checkPackageName(packageName, rawTask)) {
                // Below Android Q a matching task is skipped and the loop goes on, so the method
                // always ends with -1 on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Logger.warn(TAG, "Found! rawTask.taskId:" + rawTask.taskId);
                    return rawTask.taskId;
                }
            }
        }
        Logger.warn(TAG, "Not Found! packageName:" + packageName);
        return -1;
    }

    private static boolean checkPackageName(String packageName, ActivityManager.RunningTaskInfo rawTask) {
        String topActivityName = "";
        ComponentName componentName = rawTask.topActivity;
        if (componentName != null) {
            topActivityName = componentName.getClassName();
        }
        
        int displayId = -1;
        try {
            // displayId is read by reflection; if the field is missing or not accessible, the task
            // is treated as not matching.
            displayId = rawTask.getClass().getField("displayId").getInt(rawTask);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.warn(TAG, "checkPackageName get displayId error");
            return false;
        }

        Logger.warn(TAG, "packageName:" +  packageName + ", topActivityName:" + topActivityName);
        // Tasks on display 0 never match. A task with no top activity has an empty name and never
        // matches a non-empty packageName either.
        if (packageName.equals(topActivityName) && displayId !=0 ) {
            Logger.warn(TAG, "Found!");
            return true;
        }

        return false;
    }
}
