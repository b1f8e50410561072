/*
 * Stand-in for the system UI's shared helper com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils
 * (not served by any registry). On the device it hands task removal to the vendor's system manager
 * app, which also keeps the list of tasks the user locked in recents. That app is not here: removal
 * goes to ActivityTaskManager directly, the reply that all is removed is broadcast here, and the list
 * of locked tasks (their keys, package names) is kept in the user's secure settings.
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
import android.provider.Settings;
import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HwRecentsTaskUtils {
    private static final String LOCKED_TASKS_SETTING = "hw_recents_locked_tasks";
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
        Application app = AppGlobals.getInitialApplication();
        Boolean isLocked = app == null ? null : refreshToCache(app).get(key);
        return isLocked == null ? defValue : isLocked;
    }

    /** Locks or unlocks the task under this key in the system's list. */
    public static void setHwTaskLocked(Context context, String key, boolean isLocked) {
        Map<String, Boolean> locked = refreshToCache(context);
        if (isLocked) {
            locked.put(key, true);
        } else {
            locked.remove(key);
        }
        Settings.Secure.putString(context.getContentResolver(), LOCKED_TASKS_SETTING,
                TextUtils.join(",", locked.keySet()));
    }

    /** Reads the system's list of locked tasks: each key listed maps to true. */
    public static Map<String, Boolean> refreshToCache(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), LOCKED_TASKS_SETTING);
        Map<String, Boolean> locked = new HashMap<>();
        for (String key : TextUtils.isEmpty(value) ? new String[0] : value.split(",")) {
            locked.put(key, true);
        }
        return locked;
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
