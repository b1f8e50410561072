/*
 * Stand-in for Huawei's com.huawei.android.app.HwRecentTaskInfoEx, the PC-mode manager's view of a
 * recent task: a wrapper around the framework's ActivityManager.RecentTaskInfo (kept in
 * mRecentTaskInfo, which callers read by reflection). The vendor's stack id is the task's id here,
 * as Android gives each recent task its own root task.
 */
package com.huawei.android.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

public class HwRecentTaskInfoEx {
    private final ActivityManager.RecentTaskInfo mRecentTaskInfo;

    public HwRecentTaskInfoEx(ActivityManager.RecentTaskInfo recentTaskInfo) {
        mRecentTaskInfo = recentTaskInfo;
    }

    public int getId() {
        return mRecentTaskInfo.taskId;
    }

    public int getStackId() {
        return mRecentTaskInfo.taskId;
    }

    public int getDisplayId() {
        return mRecentTaskInfo.displayId;
    }

    public Intent getBaseIntent() {
        return mRecentTaskInfo.baseIntent;
    }

    public ComponentName getOrigActivity() {
        return mRecentTaskInfo.origActivity;
    }

    public ComponentName getTopActivity() {
        return mRecentTaskInfo.topActivity;
    }

    public ComponentName getRealActivity() {
        return mRecentTaskInfo.realActivity;
    }
}
