/*
 * Gson-serialized wrapper around a list of cloud super launcher type entries, stored under the key
 * cloudSuperLauncherList.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * CloudSuperLauncherList
 */
public class CloudSuperLauncherList {
    @SerializedName("cloudSuperLauncherList")
    private List<CloudSuperLauncherType> mCloudSuperLauncherList;

    /**
     * parameterized constructor
     *
     * @param cloudSuperLauncherType cloud super launcher types
     */
    public CloudSuperLauncherList(List<CloudSuperLauncherType> cloudSuperLauncherType) {
        mCloudSuperLauncherList = cloudSuperLauncherType;
    }

    public List<CloudSuperLauncherType> getCloudSuperLauncherList() {
        // Null, from the constructor or from JSON lacking the key, is returned as an immutable
        // empty list, so callers can iterate without a null check.
        return mCloudSuperLauncherList == null ? Collections.emptyList() : mCloudSuperLauncherList;
    }
}
