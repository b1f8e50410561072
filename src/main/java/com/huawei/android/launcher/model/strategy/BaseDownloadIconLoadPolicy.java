/*
 * Loads one download-shortcut row from the launcher cursor and binds it. `load` rejects rows whose
 * download type is negative, then runs in order: `buildItemInfo`, `refreshOtherInfo`, the
 * subclass's installed check, the cursor's placement check, and `bindInfo`. Subclasses create the
 * info object, set its icon details, handle already-installed apps and bind the result.
 * `getDownloadType` re-reads the cursor and re-maps the type through `DownloadCutManager` on every
 * call, so a single load computes it several times.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Base load policy for download cut icons.
 *
 */
public abstract class BaseDownloadIconLoadPolicy<T extends DownloadCutInfo> extends BaseItemLoadPolicy<T> {
    private static final String TAG = "BaseDownloadIconLoadPolicy";

    BaseDownloadIconLoadPolicy(Context context, LoaderCursor cursor, BgDataModel bgDataModel, LoaderTask task) {
        super(context, cursor, bgDataModel, task);
    }

    /**
     * build download cut and icon info
     *
     * @return item info
     */
    @Override
    public T buildItemInfo() {
        // The subclass creates the info first because `getIconFromCursor` is given that object
        // along with the cursor's icon column.
        T downloadCutInfo = buildDownloadInfo();

        Bitmap iconBitmap = LauncherModel.getIconFromCursor(
            mLoaderCursor, mLoaderCursor.getIconIndex(), mContext, downloadCutInfo);
        // When the cursor has no usable icon, the icon cache's default icon for `mUser` is used
        // and `usingFallbackIcon` records that.
        if (iconBitmap == null) {
            iconBitmap = LauncherApplication.getActiveInstance().getIconCache().getDefaultIcon(mUser);
            downloadCutInfo.usingFallbackIcon = true;
        }
        downloadCutInfo.setIcon(iconBitmap);

        // A title set by the subclass is kept, and the cursor title is only a fallback.
        if (downloadCutInfo.getTitle() == null) {
            downloadCutInfo.setTitle(mLoaderCursor.getTitle());
        }
        downloadCutInfo.setUser(mUser);

        return downloadCutInfo;
    }

