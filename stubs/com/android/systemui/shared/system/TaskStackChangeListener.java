/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.TaskStackChangeListener
 * (not served by any registry): hears changes of the task stack on the main thread. A subclass
 * overrides the changes it cares about.
 */
package com.android.systemui.shared.system;

public abstract class TaskStackChangeListener {
    public void onTaskStackChanged() {
    }

    public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
    }

    public void onActivityUnpinned() {
    }

    public void onTaskDisplayChanged(int taskId, int newDisplayId) {
    }

    public void onTaskRemoved(int taskId) {
    }
}
