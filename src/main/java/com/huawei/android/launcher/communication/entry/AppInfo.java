package com.huawei.android.launcher.communication.entry;

import android.os.Bundle;

import com.huawei.gson.annotations.SerializedName;

/**
 * AppInfo
 */
public class AppInfo {
    /**
     * invalid app instance id
     */
    public static final int INVALID = -1;

    /**
     * pass to sp launcher, key of task id
     */
    public static final String TASK_ID = "taskId";

    /**
     * pass to sp launcher, key of package name
     */
    public static final String PKG_NAME = "packageName";

    /**
     * pass to sp launcher, key of app type
     */
    public static final String APP_TYPE_KEY = "appType";

    @SerializedName("taskId")
    private int mTaskId;

    /**
     * JSON uses pkgName while toBundle writes PKG_NAME (packageName), so each reader must use its
     * own key.
     */
    @SerializedName("pkgName")
    private String mPkgName;

    /**
     * Stays INVALID (-1) until setAppType is called, and toBundle writes it either way.
     */
    @SerializedName("appType")
    private int mAppType = INVALID;

    public AppInfo(int taskId, String pkgName) {
        this.mTaskId = taskId;
        this.mPkgName = pkgName;
    }

    @Override
    public String toString() {
        return "TaskInfo{"
                + "mTaskId=" + mTaskId
                + ", mPkgName='" + mPkgName + '\''
                + '}';
    }

    /**
     * convert app info to bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(TASK_ID, mTaskId);
        bundle.putString(PKG_NAME, mPkgName);
        bundle.putInt(APP_TYPE_KEY, mAppType);
        return bundle;
    }

    /**
     * get package name
     *
     * @return package name
     */
    public String getPkgName() {
        // Returns an empty string, never null, when no package name was given.
        return mPkgName == null ? "" : mPkgName;
    }

    /**
     * getter method
     *
     * @return task id
     */
    public int getTaskId() {
        return mTaskId;
    }

    /**
     * set app type
     *
     * @param appType app type
     */
    public void setAppType(int appType) {
        mAppType = appType;
    }
}
