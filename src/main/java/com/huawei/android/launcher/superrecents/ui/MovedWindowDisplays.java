/*
 * Checks display ids against a system property of moved-window displays, and keeps a list of moved
 * tasks that can be looked up by task id.
 */
package com.huawei.android.launcher.superrecents.ui;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;

/**
 * MovedWindowDisplays
 *
 */
public class MovedWindowDisplays {
    private final List<Task> mMovedTask = new ArrayList<>(8);

    public boolean isMovedWindowDisplayId(int value) {
        // The property is read on every call; id 3 matches only the text "+3,", so "+13," does not
        // count, and the empty default matches nothing.
        return getMovedWindowDisplayIds().contains("+" + Integer.toString(value) + ",");
    }

    private String getMovedWindowDisplayIds() {
        return SystemPropertiesEx.get("hw.multi.window.cast.displays", "");
    }

    public void addMovedTask(Task task) {
        mMovedTask.add(task);
    }

    public void removeMovedTask(Task task) {
        mMovedTask.remove(task);
    }

    /**
     * find task from moved task
     *
     * @param taskId
     *
     * @return Task
     */
    public Task findTaskFromMovedTask(int taskId) {
        // Returns the first task whose key id equals taskId, skipping null tasks and keys, or null
        // when none match.
        if (mMovedTask.isEmpty()) {
            return null;
        }
        for (Task task : mMovedTask) {
            if (task == null) {
                continue;
            }
            Task.TaskKey key = task.key;
            if (key == null) {
                continue;
            }
            if (key.id == taskId) {
                return task;
            }
        }
        return null;
    }
}
