/*
 * HandlerRunnable for snapshot loads with no end action, carrying whether a reduced-resolution
 * thumbnail was asked for and which task id the request is for.
 */
package com.huawei.android.launcher.superrecents.ui;

import android.os.Handler;

/**
 * ThumbnailLoadRequest
 *
 */
public abstract class ThumbnailLoadRequest extends HandlerRunnable {
    private final boolean mIsReducedResolution;
    private int mTaskId;

    /**
     * constructor
     *
     * @param handler
     * @param isReducedResolution
     * @param taskId
     */
    public ThumbnailLoadRequest(Handler handler, boolean isReducedResolution, int taskId) {
        super(handler, null);
        mIsReducedResolution = isReducedResolution;
        // Stored as given; RemoteSnapshotFetcher passes task.key.id here and false for reduced
        // resolution.
        mTaskId = taskId;
    }

    /**
     * get
     *
     * @return boolean
     */
    public boolean getReducedResolution() {
        return mIsReducedResolution;
    }

    public int getTaskId() {
        return mTaskId;
    }
}
