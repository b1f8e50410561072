/*
 * Builds a launcher item for a download placeholder row read from the loader cursor, then decides
 * whether to bind it or queue the row for removal. load() drives the steps: it rejects negative
 * download types, builds the item through the subclass factory, copies base fields and status from
 * the cursor, and lets the subclass refresh the icon and check installation. The item is bound
 * only if the installation check returns a shortcut, some workspace download item shares its app
 * id, and the cursor accepts its placement. Subclasses supply creation, icon refresh, the
 * installation check and binding.
 */
package com.huawei.android.launcher.productive.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.strategy.BaseItemLoadPolicy;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashSet;

abstract class PcBaseDownloadIconLoadPolicy<T extends DownloadCutInfo> extends BaseItemLoadPolicy<T> {
    private static final String TAG = "PcBaseDownloadIconLoadPolicy ";

    public PcBaseDownloadIconLoadPolicy(Context app, LoaderCursor loaderCursor, BgDataModel dataModel, LoaderTask task) {
        super(app, loaderCursor, dataModel, task);
    }

    /**
     * Takes the icon from the cursor row and falls back to the default icon for the loader's user,
     * flagging usingFallbackIcon. The cursor title is used only if the subclass left the title
     * null, and the status mapping later overwrites it for download types 1 to 5.
     */
    @Override
    public T buildItemInfo() {
        T downloadCutInfo = buildDownloadInfo();

        Bitmap icon = LauncherModel.getIconFromCursor(mLoaderCursor, mLoaderCursor.getIconIndex(), mContext, downloadCutInfo);
        if (icon == null) {
            icon = LauncherApplication.getActiveInstance().getIconCache().getDefaultIcon(mUser);
            downloadCutInfo.usingFallbackIcon = true;
        }
        downloadCutInfo.setIcon(icon);

        if (downloadCutInfo.getTitle() == null) {
            downloadCutInfo.setTitle(mLoaderCursor.getTitle());
        }
        downloadCutInfo.setUser(mUser);

        return downloadCutInfo;
    }

    /**
     * Any type of zero or more counts as available; a negative result makes load() log and return
     * false before building anything.
     */
    public boolean checkItemAvailability() {
        return getDownloadType() >= 0;
    }

    public boolean load() {
        if (!checkItemAvailability()) {
            Logger.warn(TAG, " download cut info's type invalid");
            return false;
        }

        // build download item info
        T info = buildItemInfo();

        // refresh download info
        refreshDownloadBaseInfo(info);

        // The base refresh has already run this mapping once; this call runs it again with a
        // freshly fetched download type.
        refreshDownloadStatusInfo(info, getDownloadType());

        refreshDownloadCutIconInfo(info);

        Logger.info(TAG, "load download icon:" + info.toString());

        // A null result ends loading here, so the row is neither bound nor queued for removal.
        ShortcutInfo si = processDownloadCutInfoIfInstalled(info);

        if (si == null) {
            return false;
        }

        boolean showing = false;
        // Iterates a HashSet snapshot of the workspace items, so changes to the model list during
        // the loop do not affect it and duplicates are visited once.
        for (ItemInfo itemInfo : new HashSet<>(LauncherModel.getWorkspaceItems())) {
            if (itemInfo instanceof DownloadCutInfo) {
                String packageName = ((DownloadCutInfo) itemInfo).getDownloadAppId();

                if (packageName.equals(((DownloadCutInfo) si).getDownloadAppId())) {
                    showing = true;
                    Logger.info(TAG,
                            "Download icon show in pc workspace, packageName =" + ((DownloadCutInfo) si).getDownloadAppId());
                    break;
                }
            }
        }

        // With no workspace download item sharing this app id, the row id is queued in the model's
        // removal list and the item is not bound.
        if (!showing) {
            mBgDataModel.getItemsToRemove().add(mLoaderCursor.getId());
            if (si instanceof DownloadCutInfo) {
                Logger.info(TAG,
                        "remove download icon , packageName =" + ((DownloadCutInfo) si).getDownloadAppId());
            }
            return false;
        }

        // Binding also needs the cursor's placement check to pass; a failed check returns false
        // without queuing a removal.
        if (mLoaderCursor.checkItemPlacement(info)) {
            bindInfo(info);
            return true;
        }

        return false;
    }

    /**
     * get download apk type
     *
     * @return apk type
     */
    int getDownloadType() {
        // Each call asks the download manager again with the cursor's stored type and row id, so
        // callers that need one consistent value keep it in a local.
        return DownloadCutManager.updateDownloadAppTypeInHota(mContext, mLoaderCursor.getDownLoadType(), mLoaderCursor.getId());
    }

