/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.view.HwWindowManager (not served by any
 * registry): the foreground task's snapshot, found through ActivityTaskManager.
 */
package com.huawei.android.view;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.window.TaskSnapshot;

import com.huawei.android.app.HwActivityTaskManager;

import java.util.List;

public class HwWindowManager {
    /** The snapshot of the task on top, or null when there is no task or no snapshot. */
    public static HwTaskSnapshotWrapper getForegroundTaskSnapshotWrapper(boolean refresh) {
        List<ActivityManager.RunningTaskInfo> tasks = ActivityTaskManager.getInstance().getTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        TaskSnapshot snapshot = HwActivityTaskManager.getTaskSnapshot(tasks.get(0).taskId, refresh);
        return snapshot == null ? null : new HwTaskSnapshotWrapper(snapshot);
    }
}
