/*
 * Runs one device-selection request through DTaskManagerKit and reports the outcome to the
 * listener given at construction. Every instance shares one static lock, so selection requests run
 * one at a time, and the listener callback is made before the lock is released.
 */
package com.huawei.android.launcher.superrecents.command;

import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.superrecents.manager.ITaskChangedListener;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import ohos.distributedschedule.dtaskmanagerkit.DTaskManagerKit;

/**
 * Select device command
 *
 */
public class SelectDeviceCommandImpl extends AbstractCommand implements ISelectDeviceCommand {
    private static final String TAG = SelectDeviceCommandImpl.class.getSimpleName();

    private static final Object SELECT_DEVICE_COMMAND_LOCK = new Object();

    /**
     * Both fields are passed unchanged to selectDevice, and mTag also decides below whether the
     * result code is checked.
     */
    private boolean mIsFixConflict;

    private long mTag;

    public SelectDeviceCommandImpl(String remoteDeviceId, boolean isFixConflict,
            ITaskChangedListener listener, long tag) {
        super(remoteDeviceId, listener);
        mIsFixConflict = isFixConflict;
        mTag = tag;
    }

    @Override
    public void run() {
        synchronized (SELECT_DEVICE_COMMAND_LOCK) {
            Logger.info(TAG, "selectDevice: start " + AnonymizeUtils.anonymize(mRemoteDeviceId)
                    + "; fixConflict:" + mIsFixConflict + "; tag:" + mTag);
            long begin = System.currentTimeMillis();
            int resultCode = DTaskManagerKit.getInstance().selectDevice(mRemoteDeviceId,
                    mIsFixConflict, mTag);
            long end = System.currentTimeMillis();
            // The code is recorded before the conflict check, so the reporter also sees a
            // conflict, which gets no listener callback.
            MultiDevicesTaskCenterReporter.setDeviceTasksResultCode(mRemoteDeviceId, resultCode);
            Logger.info(TAG, "selectDevice: end. resultCode:" + resultCode + "; spend "
                    + (end - begin) + " ms");
            // 29360197: P2P business conflict
            if (resultCode == 29360197) {
                Logger.info(TAG, "selectDevice: P2P_BUSINESS_CONFLICT");
                return;
            }
            // tag -3 is always reported as success
            if (mTag == -3L) {
                // For tag -3, even a nonzero code ends in onSelectDeviceSuccess. For any other
                // tag, 0 means success and every other code goes to onSelectDeviceFailure with
                // that code.
                mListener.onSelectDeviceSuccess(mRemoteDeviceId);
            } else {
                if (resultCode == 0) {
                    mListener.onSelectDeviceSuccess(mRemoteDeviceId);
                } else {
                    mListener.onSelectDeviceFailure(mRemoteDeviceId, resultCode);
                }
            }
        }
    }
}
