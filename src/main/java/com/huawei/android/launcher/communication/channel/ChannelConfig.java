/*
 * Identifies a channel by device id and route type. Equality and hashing use both fields, so two
 * configs for the same device and route act as the same key, and toString anonymizes the device id
 * for logs.
 */
package com.huawei.android.launcher.communication.channel;

import com.huawei.android.launcher.utils.AnonymizeUtils;

import java.util.Objects;

/**
 * 底层通道通讯配置
 *
 */
public class ChannelConfig {
    public static final int NOT_DEFINE_TYPE = -1;

    private String mDeviceId;
    private int mRouteType;

    public ChannelConfig(String deviceId, int channelType) {
        this.mDeviceId = deviceId;
        this.mRouteType = channelType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelConfig)) {
            return false;
        }
        ChannelConfig config = (ChannelConfig) o;
        // Objects.equals lets two null device ids compare equal.
        return Objects.equals(mDeviceId, config.mDeviceId) &&
                mRouteType == config.mRouteType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDeviceId, mRouteType);
    }

    @Override
    public String toString() {
        return "ChannelConfig{" +
                "mDeviceId='" + AnonymizeUtils.anonymize(mDeviceId) + '\'' +
                ", mChannelType=" + mRouteType +
                '}';
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getRouteType() {
        return mRouteType;
    }
}
