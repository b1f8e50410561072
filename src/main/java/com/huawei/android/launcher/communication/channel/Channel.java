package com.huawei.android.launcher.communication.channel;

/**
 * 通道接口
 *
 */
public interface Channel {
    /**
     * Returned by sendBytes on failure; the meaning of any other value is left to the
     * implementation.
     */
    int FAIL_CODE = -1;

    /**
     * 发送数据
     *
     * @param buf 字节数组
     * @return 发送结果，失败时为FAIL_CODE
     */
    int sendBytes(byte[] buf);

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

    /**
     * 设置通道监听器
     *
     * @param channelListener 通道监听器
     */
    void setChannelListener(final ChannelListener channelListener);
}
