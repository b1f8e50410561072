/*
 * Starts task syncing with one remote device through DTaskManagerKit and reports the returned code
 * to the listener. Unlike device selection it takes no lock, so several runs can overlap.
 */
package com.huawei.android.launcher.superrecents.command;

import com.huawei.android.launcher.superrecents.manager.ITaskChangedListener;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import ohos.distributedschedule.dtaskmanagerkit.DTaskManagerKit;

/**
 * start sync task command
 *
 */
public class StartSyncTaskCommand extends AbstractCommand implements Runnable {
    /**
     * StartSyncTaskCommand constructor
     *
     * @param remoteDeviceId remote device id
     * @param listener Listener
     */
    public StartSyncTaskCommand(String remoteDeviceId, ITaskChangedListener listener) {
        super(remoteDeviceId, listener);
    }

    @Override
    public void run() {
        Logger.info(StartSyncTaskCommand.class.getSimpleName(),
                "startSyncTask: start " + AnonymizeUtils.anonymize(mRemoteDeviceId));
        // Wall-clock timing is used only for the log line.
        long begin = System.currentTimeMillis();
        // The listener is also handed to the kit, besides the callback this method makes below.
        int resultCode = DTaskManagerKit.getInstance().startSyncTask(mRemoteDeviceId, mListener);
        long end = System.currentTimeMillis();
        Logger.info(StartSyncTaskCommand.class.getSimpleName(), "startSyncTask: end. resultCode:"
                + resultCode + "; spend " + (end - begin) + " ms");
        // Code 0 counts as success; any other code is passed to onTaskStartSyncFailure.
        if (resultCode == 0) {
            mListener.onTaskStartSyncSuccess(mRemoteDeviceId);
        } else {
            mListener.onTaskStartSyncFailure(mRemoteDeviceId, resultCode);
        }
    }
}
