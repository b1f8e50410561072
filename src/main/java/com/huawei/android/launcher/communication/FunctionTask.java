/*
 * Wraps one outgoing message as a runnable job: run sends it through the channel context and, for
 * request messages, first arms a timeout on a shared helper handler. The result reaches the
 * listener taken from the message's request body through setResult, whether it comes from a failed
 * send, the timeout or another caller, and only the first result counts. Each outcome removes the
 * task from the context's task list.
 */
package com.huawei.android.launcher.communication;

import android.os.Handler;

import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.communication.entry.RequestBody;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 功能逻辑作业类
 *
 */
public class FunctionTask implements Runnable {
    private static final String TAG = FunctionTask.class.getSimpleName();

    /**
     * One static handler, built on the looper from Executors.createAndStartNewLooper, schedules
     * the timeouts of every task.
     */
    private static Handler sTaskHelper = new Handler(Executors.createAndStartNewLooper("FunctionTaskHelper"));
    private Message mMessage;
    private ResultListener mResultListener;
    /**
     * Makes setResult fire at most once when the timeout and a reply race; compareAndSet lets the
     * first caller win.
     */
    private AtomicBoolean mIsResult = new AtomicBoolean(false);
    private long mTaskId;
    private long mTimeOut;
    private ChannelContext mChannelContext;

    private Runnable mTimeOutTask = new Runnable() {
        @Override
        public void run() {
            Logger.err(TAG, String.format(Locale.ROOT, "wait for task time out, taskId: %d", mTaskId));
            // Going through setResult means the listener sees TIME_OUT only if no other result
            // arrived first.
            setResult(new Result(ResultCode.TIME_OUT, null));
            mChannelContext.removeTask(FunctionTask.this);
        }
    };

    /**
     * 构造函数
     *
     * @param channelCtx 通道上下文
     * @param msg 消息实体
     * @param timeOut 超时时间
     */
    public FunctionTask(ChannelContext channelCtx, Message msg, int timeOut) {
        this.mChannelContext = channelCtx;
        this.mMessage = msg;
        // A null message gives task id 0 and a null listener.
        this.mTaskId = Optional.ofNullable(msg).map(Message::getId).orElse(0L);
        this.mResultListener =
                Optional.ofNullable(msg).map(Message::getRequestBody).map(RequestBody::getResultListener)
                        .orElse(null);
        mTimeOut = timeOut;
    }

    /**
     * 判断当前实体是请求消息还是响应消息
     *
     * @return true：是请求消息
     */
    public final boolean isRequestTask() {
        return mMessage != null && mMessage.getType() == 1;
    }

    @Override
    public void run() {
        if (isRequestTask()) {
            // Only requests wait for a reply, so only they arm the timeout, in milliseconds; it is
            // posted before the send so that setResult can cancel it.
            sTaskHelper.postDelayed(mTimeOutTask, getTimeOut());
        }

        // A failed send ends the task at once with CHANNEL_EXCEPTION, which also cancels the
        // timeout armed just above.
        if (!mChannelContext.sendMsg(mMessage)) {
            Logger.err(TAG, "sendMsg error");
            setResult(new Result(ResultCode.CHANNEL_EXCEPTION, null));
        }
    }

    /**
     * 回调结果给调用者
     *
     * @param result 结果实体
     */
    public void setResult(Result result) {
        if (mIsResult.compareAndSet(false, true)) {
            if (mResultListener != null) {
                mResultListener.onResult(result);
            }
            // Cancel the pending timeout and drop the task so later lookups by id no longer find
            // it.
            sTaskHelper.removeCallbacks(mTimeOutTask);
            mChannelContext.removeTask(this);
        }
    }

    public long getTaskId() {
        return mTaskId;
    }

    public long getTimeOut() {
        return mTimeOut;
    }
}
