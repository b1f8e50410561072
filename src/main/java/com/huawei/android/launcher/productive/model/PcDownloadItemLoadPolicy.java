/*
 * Loads one download-placeholder row of the launcher database for the PC desktop and decides what
 * it becomes. refreshDownloadCutIconInfo decodes the icon blob stored in the row and picks a
 * themed or fallback bitmap. processDownloadCutInfoIfInstalled checks whether the package is now
 * installed and keeps the placeholder, rewrites the row into a real app shortcut, or queues its id
 * for removal in the shared BgDataModel. All row data is read from the current position of
 * mLoaderCursor, so these calls only give correct results while that cursor is on the row being
 * loaded.
 */
package com.huawei.android.launcher.productive.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.model.strategy.BaseItemLoadPolicy;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.PcTrustSpaceAppManager;
import com.huawei.android.launcher.productive.download.PcDownloadCutManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;

public class PcDownloadItemLoadPolicy extends PcBaseDownloadIconLoadPolicy {
    public PcDownloadItemLoadPolicy(Context context, LoaderCursor cursor, BgDataModel dataModel, LoaderTask loaderTask) {
        super(context, cursor, dataModel, loaderTask);
    }

    @Override
    protected DownloadCutInfo buildDownloadInfo() {
        // Returns a new, empty instance on every call, so no info object is shared between rows.
        return new DownloadCutInfo();
    }

    @Override
    protected void refreshDownloadCutIconInfo(DownloadCutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            Logger.warn("PcDownloadItemLoadPolicy ", "refreshDownloadCutIconInfo input param is null.");
            return;
        }

        // The package name passed here is used only in the failure log of
        // resetDownloadIconForShown; without an intent component that log shows null.
        if (shortcutInfo.mIntent == null || shortcutInfo.mIntent.getComponent() == null) {
            // The origin icon is decoded first because the fallback branch below reads it through
            // getDownloadOriginIcon.
            resetDownloadIconForShown(shortcutInfo, this.mLoaderCursor, this.mLoaderCursor.getDownloadIconIndex(),
                    this.mContext, null);
        } else {
            resetDownloadIconForShown(shortcutInfo, this.mLoaderCursor, this.mLoaderCursor.getDownloadIconIndex(),
                    this.mContext, shortcutInfo.mIntent.getComponent().getPackageName());
        }

