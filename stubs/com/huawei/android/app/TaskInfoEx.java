/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.app.TaskInfoEx: reads the hidden fields of
 * Android's TaskInfo.
 */
package com.huawei.android.app;

import android.app.TaskInfo;

public class TaskInfoEx {
    public static int getDisplayId(TaskInfo info) {
        return info.displayId;
    }

    public static int getUserId(TaskInfo info) {
        return info.userId;
    }

    public static int getWindowMode(TaskInfo info) {
        return info.getWindowingMode();
    }
}
