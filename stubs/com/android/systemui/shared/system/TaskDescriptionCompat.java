/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.TaskDescriptionCompat (not
 * served by any registry): the colours of a task's description; 0 without a description.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;

public class TaskDescriptionCompat {
    private final ActivityManager.TaskDescription mTaskDescription;

    public TaskDescriptionCompat(ActivityManager.TaskDescription taskDescription) {
        mTaskDescription = taskDescription;
    }

    public int getPrimaryColor() {
        return mTaskDescription != null ? mTaskDescription.getPrimaryColor() : 0;
    }

    public int getBackgroundColor() {
        return mTaskDescription != null ? mTaskDescription.getBackgroundColor() : 0;
    }
}
