/*
 * Holds a ThumbnailData together with remote task details (activity and application labels, icon,
 * source-device tips) that RemoteSnapshotFetcher copies into a Task. Only the snapshot is set at
 * construction; the other fields stay null until their setters run.
 */
package com.huawei.android.launcher.superrecents.ui;

import android.graphics.drawable.Drawable;

import com.android.systemui.shared.recents.model.ThumbnailData;

public class ThumbnailDataWrapper {
    private final ThumbnailData mThumbnailData;

    // nullable
    private String mRemoteTaskActivityLabel;
    private String mRemoteTaskApplicationLabel;
    private Drawable mRemoteTaskIcon;
    /**
     * Volatile, unlike the other fields, so a write on one thread is seen by reads on another
     * without further locking.
     */
    private volatile String mSourceDeviceTips;


    /**
     * RemoteSnapshotFetcher passes an empty ThumbnailData here when no remote snapshot exists.
     */
    public ThumbnailDataWrapper(ThumbnailData data) {
        mThumbnailData = data;
    }

    public String getRemoteTaskActivityLabel() {
        return mRemoteTaskActivityLabel;
    }

    public String getRemoteTaskApplicationLabel() {
        return mRemoteTaskApplicationLabel;
    }

    public Drawable getRemoteTaskIcon() {
        return mRemoteTaskIcon;
    }

    public String getSourceDeviceTips() {
        return mSourceDeviceTips;
    }

    public ThumbnailData getThumbnailData() {
        return mThumbnailData;
    }

    public void setRemoteTaskActivityLabel(String remoteTaskActivityLabel) {
        this.mRemoteTaskActivityLabel = remoteTaskActivityLabel;
    }

    public void setRemoteTaskApplicationLabel(String remoteTaskApplicationLabel) {
        this.mRemoteTaskApplicationLabel = remoteTaskApplicationLabel;
    }

    public void setRemoteTaskIcon(Drawable remoteTaskIcon) {
        this.mRemoteTaskIcon = remoteTaskIcon;
    }

    public void setSourceDeviceTips(String taskSourceTips) {
        this.mSourceDeviceTips = taskSourceTips;
    }
}
