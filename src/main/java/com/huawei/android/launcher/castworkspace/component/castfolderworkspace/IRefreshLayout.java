/*
 * Callback through which a view is told to refresh; CastFolderWorkspaceView implements it and
 * closes.
 */
package com.huawei.android.launcher.castworkspace.component.castfolderworkspace;

/**
 * IRefreshLayout interface
 */
public interface IRefreshLayout {
    void onRefresh();
}
