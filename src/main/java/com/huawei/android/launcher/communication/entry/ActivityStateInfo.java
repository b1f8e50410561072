/*
 * Carries one flag saying whether full screen is requested; Gson serializes it under the key
 * isRequestFullScreen, and toBundle copies it into an Android Bundle for passing between
 * components.
 */
package com.huawei.android.launcher.communication.entry;

import android.os.Bundle;

import com.huawei.gson.annotations.SerializedName;

/**
 * ActivityStateInfo
 */
public class ActivityStateInfo {
    @SerializedName("isRequestFullScreen")
    private boolean mIsRequestFullScreen;

    /**
     * ActivityStateInfo construct function
     *
     * @param isRequestFullScreen isRequestFullScreen
     */
    public ActivityStateInfo(boolean isRequestFullScreen) {
        this.mIsRequestFullScreen = isRequestFullScreen;
    }

    @Override
    public String toString() {
        return "ActivityStateInfo{"
                + "mIsRequestFullScreen=" + mIsRequestFullScreen
                + '}';
    }

    /**
     * convert activity info to bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        Bundle result = new Bundle();
        // The Bundle key matches the SerializedName, so the JSON form and the Bundle form share
        // one field name.
        result.putBoolean("isRequestFullScreen", mIsRequestFullScreen);
        return result;
    }
}
