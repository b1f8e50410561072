/*
 * Holds the previous and next links that let ChannelHandler implementations form a doubly linked
 * chain; subclasses forward received data to the next handler and outgoing data to the previous
 * one through these getters.
 */
package com.huawei.android.launcher.communication.handler;

/**
 * 抽象的 ChannelHandler, 封装了前后 channelHandler 的存取
 *
 */
public abstract class AbsChannelHandler implements ChannelHandler {
    private ChannelHandler mNextHandler;
    private ChannelHandler mPreviousHandler;

    @Override
    public ChannelHandler getNextHandler() {
        return mNextHandler;
    }

    @Override
    public ChannelHandler getPreviousHandler() {
        return mPreviousHandler;
    }

    @Override
    public void setNextHandler(ChannelHandler channelHandler) {
        mNextHandler = channelHandler;
    }

    @Override
    public void setPreviousHandler(ChannelHandler channelHandler) {
        mPreviousHandler = channelHandler;
    }
}
