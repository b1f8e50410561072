/*
 * Converts between raw channel bytes and Message objects at the byte end of a handler chain.
 * Incoming bytes are decoded as UTF-8 and parsed into a Message. The sender's version is then
 * recorded in VersionManager under the channel's device id, and the Message is passed to the next
 * handler. Outgoing bytes go straight to the ChannelContext, and a failed send is reported with
 * details taken from the context. Message objects are neither sent nor accepted here, so handlers
 * after it must turn messages into bytes before calling writeBytes.
 */
package com.huawei.android.launcher.communication.handler;

import com.huawei.android.launcher.communication.channel.ChannelConfig;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.entry.ChannelResult;
import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.communication.service.VersionManager;
import com.huawei.android.launcher.communication.util.TransReporterUtils;
import com.huawei.android.launcher.utils.Logger;

import java.nio.charset.StandardCharsets;

/**
 * 用于解析协议的处理器
 *
 */
public class ByteArrayHandler extends AbsChannelHandler {
    private static final int CHANNEL_ACTIVE = 1;
    private static final int CHANNEL_NOT_ACTIVE = 0;
    private static final String TAG = ByteArrayHandler.class.getSimpleName();

    private ChannelContext mChannelContext;

    public ByteArrayHandler(ChannelContext channelContext) {
        this.mChannelContext = channelContext;
    }

    /**
     * Returns false because this handler only writes bytes, so a Message that reaches it through
     * sendMessage is not delivered.
     */
    @Override
    public boolean sendMessage(Object object) {
        Logger.err(TAG, "Not support sendMessage");
        return false;
    }

    @Override
    public boolean writeBytes(byte[] bytes) {
        int result = mChannelContext.sendBytes(bytes);
        Logger.info(TAG, "sendBytes result: " + result);
        // 0 表示发送成功
        if (result == 0) {
            return true;
        }
        // On a nonzero result the context's ChannelResult is reused, or one is created with -1. It
        // is filled with the route type, the nonzero code, the byte count (0 for null) and 1 or 0
        // for whether the channel is open, and then reported.
        ChannelResult channelResult = mChannelContext.getChannelResult();
        if (channelResult == null) {
            channelResult = new ChannelResult(-1);
        }
        channelResult.setRouteType(mChannelContext.getChannelConfig().getRouteType());
        channelResult.setErrorCode(result);
        channelResult.setDataLength(bytes != null ? bytes.length : 0);
        channelResult.setIsAlive(mChannelContext.isChannelOpened() ? CHANNEL_ACTIVE : CHANNEL_NOT_ACTIVE);
        TransReporterUtils.reportSendBytesResult(channelResult);
        return false;
    }

    @Override
    public void onMsgReceived(Object object) {
        Logger.err(TAG, "Not support onMsgReceived");
    }

    @Override
    public void onBytesReceived(byte[] bytes) {
        String jsonStr = converBytes2Str(bytes);
        if (jsonStr == null) {
            Logger.err(TAG, "jsonStr is null");
        }
        // With no next handler the decoded text is dropped before parsing, so no version is
        // recorded either.
        if (getNextHandler() == null) {
            return;
        }

        Message msg = Message.toObject(jsonStr);
        if (msg == null) {
            Logger.err(TAG, "msg is null");
            return;
        }
        setVersion(msg);
        getNextHandler().onMsgReceived(msg);
    }

    private String converBytes2Str(byte[] bytes) {
        try {
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (UnsupportedOperationException e) {
            Logger.err(TAG, "converBytes2Str: UnsupportedOperationException");
        } catch (Exception e) {
            Logger.err(TAG, "converBytes2Str: " + e.getClass());
        }
        return null;
    }

    private void setVersion(Message msg) {
        ChannelConfig channelConfig = mChannelContext.getChannelConfig();
        if (channelConfig == null) {
            Logger.err(TAG, "setVersion error:channelConfig is null");
            return;
        }
        VersionManager.getInstance().putVersion(channelConfig.getDeviceId(), msg.getVersion());
    }
}
