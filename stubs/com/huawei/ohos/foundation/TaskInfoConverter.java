/*
 * Stand-in for com.huawei.ohos.foundation.TaskInfoConverter (HarmonyOS compatibility layer):
 * turns a remote device's task into an Android recent-task entry.
 */
package com.huawei.ohos.foundation;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import ohos.distributedschedule.task.TaskInfo;

import java.util.Optional;

public final class TaskInfoConverter {
    private TaskInfoConverter() {
    }

    /**
     * A task without bundle or ability name cannot be shown and gives an empty result.
     */
    public static Optional<ActivityManager.RecentTaskInfo> createRecentTaskInfo(TaskInfo taskInfo) {
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.bundleName) || TextUtils.isEmpty(taskInfo.abilityName)) {
            return Optional.empty();
        }
        ComponentName component = new ComponentName(taskInfo.bundleName, taskInfo.abilityName);
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.id = taskInfo.taskId;
        info.persistentId = taskInfo.taskId;
        info.taskId = taskInfo.taskId;
        info.baseIntent = new Intent().setComponent(component);
        info.baseActivity = component;
        info.topActivity = component;
        info.description = taskInfo.label;
        return Optional.of(info);
    }
}
