/*
 * Data object that Gson sends as JSON in notifyConnectState and that a DeathMonitor keeps for
 * replay after recovery. Values are set only through the nested Builder, which copies its fields
 * into a new instance; the only getter is getProcessState, used in recovery logging. @Keep keeps
 * the class from being removed or renamed by code shrinking, and the SerializedName annotations
 * fix the JSON keys whatever the field names are.
 */
package com.huawei.android.launcher.common.allconnect;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.gson.annotations.SerializedName;

@Keep
public class AllConnectStateMessage {
    /**
     * JSON keys do not follow the field names: mDeviceId is written as networkId, while mUniqueId
     * below is written as deviceId, so keep the two distinct when editing.
     */
    @SerializedName("networkId")
    private String mDeviceId;
    @SerializedName("processState")
    private int mProcessState;
    @SerializedName("errorCode")
    private int mErrorCode;
    @SerializedName("deviceId")
    private String mUniqueId;
    @SerializedName("brMac")
    private String mBrMac;
    @SerializedName("deviceType")
    private String mDeviceType;
    @SerializedName("connectSource")
    private String mConnectSource;
    @SerializedName("eventTime")
    private long mEventTime;
    @SerializedName("devName")
    private String mDevName;
    @SerializedName("roleType")
    private String mRoleType;
    @SerializedName("superLauncherAudioMode")
    private int mSuperLauncherAudioMode;

    public int getProcessState() {
        return mProcessState;
    }

    @Override
    public String toString() {
        // Only four fields are logged, with the device id anonymized, so the unique id, MAC and
        // device name never reach the log through this method.
        return "AllConnectStateMessage{"
                + "mDeviceId='" + AnonymizeUtils.anonymize(mDeviceId) + '\''
                + ", mProcessState=" + mProcessState
                + ", mErrorCode=" + mErrorCode
                + ", mSuperLauncherAudioMode=" + mSuperLauncherAudioMode
                + '}';
    }

    /**
     * Fields left unset stay null or 0 in the built message.
     */
    public static class Builder {
        private String mDeviceId;
        private int mProcessState;
        private int mErrorCode;
        private String mUniqueId;
        private String mBrMac;
        private String mDeviceType;
        private String mConnectSource;
        private long mEventTime;
        private String mDevName;
        private String mRoleType;
        private int mSuperLauncherAudioMode;

        public Builder setUniqueId(String uniqueId) {
            mUniqueId = uniqueId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        public Builder setBrMac(String brMac) {
            mBrMac = brMac;
            return this;
        }

        public Builder setConnectSource(String connectSource) {
            mConnectSource = connectSource;
            return this;
        }

        public Builder setDevName(String devName) {
            mDevName = devName;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            mDeviceType = deviceType;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        public Builder setEventTime(long eventTime) {
            mEventTime = eventTime;
            return this;
        }

        public Builder setProcessState(int processState) {
            mProcessState = processState;
            return this;
        }

        public Builder setRoleType(String roleType) {
            mRoleType = roleType;
            return this;
        }

        public Builder setSuperLauncherAudioMode(int audioMode) {
            mSuperLauncherAudioMode = audioMode;
            return this;
        }

        /**
         * Each call creates a new message from the builder's current values, so later setter calls
         * do not change messages already built, and one builder can produce several messages.
         */
        public AllConnectStateMessage build() {
            AllConnectStateMessage message = new AllConnectStateMessage();
            message.mUniqueId = mUniqueId;
            message.mDeviceId = mDeviceId;
            message.mBrMac = mBrMac;
            message.mProcessState = mProcessState;
            message.mErrorCode = mErrorCode;
            message.mDeviceType = mDeviceType;
            message.mConnectSource = mConnectSource;
            message.mEventTime = mEventTime;
            message.mDevName = mDevName;
            message.mRoleType = mRoleType;
            message.mSuperLauncherAudioMode = mSuperLauncherAudioMode;
            return message;
        }
    }
}
