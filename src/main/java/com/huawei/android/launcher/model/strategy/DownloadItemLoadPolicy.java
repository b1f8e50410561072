/*
 * Loads a row for an app that is being or has been downloaded. The icon step decodes the blob
 * stored on the cursor, falling back to a preset installer icon or the default activity icon. A
 * theme drawable named by the download app id takes precedence over either. The installed check
 * keeps the download info while its package is absent, except for low-frequency apps. Once the
 * package is installed, the row is either rewritten into a normal shortcut from the resolved
 * activity or queued for removal. Binding registers the info with the download and low-frequency
 * managers before handing it to the loader task.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.DandelionPatternManager;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TrustSpaceAppManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.util.Locale;

/**
 * Download Icon Load Policy
 */
public class DownloadItemLoadPolicy extends BaseDownloadIconLoadPolicy {
    private static final String TAG = "DownloadItemLoadPolicy";

    public DownloadItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
            LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, loaderTask);
    }

    @Override
    DownloadCutInfo buildDownloadInfo() {
        return new DownloadCutInfo();
    }

    @Override
    void refreshDownloadCutIconInfo(DownloadCutInfo downloadCutInfo) {
        // The package name passed on is used only for the preset installer icon lookup in the
        // fallback path. It is null when the intent has no component.
        Intent intent = downloadCutInfo.mIntent;
        if (intent != null && intent.getComponent() != null) {
            resetDownloadIconForShown(downloadCutInfo, mLoaderCursor,
                    mLoaderCursor.getDownloadIconIndex(), mContext, intent.getComponent().getPackageName());
        } else {
            resetDownloadIconForShown(downloadCutInfo, mLoaderCursor,
                    mLoaderCursor.getDownloadIconIndex(), mContext, null);
        }

        // The theme lookup is keyed by the download app id. A theme that provides a drawable under
        // that name overrides both the decoded and the fallback icon.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesEx.getThemeDrawableByName(
                mContext.getResources(), downloadCutInfo.getDownloadAppId());
        if (bitmapDrawable != null) {
            downloadCutInfo.setIcon(
                    ((BitmapDrawable) Utilities.scaleThemeDrawable(mContext, bitmapDrawable)).getBitmap());
        } else {
            Logger.warn(TAG, "while get package icon from theme, return drawable is null!");
            // Without a theme drawable, the origin icon set by resetDownloadIconForShown is
            // wrapped and converted into the final icon through createIconBitmap.
            Bitmap downloadOriginIcon = downloadCutInfo.getDownloadOriginIcon();
            downloadCutInfo.setIcon(Utilities.createIconBitmap(new BitmapDrawable(downloadOriginIcon), mContext, 6));
        }
    }

    /**
     * check download apk is installed or not
     *
     * @param downloadCutInfo downloadCutInfo
     * @return shortcut info
     */
    @Override
    ShortcutInfo processDownloadCutInfoIfInstalled(DownloadCutInfo downloadCutInfo) {
        String intentDescription = mLoaderCursor.getIntentDescription();
        // Installation is checked for the cursor's download id under the current user, not for the
        // intent's package.
        if (!PackageManagerHelper.isAppInstalled(
                mContext, new UserAppPackage(mLoaderCursor.getDownloadId(), mUser))) {
            ShortcutInfo lowFrequencyAppInfo = downloadCutInfo;
            // A not-installed item whose intent package is a low-frequency app is treated as
            // stale: its id is queued for removal and null is returned. Any other not-installed
            // item is returned as the download info itself.
            if (lowFrequencyAppInfo.mIntent != null && lowFrequencyAppInfo.mIntent.getComponent() != null
                    && LowFrequencyAppManager.getInstance()
                    .isLowFrequencyApp(lowFrequencyAppInfo.mIntent.getComponent().getPackageName())) {
                mBgDataModel.getItemsToRemove().add(lowFrequencyAppInfo.getId());
                Logger.warn(TAG,
                        String.format(Locale.ENGLISH, "downloading stub app not exist but still in db, remove:%s",
                                intentDescription));
                return null;
            }
            return lowFrequencyAppInfo;
        }
        // Once installed, the row is rewritten into a launchable shortcut only when the launcher
        // policy allows it for this download type and the row has an intent description. Otherwise
        // it is queued for removal as finished.
        if (ModelWriter.getLauncherPolicy().rewriteDownloadInfoIfInstalled(mLoaderCursor.getDownLoadType())
                && !TextUtils.isEmpty(intentDescription)) {
            return processInstallInfo(downloadCutInfo,
                    LauncherAppsCompat.getInstance(mContext).resolveActivity(downloadCutInfo.mIntent, mUser));
        } else {
            mBgDataModel.getItemsToRemove().add(downloadCutInfo.getId());
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "loadHotseatAndDeskTop the download package %s has download over!", downloadCutInfo.getDownloadAppId()));
            return null;
        }
    }

    @Override
    public void bindInfo(DownloadCutInfo downloadCutInfo) {
        // Download type 4 skips registration with the download manager, but is still added to the
        // low-frequency manager and bound.
        if (getDownloadType() != 4) {
            DownloadCutManager.getInstance().addDownloadCutApp(downloadCutInfo);
        }

        LowFrequencyAppManager.getInstance().addShortCutInfo(mContext, downloadCutInfo);
        mLoaderTask.bindLoadedInfo(downloadCutInfo, mLoaderCursor);
    }

    private void resetDownloadIconForShown(ItemInfo info, Cursor cursor, int icon, Context context,
            String packageName) {
        // Non-download infos return immediately, so their origin icon is left as it was.
        if (!(info instanceof DownloadCutInfo)) {
            return;
        }
        DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;
        // The icon parameter is a column index into the cursor, not an icon resource.
        byte[] data = cursor.getBlob(icon);
        try {
            if (data != null) {
                // A successful decode is the only early return. Null data, a decode that yields
                // null, or a thrown exception all fall through to the fallback below. Null data is
                // also reported to the loader task's reporter as an invalid icon.
                Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (decoded != null) {
                    downloadCutInfo.setDownloadOriginIcon(decoded);
                    return;
                }
            } else {
                String msg = "bitmap data is null";
                mLoaderTask.getReporter().add(
                        LoaderTask.LoadResultReporter.ofInvalidIcon(msg, downloadCutInfo.getDownloadAppId()));
                Logger.warn(TAG, "resetDownloadIconForShown: icon data is null");
            }
        } catch (IllegalArgumentException ex) {
            Logger.err(TAG, "resetDownloadIconForShown: illegal argument " + downloadCutInfo, ex);
        } catch (Exception ex) {
            Logger.err(TAG, "resetDownloadIconForShown: failed " + downloadCutInfo, ex);
        }
        Bitmap bitmap = DownloadCutManager.getInstance().getPresetAppIcon(packageName);
        // The preset installer icon is used only for download app type 2 with a non-null bitmap;
        // it is copied with createBitmap and the icon type is set to 3. Every other case gets the
        // icon cache's full-resolution default activity icon.
        if (downloadCutInfo.getDownloadAppType() == 2
                && bitmap != null) {
            downloadCutInfo.setDownloadOriginIcon(Bitmap.createBitmap(bitmap));
            downloadCutInfo.setDownloadIconType(3);
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "get download icon from installer session:%s", packageName));
        } else {
            IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
            downloadCutInfo.setDownloadOriginIcon(
                    Utilities.createIconBitmap(iconCache.getFullResDefaultActivityIcon(), context, 6));
        }
    }

    private ShortcutInfo processInstallInfo(DownloadCutInfo downloadCutInfo,
            LauncherActivityInfoCompat launcherActivityInfoCompat) {
        // When no activity resolves for the stored intent and user, the row's id is queued for
        // removal and null is returned.
        if (launcherActivityInfoCompat != null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "rewrite component:%s container=%d, info.id=%d",
                    launcherActivityInfoCompat.getComponentName(), downloadCutInfo.getContainer(),
                    downloadCutInfo.getId()));
            IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
            ShortcutInfo shortcutInfo;
            // A stub app is rebuilt as a DownloadCutInfo with app type 4 and status 100. It takes
            // its download app id from the intent's package when the intent has a component. Any
            // other app becomes a plain ShortcutInfo.
            if (LowFrequencyAppManager.getInstance().isStubApp(
                    mContext, launcherActivityInfoCompat.getComponentName())) {
                shortcutInfo = new DownloadCutInfo(
                        launcherActivityInfoCompat, mUser, iconCache, mBgDataModel.getLabelCache());
                Logger.info(TAG, "loadHotseatAndDeskTop: find low frequency app, new DownloadCutInfo");
                ShortcutInfo lowFrequencyAppInfo = shortcutInfo;
                if (lowFrequencyAppInfo.mIntent != null && lowFrequencyAppInfo.mIntent.getComponent() != null) {
                    lowFrequencyAppInfo.componentName = lowFrequencyAppInfo.mIntent.getComponent();
                    ((DownloadCutInfo) lowFrequencyAppInfo).setDownloadAppId(
                            lowFrequencyAppInfo.componentName.getPackageName());
                }
                ((DownloadCutInfo) lowFrequencyAppInfo).setDownloadAppType(4);
                ((DownloadCutInfo) lowFrequencyAppInfo).setDownloadStatus(100);
            } else {
                shortcutInfo = new ShortcutInfo(
                        launcherActivityInfoCompat, mUser, iconCache, mBgDataModel.getLabelCache());
            }
            // refreshItemInfo copies the row's position and id from the cursor onto the newly
            // built info and writes the change back.
            return refreshItemInfo(shortcutInfo);
        }
        mBgDataModel.getItemsToRemove().add(downloadCutInfo.getId());
        // if rewrite item can't find the same component in the system
        Logger.warn(TAG, String.format(Locale.ENGLISH,
                "rewrite item not found the same component, still remove: %s",
                mLoaderCursor.getIntentDescription()));
        return null;
    }

    private ShortcutInfo refreshItemInfo(ShortcutInfo info) {
        // Position, id and new-install state come from the cursor, and item type is forced to 0,
        // so the rebuilt info takes over the download row's id.
        info.setContainer(mLoaderCursor.getContainer())
                .setScreenId(mLoaderCursor.getScreenId())
                .setCellX(mLoaderCursor.getCellX())
                .setCellY(mLoaderCursor.getCellY());

        info.setItemType(0)
                .setId(mLoaderCursor.getId())
                .setIsNewInstalled(mLoaderCursor.getIsNewInstalled());
        long profileId = mLoaderCursor.getProfileId();
        // Flag 8 is ORed in when either the model's quiet-mode map for the row's profile or the
        // user manager reports quiet mode. Both checks only add the bit and never clear it.
        info.setShortcutDisabled((mBgDataModel.getQuietMode().get(profileId) ? 8 : 0)
                | info.getShortcutDisabled());

        if (UserManagerCompat.getInstance(mContext).isQuietModeEnabled(mUser)) {
            info.setShortcutDisabled(info.getShortcutDisabled() | 8);
        }
        // The preset desk app key is the component name, then "@", then the user's serial number
        // from the user info cache.
        mBgDataModel.getPresetDeskApps()
                .add(info.componentName + "@" +
                        UserInfoCache.getInstance().getUserSerialNumber(mUserManagerCompat, info.getUser()));

        TrustSpaceAppManager.getInstance().addShortCutInfo(info);
        DandelionPatternManager.getInstance().addSatelliteModeMark(info);

        LowFrequencyAppManager.getInstance().addShortCutInfo(mContext, info);

        // The database row is updated to item type 0, and to the title when one is present. A null
        // or empty title leaves the stored title unchanged. The content URI uses the info's id
        // narrowed from long to int.
        ContentValues values = new ContentValues();
        values.put("itemType", 0);
        if (!TextUtils.isEmpty(info.getTitle())) {
            values.put("title", info.getTitle().toString());
        }
        mContext.getContentResolver()
                .update(ModelWriter.getContentUri((int) info.getId(), false), values, null, null);
        return info;
    }
}
