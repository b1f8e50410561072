/*
 * A read-only view of a RecentTaskInfo whose getters read the wrapped object on each call, so they
 * see later changes to it. If the info passed in is null, every getter throws
 * NullPointerException.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.content.ComponentName;

public class RecentTaskInfoCompat {
    private ActivityManager.RecentTaskInfo mInfo;

    public RecentTaskInfoCompat(ActivityManager.RecentTaskInfo info) {
        this.mInfo = info;
    }

    public int getUserId() {
        return this.mInfo.userId;
    }

    /**
     * Returns the task's general supportsMultiWindow flag; no split-screen check is made here.
     */
    public boolean supportsSplitScreenMultiWindow() {
        return this.mInfo.supportsMultiWindow;
    }

    public ComponentName getTopActivity() {
        return this.mInfo.topActivity;
    }

    public ActivityManager.TaskDescription getTaskDescription() {
        return this.mInfo.taskDescription;
    }
}
