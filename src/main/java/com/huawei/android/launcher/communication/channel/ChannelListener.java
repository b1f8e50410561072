package com.huawei.android.launcher.communication.channel;

/**
 * 通道监听器
 *
 */
public interface ChannelListener {
    /**
     * 处理接收数据接口，通道收到数据后回调
     *
     * @param buf 接收的数据
     */
    void onBytesReceived(byte[] buf);

    /**
     * 通道断开回调
     */
    void onChannelClosed();
}
