/*
 * Stand-in for the system UI's shared helper com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils
 * (not served by any registry). On the device it hands task removal to the vendor's system manager
 * app, which also keeps the list of tasks the user locked in recents. That app is not here: removal
 * goes to ActivityTaskManager directly, the reply that all is removed is broadcast here, and no task
 * counts as locked.
 */
package com.android.systemui.shared.recents.hwutil;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import com.android.systemui.shared.recents.model.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HwRecentsTaskUtils {
    private static final Map<String, Boolean> LOCKED_TASKS = Collections.synchronizedMap(new HashMap<>());
    private static final Set<Integer> PLAYING_MUSIC_UIDS = Collections.synchronizedSet(new HashSet<>());
    private static volatile boolean sIsInRemoveTask;
    private static volatile long sRemoveTaskSystemTime;
    private static volatile long sRemoveTaskClockTime;

    public static boolean isInRemoveTask() {
        return sIsInRemoveTask;
    }

    public static void setInRemoveTask(boolean isInRemoveTask) {
        sIsInRemoveTask = isInRemoveTask;
    }

    public static void setRemoveTaskSystemTime(long time) {
        sRemoveTaskSystemTime = time;
    }

    public static void setRemoveTaskClockTime(long time) {
        sRemoveTaskClockTime = time;
    }

    /** Whether the task under this key (a package name) is locked; defValue when it is not listed. */
    public static boolean isHwTaskLocked(String key, boolean defValue) {
        Boolean isLocked = LOCKED_TASKS.get(key);
        return isLocked == null ? defValue : isLocked;
    }

    /** Reloads the locked-task list; without the system manager the list is empty. */
    public static Map<String, Boolean> refreshToCache(Context context) {
        LOCKED_TASKS.clear();
        return new HashMap<>(LOCKED_TASKS);
    }

    /** Reloads the uids that play audio now, whose tasks are spared when all tasks are removed. */
    public static void refreshPlayingMusicUidSet() {
        PLAYING_MUSIC_UIDS.clear();
        Application app = AppGlobals.getInitialApplication();
        AudioManager audioManager = app == null ? null : app.getSystemService(AudioManager.class);
        if (audioManager == null) {
            return;
        }
        for (AudioPlaybackConfiguration config : audioManager.getActivePlaybackConfigurations()) {
            if (config.isActive()) {
                PLAYING_MUSIC_UIDS.add(config.getClientUid());
            }
        }
    }

    public static void sendRemoveTaskToSystemManager(Context context, Task task) {
        if (task != null && task.key != null) {
            ActivityTaskManager.getInstance().removeTask(task.key.id);
        }
    }

    public static void sendRemoveAllTask(Context context) {
        sendRemoveAllTask(context, new int[0]);
    }

    /** Removes every recent task of the current user but the excluded, the locked and the playing ones. */
    public static void sendRemoveAllTask(Context context, int[] excludeTaskIds) {
        List<ActivityManager.RecentTaskInfo> tasks = ActivityTaskManager.getInstance().getRecentTasks(
                ActivityTaskManager.getMaxRecentTasksStatic(), ActivityManager.RECENT_IGNORE_UNAVAILABLE,
                ActivityManager.getCurrentUser());
        for (ActivityManager.RecentTaskInfo info : tasks) {
            if (isExcluded(info.taskId, excludeTaskIds) || isLocked(info) || isPlayingMusic(info)) {
                continue;
            }
            ActivityTaskManager.getInstance().removeTask(info.taskId);
        }
        // The system manager replies when it is done; the clear box waits for this reply.
        context.sendBroadcast(new Intent("com.huawei.systemmanager.action.REPLY_TRIM_ALL"));
    }

    private static boolean isExcluded(int taskId, int[] excludeTaskIds) {
        for (int id : excludeTaskIds) {
            if (id == taskId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlayingMusic(ActivityManager.RecentTaskInfo info) {
        return info.topActivityInfo != null
                && PLAYING_MUSIC_UIDS.contains(info.topActivityInfo.applicationInfo.uid);
    }

    private static boolean isLocked(ActivityManager.RecentTaskInfo info) {
        String pkg = info.baseIntent == null || info.baseIntent.getComponent() == null
                ? null : info.baseIntent.getComponent().getPackageName();
        return pkg != null && isHwTaskLocked(pkg, false);
    }
}
