package com.huawei.android.launcher.communication.handler;

/**
 * 通道处理接口,用于处理消息和字节数组
 *
 */
public interface ChannelHandler {
    /**
     * 从管道接收字节数组
     *
     * @param byteData 字节数组
     */
    void onBytesReceived(byte[] byteData);

    /**
     * 接收消息
     *
     * @param object 消息
     */
    void onMsgReceived(Object object);

    /**
     * 向管道中写字节数组
     *
     * @param byteData 字节数组
     * @return 是否成功
     */
    boolean writeBytes(byte[] byteData);

    /**
     * 发送消息
     *
     * @param object 消息
     * @return 是否成功
     */
    boolean sendMessage(Object object);

    /**
     * 设置下一个 channelHandler
     *
     * @param channelHandler 下一个 channelHandler
     */
    void setNextHandler(ChannelHandler channelHandler);

    /**
     * 设置前一个 channelHandler
     *
     * @param channelHandler 前一个 channelHandler
     */
    void setPreviousHandler(ChannelHandler channelHandler);

    /**
     * 获得下一个 channelHandler
     *
     * @return 下一个 channelHandler
     */
    ChannelHandler getNextHandler();

    /**
     * 获得前一个 channelHandler
     *
     * @return 前一个 channelHandler
     */
    ChannelHandler getPreviousHandler();
}
