/*
 * Per-device serial queue in which every submission first empties the device-click selection
 * queue.
 */
package com.huawei.android.launcher.superrecents.executor;

import com.huawei.android.launcher.superrecents.command.ISelectDeviceCommand;
import com.huawei.android.launcher.utils.thread.SerialExecutor;

/**
 * 同步任务专用串行处理器
 */
public class SyncTaskExecutor extends SerialExecutor {
    private final Dispatcher mDispatcher;

    SyncTaskExecutor(Dispatcher dispatcher) {
        super(dispatcher.getCommonExecutor());
        mDispatcher = dispatcher;
    }

    @Override
    public void execute(Runnable command) {
        // for processing sync task command, select-device commands should be cleared firstly
        mDispatcher.clearSelectDeviceCommandsFromSelectDeviceExecutor();
        super.execute(command);
    }

    void clearSelectDeviceCommands() {
        // Removes only pending commands that implement ISelectDeviceCommand and leaves sync
        // commands queued. Dispatcher calls this when a device-click selection arrives.
        clearCommands(runnable -> runnable instanceof ISelectDeviceCommand);
    }
}
