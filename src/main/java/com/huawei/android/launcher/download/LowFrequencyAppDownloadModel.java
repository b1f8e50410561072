/*
 * Receives the updater's download and install broadcasts for a package and turns the status code
 * into a DownloadInfo keyed by the package name. When the code is known, it puts the matching stub
 * into the download list and hands the info on as an update. A broadcast without a package name,
 * or with an action other than the two below, only reaches the base receiver. Known codes also add
 * the package to, or drop it from, LowFrequencyAppManager's downloading list.
 */
package com.huawei.android.launcher.download;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Turns the system updater's download and install status of a low-frequency (stub) app that is
 * brought back into DownloadInfo updates, all with download type 4, for the launcher model. The
 * broadcast names the package ("packagename"), its status ("status") and the download progress in
 * percent ("progress").
 */
public class LowFrequencyAppDownloadModel extends LauncherDownloadModel {
    private static final String TAG = "LowFrequencyAppDownloadModel";
    private static final String ACTION_DOWNLOAD_STATUS = "com.huawei.hwouc.action.DOWNLOAD_STATUS";
    private static final String ACTION_INSTALL_STATUS = "com.huawei.hwouc.action.INSTALL_STATUS";

    public LowFrequencyAppDownloadModel(LauncherApplication app, IconCache iconCache) {
        super(app, iconCache);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action leaves the package name empty, so such a broadcast goes straight
        // to the base receiver.
        String action = intent == null ? null : intent.getAction();
        String packageName = action == null ? "" : IntentUtils.getIntentStringExtra(intent, "packagename", "");
        if (packageName == null || packageName.trim().isEmpty()) {
            super.onReceive(context, intent);
            return;
        }
        // A missing status reads as -1, which no switch case matches, so no update is made.
        int status = IntentUtils.getIntentIntExtra(intent, "status", -1);
        Logger.info(TAG, String.format(Locale.ENGLISH, "onReceive %s, package %s, status %d", action, packageName,
                status));
        DownloadInfo info = new DownloadInfo().buildDownloadType(4).buildDownloadId(packageName);
        // Parsed as download action ? download status : (install action && install status), so any
        // other action gives false.
        boolean isValid = ACTION_DOWNLOAD_STATUS.equals(action)
                ? fillDownloadStatus(context, intent, info, status) : ACTION_INSTALL_STATUS.equals(action)
                && fillInstallStatus(context, info, status);
        if (isValid) {
            addStubToList(info);
            handleDownloadUpdated(info);
        }
        // The base receiver runs for every broadcast that gets this far, after this model's own
        // handling, whether or not an update was made.
        super.onReceive(context, intent);
    }

    /**
     * The loader leaves a stub (type 4) out of this model's list (DownloadItemLoadPolicy.bindInfo):
     * the stub whose app the updater brings back joins it, so that its status and progress show.
     */
    private void addStubToList(DownloadInfo info) {
        // Returns at once when the idle apps list already holds a download with this id and user,
        // so this method does not add the stub twice.
        if (getAllIdleAppsList().findDownload(getAllIdleAppsList().getAllAppData(), info.getDownloadId(), info.getUser())) {
            return;
        }
        // Scans every item the model holds, and each type 4 cut with this package id and user is
        // added, so several matches add several entries.
        for (ItemInfo item : LauncherModel.getItemsIdMap().values()) {
            if (item instanceof DownloadCutInfo && ((DownloadCutInfo) item).getDownloadAppType() == 4
                    && info.getDownloadId().equals(((DownloadCutInfo) item).getDownloadAppId())
                    && info.getUser().equals(item.getUser())) {
                DownloadCutManager.getInstance().addDownloadCutApp((DownloadCutInfo) item);
            }
        }
    }

    /**
     * Status 0 waits, 1 downloads (with progress), 2 is paused, 3 failed.
     */
    private boolean fillDownloadStatus(Context context, Intent intent, DownloadInfo info, int status) {
        switch (status) {
            case 0:
                LowFrequencyAppManager.getInstance().addDownloadingList(info.getDownloadId());
                info.buildOper(0).buildDownloadTitle(context.getString(R.string.download_wait));
                return true;
            case 1:
                LowFrequencyAppManager.getInstance().addDownloadingList(info.getDownloadId());
                info.buildOper(1).buildDownloadTitle(context.getString(R.string.download_start))
                        .setProgress(IntentUtils.getIntentIntExtra(intent, "progress", 0) / 100.0f);
                // At 100 percent the progress is 1.0, and the operation moves from 1 to 2.
                if (info.getProgress() >= 1.0f) {
                    info.setOper(2);
                }
                return true;
            case 2:
                // A paused download stays in the downloading list, unlike status 3, which removes
                // it.
                info.buildOper(4).buildDownloadTitle(context.getString(R.string.download_pause));
                return true;
            case 3:
                LowFrequencyAppManager.getInstance().removeDownloadingList(info.getDownloadId());
                // Only the operation is set here; no title is built.
                info.setOper(5);
                return true;
            default:
                return false;
        }
    }

    /**
     * Status 0 waits to install, 1 installs, 2 is installed, 3 failed.
     */
    private boolean fillInstallStatus(Context context, DownloadInfo info, int status) {
        switch (status) {
            case 0:
                // Status 0 and status 1 share operation 10 and differ only in the title.
                info.buildOper(10).buildDownloadTitle(context.getString(R.string.download_installwait));
                return true;
            case 1:
                info.buildOper(10).buildDownloadTitle(context.getString(R.string.download_installing));
                return true;
            case 2:
                // An installed package (status 2) leaves the downloading list, and its title
                // reuses the installing text.
                LowFrequencyAppManager.getInstance().removeDownloadingList(info.getDownloadId());
                info.buildOper(12).buildDownloadTitle(context.getString(R.string.download_installing));
                return true;
            case 3:
                LowFrequencyAppManager.getInstance().removeDownloadingList(info.getDownloadId());
                info.setOper(13);
                return true;
            default:
                return false;
        }
    }
}
