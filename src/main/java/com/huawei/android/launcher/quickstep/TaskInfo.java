/*
 * Holds a task's package name and user id, both set once in the constructor and only readable
 * afterwards.
 */
package com.huawei.android.launcher.quickstep;

public class TaskInfo {
    private String mPackageName;
    private int mUserId;

    public TaskInfo(String packageName, int userId) {
        mPackageName = packageName;
        mUserId = userId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getUserId() {
        return mUserId;
    }
}
