/*
 * Removes recent tasks and force-stops the apps behind them, and exposes IS_EMULATOR, which is
 * read once from a system property. Each entry point takes the current user id, finds a task's
 * package through AppMultiTask, and ends in forceStopPackage, which logs and swallows remote and
 * runtime failures. The bulk paths skip packages that HwRecentsTaskUtils reports as locked.
 * getExcludeTaskPackagesAfterClear returns the ids of the tasks whose apps it actually stopped.
 */
package com.huawei.android.launcher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 模拟器相关工具类
 *
 */
public class EmulatorUtil {
    /**
     * Evaluated once when the class loads; true only when ro.board.platform equals the emulator
     * platform name exactly.
     */
    public static final boolean IS_EMULATOR = "hmos_emulator".equals(SystemPropertiesEx.
            get("ro.board.platform"));
    private static final String TAG = "EmulatorUtil";

    /**
     * 移除任务并强制停止其应用
     *
     * @param task 任务
     */
    public static void stopPackageByTask(Task task) {
        if (task == null) {
            return;
        } else if (task.key == null) {
            return;
        }
        // The task leaves recents before its package is stopped, and both steps use the calling
        // process's user.
        ActivityManagerWrapper.getInstance().removeTask(task.key.id);
        forceStopPackage(UserHandleEx.getIdentifier(Process.myUserHandle()),
                AppMultiTask.getTaskPackageName(task));
    }

    public static void forceStopPackage(int userId, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn(TAG, "forceStopPackage packageName is null");
            return;
        }
        try {
            ActivityManagerEx.forceStopPackage(packageName, userId);
        } catch (RemoteException e) {
            Logger.warn(TAG, "forceStopPackage remote exception");
        } catch (RuntimeException e) {
            Logger.warn(TAG, "forceStopPackage runtime exception");
        }
    }

    /**
     * 强制停止未锁定任务的应用
     *
     * @return int[] 被停止的任务id
     */
    public static int[] getExcludeTaskPackagesAfterClear() {
        final int userId = UserHandleEx.getIdentifier(Process.myUserHandle());
        // Asks for as many recent tasks as the configured maximum; the same number sets the
        // initial capacity of the result list.
        final int numTasks = HwRecentTaskCustomUtils.getMaxRecentTasks();
        List<ActivityManager.RecentTaskInfo> taskList = 
                HwRecentTaskCustomUtils.getRecentTasks(numTasks, userId, "getExcludeTaskPackages");
        ArrayList<Integer> excludePackages = new ArrayList<>(numTasks);
        for (ActivityManager.RecentTaskInfo info : taskList) {
            // A Task is built from each RecentTaskInfo so that its package name can be looked up.
            Task task = new Task(new Task.TaskKey(info));
            // This check also stops the package, so an id is collected exactly when its app was
            // force-stopped.
            if (isStopPackageWithOutLockedByTask(userId, task)) {
                excludePackages.add(info.taskId);
            }
        }
        return excludePackages.stream().mapToInt(Integer::intValue).toArray();
    }

    private static boolean isStopPackageWithOutLockedByTask(int userId, Task task) {
        String packageName = AppMultiTask.getTaskPackageName(task);
        // A locked package is left running and reported as not stopped.
        boolean isLock = HwRecentsTaskUtils.isHwTaskLocked(packageName, false);
        Logger.info(TAG, String.format(Locale.ENGLISH, "isStopWithOutLockPackageByTask task=%s " +
                        "packageName=%s isLock=%b", task, packageName, isLock));
        if (isLock) {
            return false;
        }
        forceStopPackage(userId, packageName);
        return true;
    }

    /**
     * 强制停止指定任务中未锁定的应用
     *
     * @param context 上下文
     * @param tasksToForceStop id
     */
    public static void stopPackageWithOutLockedByTaskIds(Context context, int[] tasksToForceStop) {
        final int userId = UserHandleEx.getIdentifier(Process.myUserHandle());
        for (int id : tasksToForceStop) {
            // Each id is looked up in the shared RecentsModel and then goes through the same lock
            // check and stop; the boolean result is discarded.
            RecentsModel recentsModel = RecentsModel.INSTANCE.get(context);
            isStopPackageWithOutLockedByTask(userId, recentsModel.getTaskByKeyId(id));
        }
    }
}
