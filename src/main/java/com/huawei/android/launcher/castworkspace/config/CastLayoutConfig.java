/*
 * Holds the parsed cell layout info for the workspace, dock and folder in a lazily created
 * singleton. The parser fills it and the config helper adjusts it. releaseResources drops both the
 * data and the singleton.
 */
package com.huawei.android.launcher.castworkspace.config;

import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;

/**
 * Config info of cast layout xml
 */
public class CastLayoutConfig {
    private CastCellLayoutInfo mWorkspaceLayoutInfo;

    private CastCellLayoutInfo mDockLayoutInfo;

    private CastCellLayoutInfo mFolderLayoutInfo;

    /**
     * Volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile CastLayoutConfig sInstance;

    /**
     * Get singleton instance
     *
     * @return CastLayoutConfig
     */
    public static CastLayoutConfig getInstance() {
        if (sInstance == null) {
            synchronized (CastLayoutConfig.class) {
                if (sInstance == null) {
                    sInstance = new CastLayoutConfig();
                }
            }
        }
        return sInstance;
    }

    public CastCellLayoutInfo getWorkspaceLayoutInfo() {
        return mWorkspaceLayoutInfo;
    }

    public void setWorkspaceLayoutInfo(CastCellLayoutInfo workspaceLayoutInfo) {
        this.mWorkspaceLayoutInfo = workspaceLayoutInfo;
    }

    public CastCellLayoutInfo getDockLayoutInfo() {
        return mDockLayoutInfo;
    }

    public void setDockLayoutInfo(CastCellLayoutInfo dockLayoutInfo) {
        this.mDockLayoutInfo = dockLayoutInfo;
    }

    public CastCellLayoutInfo getFolderLayoutInfo() {
        return mFolderLayoutInfo;
    }

    public void setFolderLayoutInfo(CastCellLayoutInfo folderLayoutInfo) {
        this.mFolderLayoutInfo = folderLayoutInfo;
    }

    /**
     * After this call, getInstance builds a new, empty config. Any code still holding the old
     * reference, such as an existing parser, keeps the old object.
     */
    public void releaseResources() {
        mWorkspaceLayoutInfo = null;
        mDockLayoutInfo = null;
        mFolderLayoutInfo = null;
        sInstance = null;
    }
}
