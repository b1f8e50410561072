/*
 * Battery state of one device, a level, bit flags and the device ID, serialized by Gson; flags
 * change through a masked update that sets or clears chosen bits and leaves the rest untouched.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.gson.annotations.SerializedName;

/**
 * BatteryState contains super launcher battery info.
 */
public class BatteryState {
    /**
     * Level held before setLevel is called, so -1 means no reading yet.
     */
    private static final int NOT_SET = -1;

    public static final int REMINDER_LEVEL = 50;
    public static final int FLAG_TOAST_WHEN_LOWER_THAN_50_PERCENT = 1;

    @SerializedName("level")
    private int mLevel = NOT_SET;

    @SerializedName("flags")
    private int mFlags;

    @SerializedName("device_id")
    private String mDeviceId;

    /**
     * init battery state.
     *
     * @param deviceId device ID
     */
    public BatteryState(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * add battery flag
     *
     * @param flags flag
     */
    public void addFlags(int flags) {
        setFlags(flags, flags);
    }

    @Override
    public String toString() {
        return "BatteryState{"
                + "deviceId='" + AnonymizeUtils.anonymize(mDeviceId) + '\''
                + ", level=" + mLevel
                + ", flags=" + mFlags
                + '}';
    }

    // Accessors
    public String getDeviceId() {
        return mDeviceId;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getLevel() {
        return mLevel;
    }

    // Mutators
    public void setFlags(int flags, int mask) {
        // Clears the mask bits, then sets the bits of flags that lie inside the mask; from 3,
        // setFlags(0, 1) gives 2, and addFlags passes flags as its own mask so it only ever sets
        // bits.
        mFlags = (mFlags & (~mask)) | (flags & mask);
    }

    public void setLevel(int level) {
        mLevel = level;
    }
}
