/*
 * Carries a peer device's identity and session settings as JSON fields named by SerializedName
 * annotations. Instances come only from Builder or from Gson, because the constructor is private,
 * and only the trigger mode has a public setter afterwards. Most string fields start empty, and
 * several getters also turn a null field into an empty string. build logs an error when either id
 * is empty but still returns the object.
 */
package com.huawei.android.launcher.communication.entry;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.annotations.SerializedName;

/**
 * 请求参数
 *
 */
public class RequestParameters {
    /**
     * log tag
     */
    private static final String TAG = RequestParameters.class.getSimpleName();

    /**
     * 设备ID
     */
    @SerializedName("deviceId")
    private String mDeviceId = "";

    /**
     * 此设备唯一标识
     */
    @SerializedName("uniqueDeviceId")
    private String mUniqueDeviceId = "";

    /**
     * 设备名称
     */
    @SerializedName("deviceName")
    private String mDeviceName = "";

    /**
     * 设备类型
     */
    @SerializedName("deviceType")
    private int mDeviceType = 0;

    /**
     * 设备型号
     */
    @SerializedName("deviceModel")
    private String mDeviceModel = "";

    /**
     * 设备详细信息
     */
    @SerializedName("deviceDetail")
    private String mDeviceDetail = "";

    /**
     * 设备版本号
     */
    @SerializedName("deviceVersion")
    private String mDeviceVersion = "";

    /**
     * 是否强构
     */
    @SerializedName("isForceBuild")
    private boolean mIsForceBuild = false;

    /**
     * 设备dpi
     */
    @SerializedName("deviceDpi")
    private int mDeviceDpi = 0;

    /**
     * 设备语言
     */
    @SerializedName("deviceLanguage")
    private String mDeviceLanguage = "";

    /**
     * 设备触发模式
     */
    @SerializedName("mode")
    private int mTriggerMode;

    /**
     * 设备开始时间
     */
    @SerializedName("startTimeMs")
    private long mStartTimeMs;

    /**
     * 设备蓝牙MAC地址
     */
    @SerializedName("bluetoothMac")
    private String mBluetoothMac = "";

    /**
     * 设备SessionTag
     */
    @SerializedName("sessionTag")
    private String mSessionTag;

    /**
     * 是否配对
     */
    @SerializedName("isPairing")
    private boolean mIsPairing;

    /**
     * 是否为单帧
     */
    @SerializedName("isSingleFrame")
    private boolean mIsSingleFrame = false;

    /**
     * sink launcher version.
     */
    @SerializedName("sinkLauncherVersion")
    private int mSinkLauncherVersion;

    /**
     * 是否和源端同一个账号
     */
    @SerializedName("isSameAccount")
    private boolean mIsSameAccount;

    /**
     * 请求参数构造函数
     */
    private RequestParameters() {
    }

    /**
     * Anonymizes the device id, unique id and Bluetooth address. The device name and detail are
     * left out of the string entirely.
     */
    @Override
    public String toString() {
        return "RequestParameters{" +
            "mDeviceId=" + AnonymizeUtils.anonymize(mDeviceId) +
            ", mUniqueDeviceId='" + AnonymizeUtils.anonymize(mUniqueDeviceId) +
            ", mBluetoothMac='" + AnonymizeUtils.anonymize(mBluetoothMac) +
            ", mDeviceType=" + mDeviceType +
            ", mDeviceModel=" + mDeviceModel +
            ", mDeviceVersion=" + mDeviceVersion +
            ", mIsForceBuild=" + mIsForceBuild +
            ", mDeviceDpi=" + mDeviceDpi +
            ", mDeviceLanguage='" + mDeviceLanguage +
            ", mTriggerMode=" + mTriggerMode +
            ", mStartTimeMs=" + mStartTimeMs +
            ", mSessionTag='" + mSessionTag +
            ", mIsPairing=" + mIsPairing +
            ", mIsSingleFrame=" + mIsSingleFrame +
            ", mSinkLauncherVersion=" + mSinkLauncherVersion +
            ", mIsSameAccount=" + mIsSameAccount +
            '}';
    }

