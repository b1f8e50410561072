package com.huawei.android.launcher.superrecents.command;

import com.huawei.android.launcher.superrecents.manager.ITaskChangedListener;

/**
 * Base class for all commands.
 *
 */
public class AbstractCommand {
    /**
     * Remote device id
     */
    protected final String mRemoteDeviceId;

    /**
     * Listener
     */
    protected final ITaskChangedListener mListener;

    /**
     * Constructor function.
     *
     * @param remoteDeviceId remote device id
     * @param listener listener
     */
    protected AbstractCommand(String remoteDeviceId, ITaskChangedListener listener) {
        // Both are stored as given, without a null check. Subclasses send mRemoteDeviceId to
        // DTaskManagerKit and report results through mListener.
        mRemoteDeviceId = remoteDeviceId;
        mListener = listener;
    }
}
