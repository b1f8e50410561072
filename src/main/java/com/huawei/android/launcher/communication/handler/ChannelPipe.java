/*
 * Links ChannelHandlers in the order they are added: incoming bytes enter at the first handler and
 * travel forward, and outgoing messages enter at the last and travel back. Adding is synchronized,
 * and the dispatch methods copy the head or tail into a local so the null check and the call use
 * the same reference.
 */
package com.huawei.android.launcher.communication.handler;

import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.utils.Logger;

/**
 * 通道处理链,用于串联 ChannelHandler，接收消息和字节数组分别进行处理
 *
 */
public class ChannelPipe {
    private static final String TAG = ChannelPipe.class.getSimpleName();
    private ChannelHandler mHead;
    private ChannelHandler mTail;

    /**
     * 添加 channelHandler
     *
     * @param channelHandler 要添加的 channelHandler
     */
    public synchronized void addChannelHandler(ChannelHandler channelHandler) {
        if (channelHandler == null) {
            Logger.err(TAG, "addChannelHandler error");
            return;
        }
        if (mHead == null) {
            mHead = channelHandler;
            mTail = channelHandler;
            return;
        }
        // Appending B after A sets A.next = B and B.previous = A, then moves the tail to B; the
        // head stays A.
        mTail.setNextHandler(channelHandler);
        channelHandler.setPreviousHandler(mTail);
        mTail = channelHandler;
    }

    /**
     * 接收字节数组，由从 head 到 tail 处理
     *
     * @param byteData 字节数组
     */
    public void onBytesReceived(byte[] byteData) {
        ChannelHandler head = mHead;
        if (head != null) {
            head.onBytesReceived(byteData);
        }
    }

    /**
     * 发送消息，由从 tail 到 head 处理
     *
     * @param object 消息
     * @return 消息是否发送成功
     */
    public boolean sendMsg(Message object) {
        ChannelHandler tail = mTail;
        if (tail != null) {
            return tail.sendMessage(object);
        }
        return false;
    }
}
