/*
 * Serial queue for device-click selection commands, in which each new command replaces every
 * pending one.
 */
package com.huawei.android.launcher.superrecents.executor;

import com.huawei.android.launcher.utils.thread.SerialExecutor;

/**
 * 选择设备同步任务专用串行处理器
 */
public class SelectDeviceExecutor extends SerialExecutor {
    private final Dispatcher mDispatcher;

    SelectDeviceExecutor(Dispatcher dispatcher) {
        super(dispatcher.getCommonExecutor());
        mDispatcher = dispatcher;
    }

    @Override
    public void execute(Runnable command) {
        // for processing select device command, pending select-device commands should be cleared firstly
        clearAllCommands();
        // Also strips ISelectDeviceCommand instances from every per-device sync queue before the
        // new command is queued.
        mDispatcher.clearSelectDeviceCommandsFromSyncTaskExecutors();
        super.execute(command);
    }

    void clearAllCommands() {
        clearCommands(runnable -> true);
    }
}