    /**
     * Resets both level lines to zero, copies the download type, app id, icon type, progress and
     * last-modified time from the cursor, maps the status, then copies intent, id, container,
     * screen and cell position. The cast to ShortcutInfo means the item must also be a
     * ShortcutInfo or a ClassCastException is thrown.
     */
    protected void refreshDownloadBaseInfo(DownloadCutInfo downloadCutInfo) {
        if (downloadCutInfo == null) {
            Logger.err(TAG, " refreshDownloadBaseInfo input param downloadCutInfo is null");
            return;
        }

        int downloadAppType = getDownloadType();

        downloadCutInfo.setDownloadLastModifiedLevelline(0.0f);
        downloadCutInfo.setDownloadCurrentLevelLine(0.0f);
        downloadCutInfo.setDownloadAppType(downloadAppType);

        downloadCutInfo.setDownloadAppId(mLoaderCursor.getDownloadId());
        downloadCutInfo.setDownloadIconType(mLoaderCursor.getIconType());
        downloadCutInfo.setDownloadProgress(mLoaderCursor.getDownloadProgress());
        downloadCutInfo.setDownloadLastModified(mLoaderCursor.getDownloadLastModified());
        refreshDownloadStatusInfo(downloadCutInfo, downloadAppType);

        ((ShortcutInfo) downloadCutInfo).mIntent = this.mIntent;

        downloadCutInfo.setId(mLoaderCursor.getId()).setContainer(mLoaderCursor.getContainer());

        downloadCutInfo.setScreenId(mLoaderCursor.getScreenId()).setCellX(mLoaderCursor.getCellX())
                .setCellY(mLoaderCursor.getCellY());
    }

    protected void refreshDownloadStatusInfo(DownloadCutInfo downloadCutInfo, int downloadType) {
        if (downloadCutInfo == null) {
            Logger.err(TAG, " refreshDownloadStatusInfo input param downloadCutInfo is null");
            return;
        }

        refreshDownloadStatusByDownloadType(downloadCutInfo, downloadType);
    }

    /**
     * Maps cursor status and download type to a stored status and title. Types 1 and 5 set the
     * new-installed flag to 3 and keep status 10 (with sync progress on) or 0, turning any other
     * status into 4. Type 2 uses the cursor title, status 0, icon type 2 unless already 3, and
     * zero progress unless the app is preset. Type 3 collapses status 1 or 4 into 4, so status 1
     * stores 4 with the same string resource as type 1's fallback branch. Type 4 keeps the status
     * as is. Other types only log.
     */
    private void refreshDownloadStatusByDownloadType(DownloadCutInfo downloadCutInfo, int downloadType) {
        Resources res = mContext.getResources();
        int status = mLoaderCursor.getDownloadStatus();
        if (downloadType == 1 || downloadType == 5) {
            downloadCutInfo.setIsNewInstalled(3);
            if (status == 10) {
                ((ShortcutInfo) downloadCutInfo).setTitle(res.getString(2131755465));
                downloadCutInfo.setDownloadStatus(status);
                downloadCutInfo.setSyncProgress(true);
            } else if (status == 0) {
                ((ShortcutInfo) downloadCutInfo).setTitle(res.getString(2131755471));
                downloadCutInfo.setDownloadStatus(0);
            } else {
                ((ShortcutInfo) downloadCutInfo).setTitle(res.getString(2131755468));
                downloadCutInfo.setDownloadStatus(4);
            }
        } else if (downloadType == 2) {
            ((ShortcutInfo) downloadCutInfo).setTitle(mLoaderCursor.getTitle());
            downloadCutInfo.setDownloadStatus(0);
            if (downloadCutInfo.getDownloadIconType() != 3) {
                downloadCutInfo.setDownloadIconType(2);
            }
            if (!DownloadCutManager.getInstance().isPresetApp(downloadCutInfo.getDownloadAppId(), downloadType)) {
                downloadCutInfo.setDownloadProgress(0.0f);
            }
        } else if (downloadType == 3) {
            downloadCutInfo.setDownloadProgress(mLoaderCursor.getDownloadProgress());
            String showText = res.getString(2131755471);
            int currentStatus = status;
            if (status == 4 || status == 1) {
                showText = res.getString(2131755468);
                currentStatus = 4;
            } else if (status == 10) {
                showText = res.getString(2131755464);
            } else {
                Logger.info(TAG, "other status " + status);
            }

            downloadCutInfo.setDownloadStatus(currentStatus);
            ((ShortcutInfo) downloadCutInfo).setTitle(showText);
        } else if (downloadType == 4) {
            downloadCutInfo.setIsNewInstalled(3);
            if (status == 10) {
                downloadCutInfo.setDownloadStatus(status);
                downloadCutInfo.setSyncProgress(true);
                ((ShortcutInfo) downloadCutInfo).setTitle(res.getString(2131755465));
            } else {
                downloadCutInfo.setDownloadStatus(status);
                ((ShortcutInfo) downloadCutInfo).setTitle(res.getString(2131755470));
            }
        } else {
            Logger.info(TAG, "loadHotseatAndDeskTop find unknown downloadAppType:" + downloadType);
        }
    }

    /**
     * Creates the concrete item that buildItemInfo fills in; it must not return null, as its
     * fields are set right away.
     */
    abstract T buildDownloadInfo();

    abstract void refreshDownloadCutIconInfo(T info);

    /**
     * Returns the shortcut to keep, or null to stop loading; load() casts a non-null result to
     * DownloadCutInfo to read its app id.
     */
    abstract ShortcutInfo processDownloadCutInfoIfInstalled(T info);

    public abstract void bindInfo(T info);

}
