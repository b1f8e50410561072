/*
 * Holds one device's identifier together with its enabled and auto-connect flags, and Gson reads
 * and writes it under the names in its SerializedName annotations. Every constructor funnels into
 * the three-argument one, so a bare id or no argument leaves both flags false. Equality and
 * hashing cover all three fields. toString passes the id through AnonymizeUtils.anonymize rather
 * than printing it directly.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 设备状态
 *
 */
public class DeviceState {
    /**
     * 此设备唯一标识
     */
    @SerializedName("uniqueDeviceId")
    private String mUniqueDeviceId;

    /**
     * 是否可用/启用状态
     */
    @SerializedName("isEnabled")
    private boolean mIsEnabled;

    /**
     * 是否允许自动连接
     */
    @SerializedName("isAutoConnectEnable")
    private boolean mIsAutoConnectEnable;

    /**
     * 设备状态构造方法
     *
     * @param deviceId 设备ID
     */
    public DeviceState(String deviceId) {
        // Delegates with both flags false. The id may be null, and equals and hashCode cope with
        // that through Objects.
        this(deviceId, false, false);
    }

    /**
     * 构造方法
     */
    public DeviceState() {
        // Starts with an empty id rather than null. Gson builds objects through a no-argument
        // constructor when one exists, so a JSON object lacking uniqueDeviceId leaves this empty
        // string in place.
        this("", false, false);
    }

    /**
     * 构造方法
     *
     * @param deviceId 设备ID
     * @param isEnable 是否可用/启用
     * @param isAutoConnectEnable 是否允许自动连接
     */
    public DeviceState(String deviceId, boolean isEnable, boolean isAutoConnectEnable) {
        this.mUniqueDeviceId = deviceId;
        this.mIsEnabled = isEnable;
        this.mIsAutoConnectEnable = isAutoConnectEnable;
    }

    @Override
    public String toString() {
        return "DeviceState{"
                + "mUniqueDeviceId= " + AnonymizeUtils.anonymize(mUniqueDeviceId)
                + ", mIsEnabled=" + mIsEnabled
                + ", mIsAutoConnectEnable=" + mIsAutoConnectEnable + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceState)) {
            return false;
        }
        DeviceState state = (DeviceState) obj;
        // Compares the two flags first, then the ids with Objects.equals, so two null ids count as
        // equal. Keep this in step with hashCode.
        return mIsEnabled == state.mIsEnabled && mIsAutoConnectEnable == state.mIsAutoConnectEnable
                && Objects.equals(mUniqueDeviceId, state.mUniqueDeviceId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal states always produce
        // equal hash codes.
        return Objects.hash(mUniqueDeviceId, mIsEnabled, mIsAutoConnectEnable);
    }

    /**
     * 获取设备唯一ID
     *
     * @return 设备唯一ID
     */
    public String getUniqueDeviceId() {
        return mUniqueDeviceId;
    }

    /**
     * 获取启用状态
     *
     * @return 是否已启用
     */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * 设置此设备状态的设备ID
     *
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        this.mUniqueDeviceId = deviceId;
    }

    /**
     * 设置设备启用状态
     *
     * @param isEnabled 是否可用
     */
    public void setEnabled(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }
}