        // The theme lookup is keyed by the download app id, and a themed drawable takes priority
        // over the icon stored in the database row.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesEx.getThemeDrawableByName(this.mContext.getResources(),
                shortcutInfo.getDownloadAppId());
        if (bitmapDrawable != null) {
            shortcutInfo.setIcon(((BitmapDrawable) Utilities.scaleThemeDrawable(this.mContext, bitmapDrawable)).getBitmap());
        } else {
            Logger.warn("PcDownloadItemLoadPolicy ", "while get package icon from theme, return drawable is null!");
            // Falls back to the origin icon decoded above; the 6 is passed unchanged to
            // createIconBitmap.
            shortcutInfo.setIcon(Utilities.createIconBitmap(new BitmapDrawable(shortcutInfo.getDownloadOriginIcon()),
                    this.mContext, 6));
        }
    }

    @Override
    protected ShortcutInfo processDownloadCutInfoIfInstalled(DownloadCutInfo shortcutInfo) {
        if (shortcutInfo == null || this.mLoaderCursor == null) {
            Logger.warn("PcDownloadItemLoadPolicy ", "processDownloadCutInfoIfInstalled input param is null.");
            return null;
        }

        // Read once because it serves both as the rewrite guard and as the text in the removal
        // log.
        String intentUri = this.mLoaderCursor.getIntentDescription();
        // Checks installation using the row's download id together with the current user, so the
        // same package installed only for another profile counts as not installed.
        if (PackageManagerHelper.isAppInstalled(this.mContext,
                new UserAppPackage(this.mLoaderCursor.getDownloadId(), this.mUser))) {
            // The row is turned into a real shortcut only when the launcher policy allows
            // rewriting for this download type and the row has a non-empty intent; otherwise the
            // installed placeholder is obsolete.
            if (PcModelWriter.getLauncherPolicy().rewriteDownloadInfoIfInstalled(this.mLoaderCursor.getDownLoadType())
                    && !TextUtils.isEmpty(intentUri)) {
                return processInstallInfo(shortcutInfo,
                        LauncherAppsCompat.getInstance(this.mContext).resolveActivity(shortcutInfo.mIntent, this.mUser));
            }
            // Queuing the id for removal and returning null means nothing is bound for this row.
            this.mBgDataModel.getItemsToRemove().add(shortcutInfo.getId());
            Logger.warn("PcDownloadItemLoadPolicy ",
                    "loadHotseatAndDeskTop the download package " + shortcutInfo.getDownloadAppId() + " has download over!");
            return null;
        } else if (shortcutInfo.mIntent == null || shortcutInfo.mIntent.getComponent() == null
                || !LowFrequencyAppManager.getInstance()
                        .isLowFrequencyApp(shortcutInfo.mIntent.getComponent().getPackageName())) {
            // Not installed: the placeholder is kept when it has no intent component, or when its
            // package is not a low-frequency app.
            return shortcutInfo;
        } else {
            // Not installed, but the package is a low-frequency app, so the stub no longer exists
            // and the row is removed.
            this.mBgDataModel.getItemsToRemove().add(shortcutInfo.getId());
            Logger.warn("PcDownloadItemLoadPolicy ", "downloading stub app not exist but still in db, remove: " + intentUri);
            return null;
        }
    }

    @Override
    public void bindInfo(DownloadCutInfo shortcutInfo) {
        // Items with download type 4 are not tracked by the download cut manager. Items of every
        // other type are tracked there, and all items are passed to the low-frequency manager and
        // bound with the cursor.
        if (getDownloadType() != 4) {
            PcDownloadCutManager.getInstance().addDownloadCutApp(shortcutInfo);
        }
        LowFrequencyAppManager.getInstance().addShortCutInfo(this.mContext, shortcutInfo);
        this.mLoaderTask.bindLoadedInfo(shortcutInfo, this.mLoaderCursor);
    }

    private void resetDownloadIconForShown(ItemInfo itemInfo, Cursor cursor, int index, Context context,
            String packageName) {
        // Items that are not DownloadCutInfo are ignored without a log.
        if (!(itemInfo instanceof DownloadCutInfo)) {
            return;
        }

        DownloadCutInfo downloadCutInfo = (DownloadCutInfo) itemInfo;
        byte[] binArray = cursor.getBlob(index);
        // If decoding throws IllegalArgumentException, the origin icon keeps its previous value
        // and only an error is logged.
        try {
            downloadCutInfo.setDownloadOriginIcon(BitmapFactory.decodeByteArray(binArray, 0, binArray.length));
        } catch (IllegalArgumentException e) {
            Logger.err("PcDownloadItemLoadPolicy resetDownloadIconForShown  failed packageName:" + packageName);
        }
    }

    /**
     * Turns an installed download row into a real shortcut when an activity resolves for its
     * intent. With no activity, the row is queued for removal and null is returned.
     */
    private ShortcutInfo processInstallInfo(DownloadCutInfo downloadCutInfo, LauncherActivityInfoCompat activityInfoCompat) {
        if (activityInfoCompat != null) {
            Logger.info("PcDownloadItemLoadPolicy ",
                    "rewrite component :" + activityInfoCompat.getComponentName() + " container = "
                            + downloadCutInfo.getContainer() + " shortcutInfo.id=" + downloadCutInfo.getId());
            IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
            ShortcutInfo shortCutInfo;

            // A stub app becomes a DownloadCutInfo with type 4 and status 100, so it stays a
            // download item and bindInfo keeps it out of the download cut manager. Any other app
            // becomes a plain ShortcutInfo.
            if (LowFrequencyAppManager.getInstance().isStubApp(this.mContext, activityInfoCompat.getComponentName())) {
                shortCutInfo = new DownloadCutInfo(activityInfoCompat, this.mUser, iconCache,
                        this.mBgDataModel.getLabelCache());
                Logger.info("PcDownloadItemLoadPolicy ", "loadHotseatAndDeskTop: find low frequency app, new DownloadCutInfo");
                DownloadCutInfo dlCutInfo = (DownloadCutInfo) shortCutInfo;
                // componentName and the download app id are copied from the built intent only when
                // it has a component.
                if (shortCutInfo.mIntent != null && shortCutInfo.mIntent.getComponent() != null) {
                    shortCutInfo.componentName = shortCutInfo.mIntent.getComponent();
                    dlCutInfo.setDownloadAppId(shortCutInfo.componentName.getPackageName());
                }
                dlCutInfo.setDownloadAppType(4);
                dlCutInfo.setDownloadStatus(100);
            } else {
                shortCutInfo = new ShortcutInfo(activityInfoCompat, this.mUser, iconCache, this.mBgDataModel.getLabelCache());
            }
            // The return value is not needed, because refreshItemInfo changes the object in place.
            refreshItemInfo(shortCutInfo);

            return shortCutInfo;
        }

        this.mBgDataModel.getItemsToRemove().add(downloadCutInfo.getId());
        Logger.warn("PcDownloadItemLoadPolicy ",
                "rewrite item not found the same component, still remove: " + this.mLoaderCursor.getIntentDescription());

        return null;
    }

    private ShortcutInfo refreshItemInfo(ShortcutInfo shortcutInfo) {
        // Copies the row's container, screen and cell so the rewritten item keeps its position.
        shortcutInfo.setContainer(this.mLoaderCursor.getContainer()).setScreenId(this.mLoaderCursor.getScreenId())
                .setCellX(this.mLoaderCursor.getCellX()).setCellY(this.mLoaderCursor.getCellY());
        // Item type 0 and the row's own id are set, so the database update below writes to the
        // same row.
        shortcutInfo.setItemType(0).setId(this.mLoaderCursor.getId()).setIsNewInstalled(this.mLoaderCursor.getIsNewInstalled());
        long serialNumber = this.mLoaderCursor.getProfileId();
        // Bit 8 is ORed into the existing disable flags when the model's quiet-mode map marks the
        // row's profile. Example: flags 2 on a quiet profile become 10, and other bits are never
        // cleared.
        shortcutInfo.setShortcutDisabled((this.mBgDataModel.getQuietMode().get(serialNumber) ? 8 : 0) | shortcutInfo.getShortcutDisabled());
        // Also sets bit 8 when the user manager reports quiet mode for the current user, even if
        // the model map did not.
        if (UserManagerCompat.getInstance(this.mContext).isQuietModeEnabled(this.mUser)) {
            shortcutInfo.setShortcutDisabled(8 | shortcutInfo.getShortcutDisabled());
        }
        // Records the app under the key "component@userSerial".
        this.mBgDataModel.getPresetDeskApps().add(String.valueOf(shortcutInfo.componentName) + "@"
                + UserInfoCache.getInstance().getUserSerialNumber(this.mUserManagerCompat, shortcutInfo.getUser()));
        PcTrustSpaceAppManager.getInstance().addShortCutInfo(shortcutInfo);
        LowFrequencyAppManager.getInstance().addShortCutInfo(this.mContext, shortcutInfo);
        // Only itemType and, when it is non-empty, the title are written; an empty title leaves
        // the stored title unchanged.
        ContentValues values = new ContentValues();
        values.put("itemType", (Integer) 0);
        if (!TextUtils.isEmpty(shortcutInfo.getTitle())) {
            values.put("title", shortcutInfo.getTitle().toString());
        }
        this.mContext.getContentResolver().update(PcModelWriter.getContentUri((int) shortcutInfo.getId(), false), values, null, null);

        return shortcutInfo;
    }
}
