/*
 * Holds auto-connect state: whether the super launcher is connected, which device it concerns,
 * whether auto-connect is on and whether active services exist. Gson maps each field to a
 * snake_case JSON key, and nothing is set at construction, so the booleans start false and the
 * device ID null until the setters run. toString masks the device ID through AnonymizeUtils so the
 * state can be logged.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.gson.annotations.SerializedName;

/**
 * AutoConnectState.
 */
public class AutoConnectState {
    @SerializedName("super_launcher_connected")
    private boolean mIsSuperLauncherConnected;

    /**
     * Stored raw; only toString anonymizes it, so getDeviceId still returns the full value.
     */
    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("auto_connect_enabled")
    private boolean mIsAutoConnectEnabled;

    @SerializedName("contain_active_services")
    private boolean mIsContainsActiveServices;

    @Override
    public String toString() {
        // Only the device ID is anonymized; the three booleans are printed as they are.
        return "AutoConnectState{"
                + "mIsSuperLauncherConnected=" + mIsSuperLauncherConnected
                + ", mDeviceId='" + AnonymizeUtils.anonymize(mDeviceId) + '\''
                + ", mIsAutoConnectEnabled=" + mIsAutoConnectEnabled
                + ", mIsContainsActiveServices=" + mIsContainsActiveServices
                + '}';
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isAutoConnectEnabled() {
        return mIsAutoConnectEnabled;
    }

    public boolean isContainsActiveServices() {
        return mIsContainsActiveServices;
    }

    public boolean isSuperLauncherConnected() {
        return mIsSuperLauncherConnected;
    }

    public void setAutoConnectEnabled(boolean isAutoConnectEnabled) {
        mIsAutoConnectEnabled = isAutoConnectEnabled;
    }

    public void setContainsActiveServices(boolean isContainsActiveServices) {
        mIsContainsActiveServices = isContainsActiveServices;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setSuperLauncherConnected(boolean isSuperLauncherConnected) {
        mIsSuperLauncherConnected = isSuperLauncherConnected;
    }
}
