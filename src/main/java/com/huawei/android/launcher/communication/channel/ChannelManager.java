package com.huawei.android.launcher.communication.channel;

import com.huawei.android.launcher.communication.entry.ChannelResult;

import java.util.Optional;

/**
 * 通道管理器
 *
 */
public interface ChannelManager {
    /**
     * Numeric forms of the two channel states; ChannelStateListener reports the state as a boolean
     * instead.
     */
    int CHANNEL_CLOSED = 0;
    int CHANNEL_OPENED = 1;

    /**
     * 通道状态监听器
     *
     */
    interface ChannelStateListener {
        /**
         * 通道状态变化回调
         *
         * @param channelConfig 通道配置
         * @param isOpened 是否打开
         * @param timeStamp 时间戳
         * @param error 错误码
         */
        void onStateChange(ChannelConfig channelConfig, boolean isOpened, int timeStamp, int error);
    }

    /**
     * 初始化通讯通道管理器
     *
     * @param config 配置类
     */
    void init(ChannelManagerConfig config);

    /**
     * 打开通道
     *
     * @param deviceId 设备ID
     * @param channelType 通道类型
     * @return 通道上下文
     */
    Optional<ChannelContext> openChannel(final String deviceId, final ChannelType channelType);

    /**
     * 打开通道
     *
     * @param deviceId 设备ID
     * @param channelType 通道类型
     * @param channelResult 通道打开回调
     * @return 通道上下文
     */
    Optional<ChannelContext> openChannel(final String deviceId, final ChannelType channelType,
        final ChannelResult channelResult);

    /**
     * 关闭通道
     *
     * @param config 通道配置
     */
    void closeChannel(ChannelConfig config);

    /**
     * 释放通讯通道管理器资源
     */
    void release();

    /**
     * 添加通道状态监听器
     *
     * @param listener 通道状态监听器
     */
    void addChannelStateListener(final ChannelStateListener listener);

    /**
     * 移除通道状态监听器
     *
     * @param listener 通道状态监听器
     */
    void rmChannelStateListener(final ChannelStateListener listener);
}
