/*
 * Stops task syncing with one remote device through DTaskManagerKit and turns the returned code
 * into a success or failure callback on the listener. It runs without a lock.
 */
package com.huawei.android.launcher.superrecents.command;

import com.huawei.android.launcher.superrecents.manager.ITaskChangedListener;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import ohos.distributedschedule.dtaskmanagerkit.DTaskManagerKit;

/**
 * stop sync task command
 *
 */
public class StopSyncTaskCommand extends AbstractCommand implements Runnable {
    public StopSyncTaskCommand(String remoteDeviceId, ITaskChangedListener listener) {
        super(remoteDeviceId, listener);
    }

    @Override
    public void run() {
        Logger.info(StopSyncTaskCommand.class.getSimpleName(),
                "stopSyncTask: start " + AnonymizeUtils.anonymize(mRemoteDeviceId));
        long begin = System.currentTimeMillis();
        // Unlike the start command, the listener is not handed to the kit, so it learns the result
        // only through the callbacks below.
        int resultCode = DTaskManagerKit.getInstance().stopSyncTask(mRemoteDeviceId);
        long end = System.currentTimeMillis();
        Logger.info(StopSyncTaskCommand.class.getSimpleName(), "stopSyncTask: end. resultCode:"
                + resultCode + "; spend " + (end - begin) + " ms");
        // Code 0 is success; any other code goes to onTaskStopSyncFailure with that code.
        if (resultCode == 0) {
            mListener.onTaskStopSyncSuccess(mRemoteDeviceId);
        } else {
            mListener.onTaskStopSyncFailure(mRemoteDeviceId, resultCode);
        }
    }
}
