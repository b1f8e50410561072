/*
 * Shared base for channels that tracks an open flag and forwards closure to the registered
 * listener.
 */
package com.huawei.android.launcher.communication.channel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 分布式通道抽象层
 *
 */
public abstract class AbsChannel implements Channel {
    protected ChannelListener mChannelListener;
    protected AtomicBoolean mIsChannelOpened = new AtomicBoolean(false);

    @Override
    public void onChannelClosed() {
        // Only a true flag is flipped, so a repeated close leaves it false and still notifies the
        // listener.
        mIsChannelOpened.compareAndSet(true, false);

        if (mChannelListener != null) {
            mChannelListener.onChannelClosed();
        }
    }

    @Override
    public void setChannelListener(ChannelListener channelListener) {
        this.mChannelListener = channelListener;
    }
}
