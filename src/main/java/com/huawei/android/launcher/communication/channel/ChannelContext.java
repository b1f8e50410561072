/*
 * Binds one channel to a task manager and a pipe of three handlers. Outgoing messages go through
 * submitMsg, which wraps each in a FunctionTask and hands it to the task manager; the task then
 * calls sendMsg, which passes the message to the pipe. Incoming bytes given to onBytesReceived are
 * fed into the same pipe. Tasks leave the manager's list through removeTask, and findTaskById
 * matches one by id.
 */
package com.huawei.android.launcher.communication.channel;

import com.huawei.android.launcher.communication.FunctionTask;
import com.huawei.android.launcher.communication.TaskManager;
import com.huawei.android.launcher.communication.entry.ChannelResult;
import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.communication.handler.ByteArrayHandler;
import com.huawei.android.launcher.communication.handler.ChannelPipe;
import com.huawei.android.launcher.communication.handler.RequestHandler;
import com.huawei.android.launcher.communication.handler.ResponseHandler;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管道上下文
 *
 */
public class ChannelContext implements ChannelListener {
    private static final String TAG = ChannelContext.class.getSimpleName();

    private AtomicInteger mReferenceCount = new AtomicInteger(0);
    private Channel mChannel;
    private TaskManager mTaskManager;
    private ChannelPipe mChannelPipe;
    /**
     * Starts true and is set false on closure; nothing here sets it back.
     */
    private AtomicBoolean mIsOpen = new AtomicBoolean(true);
    private ChannelConfig mChannelConfig;
    private ChannelResult mChannelResult;

    /**
     * 构造函数
     *
     * @param taskManager 任务管理器
     * @param channel 分布式通道
     * @param channelCfg 通道配置
     */
    public ChannelContext(TaskManager taskManager, Channel channel, ChannelConfig channelCfg) {
        this.mTaskManager = taskManager;
        this.mChannel = channel;
        // Registering this context as the listener lets channel closure reach onChannelClosed
        // here.
        mChannel.setChannelListener(this);
        mChannelPipe = new ChannelPipe();
        // Handlers are added in the order byte array, request, response; ChannelPipe decides how
        // it walks them.
        mChannelPipe.addChannelHandler(new ByteArrayHandler(this));
        mChannelPipe.addChannelHandler(new RequestHandler(this));
        mChannelPipe.addChannelHandler(new ResponseHandler(this));
        this.mChannelConfig = channelCfg;
    }

    public int getReferenceCount() {
        return mReferenceCount.get();
    }

    /**
     * 通过底层通道发送数据
     *
     * @param buf 字节数组
     * @return 发送结果
     */
    public int sendBytes(byte[] buf) {
        return mChannel.sendBytes(buf);
    }

    /**
     * 通过底层通道发送数据
     *
     * @param msg 消息实体
     * @return 成功或失败
     */
    public boolean sendMsg(Message msg) {
        if (mChannelPipe != null) {
            // A false return makes FunctionTask.run finish the task with CHANNEL_EXCEPTION.
            return mChannelPipe.sendMsg(msg);
        }
        return false;
    }

    @Override
    public void onBytesReceived(byte[] buf) {
        if (mChannelPipe != null) {
            mChannelPipe.onBytesReceived(buf);
        }
    }

    @Override
    public void onChannelClosed() {
        Logger.info(TAG, "onChannelClosed");
        // Only marks the context closed; pending tasks stay in the manager and end by their own
        // timeouts.
        mIsOpen.compareAndSet(true, false);
    }

    public boolean isChannelOpened() {
        return mIsOpen.get();
    }

    /**
     * 提交接口拉起消息
     *
     * @param msg 消息实体
     * @param timeOut 超时时间
     */
    public void submitMsg(Message msg, int timeOut) {
        // timeOut is in milliseconds, as FunctionTask passes it to Handler.postDelayed.
        FunctionTask functionTask = new FunctionTask(this, msg, timeOut);

        mTaskManager.add(functionTask);
    }

    public void removeTask(FunctionTask task) {
        if (task != null) {
            mTaskManager.removeTask(task);
        }
    }

    /**
     * Lookups see only request tasks, since the manager stores nothing else.
     */
    public Optional<FunctionTask> findTaskById(long taskId) {
        return mTaskManager.findTaskById(taskId);
    }

    public ChannelConfig getChannelConfig() {
        return mChannelConfig;
    }

    public ChannelResult getChannelResult() {
        return mChannelResult;
    }

    public void setChannelResult(ChannelResult channelResult) {
        this.mChannelResult = channelResult;
    }
}
