package com.huawei.android.launcher.quickstep.util;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.TaskDescriptionCompat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of recent tasks: turning the framework's task infos into tasks, checking a task's key.
 */
public final class TaskUtils {
    private TaskUtils() {
    }

    public static boolean isValidTaskKey(Task task) {
        return task != null && task.key != null;
    }

    public static List<Task> convertTasks(List<ActivityManager.RecentTaskInfo> rawTasks, String tag) {
        return convertTasks(rawTasks, false, tag);
    }

    /** Keys only, or with the colours and description the task gave; entries of other types are left out. */
    public static List<Task> convertTasks(List<?> rawTasks, boolean loadKeysOnly, String tag) {
        List<Task> tasks = new ArrayList<>();
        if (rawTasks == null) {
            return tasks;
        }
        for (Object raw : rawTasks) {
            if (!(raw instanceof ActivityManager.RecentTaskInfo)) {
                Logger.warn(tag, "convertTasks: not a task " + raw);
                continue;
            }
            ActivityManager.RecentTaskInfo info = (ActivityManager.RecentTaskInfo) raw;
            Task.TaskKey key = new Task.TaskKey(info);
            if (loadKeysOnly) {
                tasks.add(new Task(key));
            } else {
                TaskDescriptionCompat description = new TaskDescriptionCompat(info.taskDescription);
                tasks.add(new Task(key, description.getPrimaryColor(), description.getBackgroundColor(),
                        MultiWindow.isSupport(), false, info.taskDescription, null));
            }
        }
        return tasks;
    }

    public static void toastTaskRemoved(Context context) {
        Toast.makeText(context, R.string.recents_task_removed, Toast.LENGTH_SHORT).show();
    }

    /** The overview key is ignored while the launcher locates an app with its animation. */
    public static boolean isShouldInterceptGoToOverview() {
        Launcher launcher = Launcher.getLauncher();
        return launcher != null && launcher.isLocatingApp();
    }
}
