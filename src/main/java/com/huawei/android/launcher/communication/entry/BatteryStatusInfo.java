package com.huawei.android.launcher.communication.entry;

import android.os.Bundle;

import com.huawei.gson.annotations.SerializedName;

/**
 * BatteryStatusInfo
 */
public class BatteryStatusInfo {
    /**
     * invalid battery level
     */
    public static final int INVALID = 0;

    /**
     * pass to other, battery level
     */
    public static final String BATTERY_LEVEL = "batteryLevel";

    /**
     * super launcher name
     */
    public static final String DEVICE_NAME = "deviceName";

    /**
     * whether first battery change received in this connect
     */
    public static final String FIRST_RECEIVED_CHANGE = "isFirstBatteryChangeReceived";

    /**
     * INVALID equals 0, per the getter contract.
     */
    @SerializedName("batteryLevel")
    private int mBatteryLevel;

    @SerializedName("deviceName")
    private String mDeviceName;

    @SerializedName("isFirstBatteryChangeReceived")
    private boolean mIsFirstBatteryChangeReceived;

    /**
     * Values are stored as given, with no range check on batteryLevel, and deviceName may be null.
     */
    public BatteryStatusInfo(int batteryLevel, String deviceName, boolean firstBatteryChangeReceived) {
        this.mBatteryLevel = batteryLevel;
        this.mDeviceName = deviceName;
        this.mIsFirstBatteryChangeReceived = firstBatteryChangeReceived;
    }

    @Override
    public String toString() {
        return "BatteryStatusInfo{" + "mBatteryLevel=" + mBatteryLevel + ", mDeviceName='" + mDeviceName
                + ", mFirstBatteryChangeReceived='" + mIsFirstBatteryChangeReceived + '\'' + '}';
    }

    /**
     * convert battery status info to bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        // The Bundle keys equal the JSON names, so both forms use batteryLevel, deviceName and
        // isFirstBatteryChangeReceived.
        Bundle bundle = new Bundle();
        bundle.putInt(BATTERY_LEVEL, mBatteryLevel);
        // Writes the raw name, which may be null, while getDeviceName returns an empty string in
        // that case.
        bundle.putString(DEVICE_NAME, mDeviceName);
        bundle.putBoolean(FIRST_RECEIVED_CHANGE, mIsFirstBatteryChangeReceived);
        return bundle;
    }

    /**
     * get battery level should be [0,100], <code>INVALID</code> is invalid value.
     *
     * @return battery level
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * get device name should not be null
     *
     * @return device name
     */
    public String getDeviceName() {
        return mDeviceName == null ? "" : mDeviceName;
    }

    /**
     * getter method
     *
     * @return isFirstBatteryChangeReceived
     */
    public boolean isFirstBatteryChangeReceived() {
        return mIsFirstBatteryChangeReceived;
    }
}
