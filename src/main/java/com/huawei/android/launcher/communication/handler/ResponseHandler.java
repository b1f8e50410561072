/*
 * Completes outstanding calls: a received Message of type 2 is matched by id to a FunctionTask
 * held by the ChannelContext, and its Result is handed to that task. Other messages go to the next
 * handler, and raw bytes pass straight through. On send, type 2 messages are serialized to UTF-8
 * JSON and written through the previous handler, while others continue to its sendMessage.
 */
package com.huawei.android.launcher.communication.handler;

import android.text.TextUtils;

import com.huawei.android.launcher.communication.FunctionTask;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.communication.entry.ResponseBody;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * 用于对请求进行回复的处理器
 *
 */
public class ResponseHandler extends AbsChannelHandler {
    private static final String TAG = ResponseHandler.class.getSimpleName();

    private ChannelContext mChannelContext;

    public ResponseHandler(ChannelContext channelContext) {
        this.mChannelContext = channelContext;
    }

    @Override
    public void onBytesReceived(byte[] bytes) {
        if (getNextHandler() != null) {
            getNextHandler().onBytesReceived(bytes);
        }
    }

    @Override
    public boolean writeBytes(byte[] bytes) {
        if (getPreviousHandler() != null) {
            return getPreviousHandler().writeBytes(bytes);
        }
        return false;
    }

    @Override
    public void onMsgReceived(Object object) {
        if (object instanceof Message) {
            Message msg = (Message) object;
            // 2 表示回复消息
            if (msg.getType() == 2) {
                Logger.info(TAG, "onMsgReceived:  " + msg);
                // A reply whose id matches no pending task is logged and dropped; it is not
                // forwarded.
                Optional<FunctionTask> funcTask = mChannelContext.findTaskById(msg.getId());
                if (funcTask.isPresent()) {
                    FunctionTask task = funcTask.get();
                    // A reply without a response body gives the task a null result rather than
                    // being skipped.
                    task.setResult(Optional.ofNullable(msg.getResponseBody())
                        .map(ResponseBody::getResult)
                        .orElse(null));
                } else {
                    Logger.err(TAG, "not find task, taskId:" + msg.getId());
                }
                return;
            }
        }
        // Anything that is not a type 2 Message continues down the chain, and is dropped if this
        // is the last handler.
        if (getNextHandler() != null) {
            getNextHandler().onMsgReceived(object);
        }
    }

    @Override
    public boolean sendMessage(Object object) {
        if (object instanceof Message) {
            Message msg = (Message) object;
            // 2 表示回复消息
            if (msg.getType() == 2) {
                // This mirrors the send path in RequestHandler for type 2: an empty JSON string or
                // a missing previous handler returns false.
                String messageStr = msg.toJsonString();
                if (getPreviousHandler() == null || TextUtils.isEmpty(messageStr)) {
                    return false;
                }
                Logger.info(TAG, "sendMessage: " + msg);
                return getPreviousHandler().writeBytes(messageStr.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (getPreviousHandler() != null) {
            return getPreviousHandler().sendMessage(object);
        }
        return false;
    }
}
