/*
 * Stand-in for the system UI's shared recents model class com.android.systemui.shared.recents.model.Task
 * (not served by any registry): one recent task as the launcher's recents screens show it, built from
 * the framework's task info.
 */
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class Task {
    public TaskKey key;
    public ThumbnailData thumbnail;
    public Drawable icon;
    public String title;
    public String titleDescription;
    public String packageName;
    public String taskSourceTips;
    public int colorPrimary;
    public int colorBackground;
    public boolean isDockable;
    public boolean isLocked;
    public boolean isHwTaskLocked;
    public boolean isSystemApp;
    public ActivityManager.TaskDescription taskDescription;
    public ComponentName topActivity;

    public Task() {
    }

    public Task(TaskKey key) {
        this.key = key;
        this.taskDescription = new ActivityManager.TaskDescription();
    }

    public Task(Task other) {
        this(other.key, other.colorPrimary, other.colorBackground, other.isDockable, other.isLocked,
                other.taskDescription, other.topActivity);
        this.packageName = other.packageName;
        this.isHwTaskLocked = other.isHwTaskLocked;
    }

    public Task(TaskKey key, int colorPrimary, int colorBackground, boolean isDockable, boolean isLocked,
            ActivityManager.TaskDescription taskDescription, ComponentName topActivity) {
        this.key = key;
        this.colorPrimary = colorPrimary;
        this.colorBackground = colorBackground;
        this.isDockable = isDockable;
        this.isLocked = isLocked;
        this.taskDescription = taskDescription;
        this.topActivity = topActivity;
    }

    /** The activity on top of the task, else the component its base intent started. */
    public ComponentName getTopComponent() {
        return topActivity != null ? topActivity : key.getComponent();
    }

    /** Sets the task's package and whether the user has locked it in recents. */
    public void setPackageName(String packageName, boolean isHwTaskLocked) {
        this.packageName = packageName;
        this.isHwTaskLocked = isHwTaskLocked;
    }

    /** Drops the loaded thumbnail and icon so that their memory can be freed. */
    public void recycle() {
        thumbnail = null;
        icon = null;
    }

    @Override
    public String toString() {
        return "[" + key + "] " + title;
    }

    /** Identifies a task; the fields come from the framework's task info. */
    public static class TaskKey {
        public final int id;
        public int windowingMode;
        public final Intent baseIntent;
        public final ComponentName sourceComponent;
        public final int userId;
        public long lastActiveTime;
        public int displayId;
        /** Ids of the tasks shown together with this one; null when it stands alone. */
        public int[] combinedTaskIds;
        private final boolean mIsResizeable;

        public TaskKey(TaskInfo info) {
            ComponentName source = info.origActivity != null ? info.origActivity : info.realActivity;
            this.id = info.taskId;
            this.windowingMode = info.getWindowingMode();
            this.baseIntent = info.baseIntent;
            this.sourceComponent = source != null ? source : info.baseIntent.getComponent();
            this.userId = info.userId;
            this.lastActiveTime = info.lastActiveTime;
            this.displayId = info.displayId;
            this.mIsResizeable = info.isResizeable;
        }

        public TaskKey(int id, int windowingMode, Intent intent, ComponentName sourceComponent, int userId,
                long lastActiveTime) {
            this.id = id;
            this.windowingMode = windowingMode;
            this.baseIntent = intent;
            this.sourceComponent = sourceComponent;
            this.userId = userId;
            this.lastActiveTime = lastActiveTime;
            this.mIsResizeable = true;
        }

        public ComponentName getComponent() {
            return baseIntent.getComponent();
        }

        public String getPackageName() {
            if (baseIntent.getComponent() != null) {
                return baseIntent.getComponent().getPackageName();
            }
            return baseIntent.getPackage();
        }

        /** A task can float in a free-form window only when its activities can be resized. */
        public boolean supportHwFreeForm() {
            return mIsResizeable;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TaskKey && ((TaskKey) o).id == id && ((TaskKey) o).userId == userId;
        }

        @Override
        public int hashCode() {
            return 31 * id + userId;
        }

        @Override
        public String toString() {
            return "id=" + id + " user=" + userId + " windowingMode=" + windowingMode
                    + " lastActiveTime=" + lastActiveTime;
        }
    }
}
