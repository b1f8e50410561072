package com.huawei.android.launcher.communication.channel;

/**
 * 通道类型
 *
 */
public enum ChannelType {
    /**
     * WIFI P2P通道
     */
    WIFI_P2P,
    /**
     * 其他
     */
    OTHER,
}
