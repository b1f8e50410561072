/*
 * Loads a download-style item for the continuity folder. It builds a ContinuityCutInfo and points
 * its component and intent at the cursor's software id. Download status is copied only for
 * download app type 1. The icon step and the installed-app conversion are both skipped. Loading is
 * refused while the continuity folder setting is off.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.continuityfolder.ContinuityCutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Load input launcher data or item.
 */
public class ContinutyItemLoadPolicy extends BaseDownloadIconLoadPolicy {
    public ContinutyItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
                                   LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, loaderTask);
    }

    @Override
    public boolean checkItemAvailability() {
        // This check runs before the inherited checks, so when the feature is off no base
        // availability logic runs at all.
        if (!Settings.isContinuityFolderEnabled()) {
            Logger.info("ContinutyItemLoadPolicy", "Continuity Folder is not Enabled.");
            return false;
        }
        return super.checkItemAvailability();
    }

    @Override
    public void bindInfo(DownloadCutInfo downloadCutInfo) {
        // Binds straight through the loader task. Unlike DownloadItemLoadPolicy, it does not
        // register the info with the download or low-frequency managers.
        mLoaderTask.bindLoadedInfo(downloadCutInfo, mLoaderCursor);
    }

    @Override
    DownloadCutInfo buildDownloadInfo() {
        return new ContinuityCutInfo();
    }

    @Override
    protected void refreshDownloadBaseInfo(DownloadCutInfo downloadCutInfo) {
        super.refreshDownloadBaseInfo(downloadCutInfo);
        String softwareId = mLoaderCursor.getDownloadId();
        // The cursor's software id becomes the package of a component with an empty class name.
        // The same pair is set on a fresh intent carrying an "action" extra of 2, and that intent
        // overwrites any intent the base refresh set.
        downloadCutInfo.componentName = new ComponentName(softwareId, "");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(softwareId, ""));
        intent.putExtra("action", 2);
        downloadCutInfo.mIntent = intent;
    }

    @Override
    protected void refreshDownloadStatusInfo(DownloadCutInfo downloadCutInfo, int downloadAppType) {
        // A null info, or any app type other than 1, leaves the status fields untouched and only
        // logs the type.
        if (downloadCutInfo == null || downloadAppType != 1) {
            Logger.info("ContinutyItemLoadPolicy",
                    String.format(Locale.ENGLISH, "loadContinuityItemDownloadInfoByDb downloadAppType:%d",
                            downloadAppType));
            return;
        }
        downloadCutInfo.setIsNewInstalled(3);
        int downloadStatus = mLoaderCursor.getDownloadStatus();
        // Status 100 is the only case that also copies the title and marks progress as synced. Any
        // other status copies the status value alone.
        if (downloadStatus == 100) {
            downloadCutInfo.setTitle(mLoaderCursor.getTitle());
            downloadCutInfo.setDownloadStatus(downloadStatus).setSyncProgress(true);
        } else {
            downloadCutInfo.setDownloadStatus(downloadStatus);
        }
        downloadCutInfo.setAppId(mLoaderCursor.getAppId());
    }

    @Override
    void refreshDownloadCutIconInfo(DownloadCutInfo downloadCutInfo) {
    }

    @Override
    ShortcutInfo processDownloadCutInfoIfInstalled(DownloadCutInfo downloadCutInfo) {
        // Returns the info unchanged, so no installed-package check can drop or replace a
        // continuity item.
        return downloadCutInfo;
    }
}