    public boolean checkItemAvailability() {
        // A negative mapped type makes the row unavailable, and `load` then returns false before
        // building anything.
        return getDownloadType() >= 0;
    }

    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            Logger.warn(TAG, "download cut info's type invalid");
            return false;
        }
        T downloadCutInfo = buildItemInfo();
        refreshOtherInfo(downloadCutInfo);
        Logger.info(TAG, String.format(
            Locale.ENGLISH, "load download icon:%s", downloadCutInfo));

        // A null result from the subclass stops the load before the placement check and binding; a
        // non-null result is not used further here.
        if (processDownloadCutInfoIfInstalled(downloadCutInfo) == null) {
            return false;
        }
        // skip items whose placement is invalid
        if (!mLoaderCursor.checkItemPlacement(downloadCutInfo)) {
            return false;
        }

        bindInfo(downloadCutInfo);
        return true;
    }

    /**
     * The raw type from the cursor is combined with the row id and passed through
     * `updateDownloadAppTypeInHota`, and the mapped value is what every status branch below
     * switches on.
     */
    int getDownloadType() {
        int originDownloadType = mLoaderCursor.getDownLoadType();
        return DownloadCutManager.updateDownloadAppTypeInHota(mContext, originDownloadType, mLoaderCursor.getId());
    }

    /**
     * refresh icon and cut info
     *
     * @param downloadCutInfo info of download cut
     */
    public void refreshOtherInfo(T downloadCutInfo) {
        if (downloadCutInfo == null) {
            return;
        }
        // The base step runs first because the type-2 status branch reads the download icon type
        // and app id that it sets.
        refreshDownloadBaseInfo(downloadCutInfo);
        refreshDownloadStatusInfo(downloadCutInfo, getDownloadType());
        // The subclass icon step runs last, after title and status have been set.
        refreshDownloadCutIconInfo(downloadCutInfo);
    }

    protected void refreshDownloadBaseInfo(DownloadCutInfo downloadCutInfo) {
        if (downloadCutInfo == null) {
            Logger.err(TAG, "refreshDownloadBaseInfo downloadCutInfo is null");
            return;
        }
        int downloadAppType = getDownloadType();
        // Level lines are reset to 0, while type, id, icon type, progress and last-modified are
        // copied from the current cursor row.
        downloadCutInfo.setDownloadLastModifiedLevelline(0.0F)
            .setDownloadCurrentLevelLine(0.0F)
            .setDownloadAppType(downloadAppType)
            .setDownloadAppId(mLoaderCursor.getDownloadId())
            .setDownloadIconType(mLoaderCursor.getIconType())
            .setDownloadProgress(mLoaderCursor.getDownloadProgress())
            .setDownloadLastModified(mLoaderCursor.getDownloadLastModified());
        // The status is applied right after the base fields, so the title and status match the
        // type computed on this line.
        refreshDownloadStatusInfo(downloadCutInfo, downloadAppType);

        // Identity and position come from the cursor, and the intent comes from the inherited
        // `mIntent`.
        downloadCutInfo.mIntent = mIntent;
        downloadCutInfo.setId(mLoaderCursor.getId())
            .setContainer(mLoaderCursor.getContainer());
        downloadCutInfo.setScreenId(mLoaderCursor.getScreenId())
            .setCellX(mLoaderCursor.getCellX())
            .setCellY(mLoaderCursor.getCellY());
    }

    /**
     * refresh download status of cut
     *
     * @param downloadCutInfo info of download cut
     * @param downloadType int value of download type
     */
    protected void refreshDownloadStatusInfo(DownloadCutInfo downloadCutInfo, int downloadType) {
        if (downloadCutInfo == null) {
            Logger.err(TAG, "refreshDownloadStatusInfo downloadCutInfo is null");
            return;
        }
        refreshDownloadStatusByDownloadType(downloadCutInfo, downloadType);
    }

    private void refreshDownloadStatusByDownloadType(DownloadCutInfo downloadCutInfo, int downloadType) {
        int downloadStatus = mLoaderCursor.getDownloadStatus();
        // Types 1 and 5 share one path, and any type not handled here is only logged and leaves
        // the info unchanged.
        if (downloadType == 1 || downloadType == 5) {
            updateDownloadInfo4HwAppMarket(downloadCutInfo, downloadStatus);
        } else if (downloadType == 2) {
            downloadCutInfo.setTitle(mLoaderCursor.getTitle());
            downloadCutInfo.setDownloadStatus(0);
            // Icon type 3 is kept and every other icon type becomes 2. Progress is reset to 0
            // unless `DownloadCutManager` reports a preset app.
            if (downloadCutInfo.getDownloadIconType() != 3) {
                downloadCutInfo.setDownloadIconType(2);
            }
            if (!DownloadCutManager.getInstance().isPresetApp(downloadCutInfo.getDownloadAppId(), downloadType)) {
                downloadCutInfo.setDownloadProgress(0f);
            }
        } else if (downloadType == 3) {
            downloadCutInfo.setDownloadProgress(mLoaderCursor.getDownloadProgress());
            String downloadTitle = mContext.getResources().getString(R.string.download_wait);

            Logger.info(TAG, String.format(Locale.ENGLISH, "loadHotseatAndDeskTop cloud app %s download status = %d",
                downloadCutInfo.getDownloadAppId(), downloadStatus));
            // statuses 4 and 1 are both shown as paused
            if (downloadStatus == 4 || downloadStatus == 1) {
                downloadTitle = mContext.getResources().getString(R.string.download_pause);
                downloadStatus = 4;
            } else if (downloadStatus == 10) {
                downloadTitle = mContext.getResources().getString(R.string.download_installing);
            }
            downloadCutInfo.setDownloadStatus(downloadStatus);
            downloadCutInfo.setTitle(downloadTitle);
        } else if (downloadType == 4) {
            String downloadTitle = null;
            downloadCutInfo.setIsNewInstalled(3);
            // For type 4, status 10 also turns on progress syncing. Every other status is stored
            // unchanged with the start title.
            if (downloadStatus == 10) {
                downloadTitle = mContext.getResources().getString(R.string.download_installwait);
                downloadCutInfo.setDownloadStatus(downloadStatus).setSyncProgress(true).setTitle(downloadTitle);
            } else {
                downloadTitle = mContext.getResources().getString(R.string.download_start);
                downloadCutInfo.setDownloadStatus(downloadStatus).setTitle(downloadTitle);
            }
        } else {
            Logger.info(TAG, String.format(
                Locale.ENGLISH, "loadHotseatAndDeskTop find unknown downloadAppType:%d", downloadType));
        }
    }

    /**
     * Every status except 10 is stored as 4 with the pause title, so a cursor status of 2 is shown
     * as paused.
     */
    private void updateDownloadInfo4HwAppMarket(DownloadCutInfo downloadCutInfo, int downloadStatus) {
        if (downloadCutInfo == null) {
            return;
        }
        downloadCutInfo.setIsNewInstalled(3);

        if (downloadStatus == 10) {
            downloadCutInfo.setTitle(mContext.getResources().getString(R.string.download_installwait));
            downloadCutInfo.setDownloadStatus(downloadStatus).setSyncProgress(true);
        } else {
            downloadCutInfo.setTitle(mContext.getResources().getString(R.string.download_pause));
            downloadCutInfo.setDownloadStatus(4);
        }
    }

    /**
     * build info of download cut
     *
     * @return info of download cut
     */
    abstract T buildDownloadInfo();

    /**
     * Called last in `refreshOtherInfo`, after the base and status fields are filled in.
     */
    abstract void refreshDownloadCutIconInfo(T downloadCutInfo);

    /**
     * Returning null makes `load` return false without binding.
     */
    abstract ShortcutInfo processDownloadCutInfoIfInstalled(T downloadCutInfo);

    /**
     * Only reached after the placement check has passed.
     */
    public abstract void bindInfo(T downloadCutInfo);
}
