/*
 * Icon fetcher for remote tasks that posts an asynchronous message to the loading handler and,
 * when it runs, hands the task to the callback on the publish executor. No icon is fetched here,
 * so the callback sees the task with whatever icon it already has.
 */
package com.huawei.android.launcher.superrecents.ui;

import android.os.Handler;
import android.os.Message;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * RemoteIconFetcher
 *
 */
public class RemoteIconFetcher implements IconFetcher {
    private final Handler mLoadingHandler;
    private final Executor mPublishExecutor;

    /**
     * constructor
     *
     * @param loadingHandler
     * @param publishExecutor
     */
    public RemoteIconFetcher(Handler loadingHandler, Executor publishExecutor) {
        mLoadingHandler = loadingHandler;
        mPublishExecutor = publishExecutor;
    }

    /**
     * load activity title
     *
     * @param deviceInfo
     * @param task
     *
     * @return String
     */
    @Override
    public String loadActivityTitleInBackground(EnhancedDeviceBasicInfo deviceInfo,
            Task task) {
        return "";
    }

    /**
     * update task icon
     *
     * @param deviceInfo
     * @param task
     * @param callback
     *
     * @return IconLoadRequest
     */
    @Override
    public IconLoadRequest updateIconInBackground(EnhancedDeviceBasicInfo deviceInfo,
            Task task, Consumer<Task> callback) {
        // Because the message's callback is this request, cancel() before the message runs removes
        // it through removeCallbacks.
        IconLoadRequest request = new IconLoadRequest(mLoadingHandler) {
            @Override
            public void run() {
                mPublishExecutor.execute(() -> {
                    if (task.icon == null) {
                        Logger.info("RemoteIconFetcher", "updateIconInBackground: assignment");
                    }
                    // A null callback means nothing is notified, though the executor hop still
                    // happens.
                    if (callback != null) {
                        callback.accept(task);
                    }
                });
            }
        };
        // Message.obtain with a Runnable makes the request the message callback; an asynchronous
        // message is not held back by sync barriers in the looper.
        Message message = Message.obtain(mLoadingHandler, request);
        message.setAsynchronous(true);
        message.sendToTarget();
        return request;
    }
}