    public String getBluetoothMac() {
        // Gson stores an explicit JSON null into the field, replacing the empty default, so this
        // getter turns null back into an empty string. The device id, unique id and detail getters
        // apply the same guard.
        return mBluetoothMac == null ? "" : mBluetoothMac;
    }

    public String getDeviceDetail() {
        return mDeviceDetail == null ? "" : mDeviceDetail;
    }

    public int getDeviceDpi() {
        return mDeviceDpi;
    }

    public String getDeviceId() {
        return mDeviceId == null ? "" : mDeviceId;
    }

    /**
     * Unlike the guarded getters, this and the model, name and version getters return the raw
     * field, so a null set through Builder or JSON comes back as null.
     */
    public String getDeviceLanguage() {
        return mDeviceLanguage;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    public String getSessionTag() {
        // mSessionTag has no initializer, so it is null unless Builder or JSON supplied one. The
        // first call writes the empty string back into the field, and later toString output then
        // shows an empty tag.
        if (mSessionTag == null) {
            mSessionTag = "";
        }
        return mSessionTag;
    }

    public int getSinkLauncherVersion() {
        return mSinkLauncherVersion;
    }

    public long getStartTimeMs() {
        return mStartTimeMs;
    }

    public int getTriggerMode() {
        return mTriggerMode;
    }

    public String getUniqueDeviceId() {
        return mUniqueDeviceId == null ? "" : mUniqueDeviceId;
    }

    public boolean isForceBuild() {
        return mIsForceBuild;
    }

    public boolean isPairing() {
        return mIsPairing;
    }

    public boolean isSameAccount() {
        return mIsSameAccount;
    }

    public boolean isSingleFrame() {
        return mIsSingleFrame;
    }

    /**
     * 设置触发模式
     *
     * @param triggerMode 触发模式
     */
    public void setTriggerMode(int triggerMode) {
        // The only public setter on the outer class, so the trigger mode can change after build
        // while other fields stay fixed.
        mTriggerMode = triggerMode;
    }

    /**
     * 请求参数 Builder
     *
     */
    public static class Builder {
        /**
         * Shared by every setter call and returned by build without copying, so setting values
         * after build alters the object already returned.
         */
        private RequestParameters mRequestParameters;

        /**
         * 构造函数
         */
        public Builder() {
            // Starts from the field defaults: strings empty except the session tag, which is null,
            // numbers 0 and flags false.
            mRequestParameters = new RequestParameters();
        }

        /**
         * Builder构造 请求参数附属设备ID
         *
         * @param deviceId 设备ID
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceId(String deviceId) {
            // A null or empty value here makes getDeviceId return an empty string and makes build
            // log an error.
            mRequestParameters.mDeviceId = deviceId;
            return this;
        }

        /**
         * Builder构造 此设备唯一标识
         *
         * @param uniqueDeviceId 此设备唯一标识
         * @return Builder类型，用于链式调用
         */
        public Builder setUniqueDeviceId(String uniqueDeviceId) {
            // Same rule as the device id: build checks this value too, through the null-guarded
            // getter.
            mRequestParameters.mUniqueDeviceId = uniqueDeviceId;
            return this;
        }

        /**
         * Builder构造 设备名称
         *
         * @param deviceName 设备名称
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceName(String deviceName) {
            mRequestParameters.mDeviceName = deviceName;
            return this;
        }

        /**
         * Builder构造 设备型号
         *
         * @param deviceModel 设备型号
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceModel(String deviceModel) {
            mRequestParameters.mDeviceModel = deviceModel;
            return this;
        }

        /**
         * Builder构造 设备版本
         *
         * @param deviceVersion 设备版本
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceVersion(String deviceVersion) {
            mRequestParameters.mDeviceVersion = deviceVersion;
            return this;
        }

        /**
         * Builder构造 设备类型
         *
         * @param deviceType 设备类型
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceType(int deviceType) {
            // Stored without range checks; if never set it stays 0.
            mRequestParameters.mDeviceType = deviceType;
            return this;
        }

        /**
         * Builder构造 设备信息
         *
         * @param deviceDetail 设备信息
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceDetail(String deviceDetail) {
            mRequestParameters.mDeviceDetail = deviceDetail;
            return this;
        }

        /**
         * Builder构造 是否强构
         *
         * @param isForceBuild 是否强构
         * @return Builder类型，用于链式调用
         */
        public Builder setForceBuild(boolean isForceBuild) {
            mRequestParameters.mIsForceBuild = isForceBuild;
            return this;
        }

        /**
         * Builder构造 设备dpi
         *
         * @param deviceDpi 设备dpi
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceDpi(int deviceDpi) {
            mRequestParameters.mDeviceDpi = deviceDpi;
            return this;
        }

        /**
         * Builder构造 设备语言
         *
         * @param deviceLanguage 设备语言
         * @return Builder类型，用于链式调用
         */
        public Builder setDeviceLanguage(String deviceLanguage) {
            // Not guarded anywhere, so a null stays null through getDeviceLanguage and prints as
            // null in toString.
            mRequestParameters.mDeviceLanguage = deviceLanguage;
            return this;
        }

        /**
         * Builder构造 设备触发模式
         *
         * @param triggerMode 触发模式
         * @return Builder类型，用于链式调用
         */
        public Builder setTriggerMode(int triggerMode) {
            // Writes the same field as the outer setTriggerMode.
            mRequestParameters.mTriggerMode = triggerMode;
            return this;
        }

        /**
         * Builder构造 设备开始时间
         *
         * @param startTimeMs 设备开始时间
         * @return Builder类型，用于链式调用
         */
        public Builder setStartTimeMs(long startTimeMs) {
            // Stored exactly as given; no check or unit conversion is applied.
            mRequestParameters.mStartTimeMs = startTimeMs;
            return this;
        }

        /**
         * Builder构造 蓝牙MAC地址
         *
         * @param macAddress mac地址
         * @return Builder类型，用于链式调用
         */
        public Builder setBluetoothMac(String macAddress) {
            // toString never prints this value raw; it goes through AnonymizeUtils.anonymize.
            mRequestParameters.mBluetoothMac = macAddress;
            return this;
        }

        /**
         * Builder构造 设备sessionTag
         *
         * @param sessionTag 设备sessionTag
         * @return Builder类型，用于链式调用
         */
        public Builder setSessionTag(String sessionTag) {
            // Null is accepted; getSessionTag replaces it with an empty string on the first read.
            mRequestParameters.mSessionTag = sessionTag;
            return this;
        }

        /**
         * Builder构造 是否配对
         *
         * @param isPairing 是否配对
         * @return Builder类型，用于链式调用
         */
        public Builder setPairing(boolean isPairing) {
            mRequestParameters.mIsPairing = isPairing;
            return this;
        }

        /**
         * Builder构造 设备是否单帧
         *
         * @param isSingleFrame 设备是否单帧
         * @return Builder类型，用于链式调用
         */
        public Builder setIsSingleFrame(boolean isSingleFrame) {
            mRequestParameters.mIsSingleFrame = isSingleFrame;
            return this;
        }

        /**
         * Builder构造 设备sinkLauncherVersion
         *
         * @param sinkLauncherVersion 设备sinkLauncherVersion
         * @return Builder类型，用于链式调用
         */
        public Builder setSinkLauncherVersion(int sinkLauncherVersion) {
            mRequestParameters.mSinkLauncherVersion = sinkLauncherVersion;
            return this;
        }

        /**
         * Builder构造 是否和源端同一个账号
         *
         * @param isSameAccount 是否和源端同一个账号
         * @return Builder类型，用于链式调用
         */
        public Builder setIsSameAccount(boolean isSameAccount) {
            mRequestParameters.mIsSameAccount = isSameAccount;
            return this;
        }

        /**
         * Builder创建请求参数
         *
         * @return RequestParameter请求参数
         */
        public RequestParameters build() {
            // Uses the null-guarded getters, so a null id counts as empty. For example, setting
            // only the device id logs the error and still returns an object whose unique id reads
            // as an empty string.
            if (TextUtils.isEmpty(mRequestParameters.getDeviceId())
                || TextUtils.isEmpty(mRequestParameters.getUniqueDeviceId())) {
                Logger.err(TAG, "mDeviceId and mUniqueDeviceId can't be empty");
            }
            return mRequestParameters;
        }

    }
}
