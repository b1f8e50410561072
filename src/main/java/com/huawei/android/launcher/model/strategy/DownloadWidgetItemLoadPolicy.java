/*
 * Turns a launcher database row for a download placeholder widget into a DownloadAppWidgetInfo and
 * binds it. updateItemIfNeeded may switch the row over to an installed widget: it rewrites the
 * cursor's item type and stores the returned update info in mWidgetUpdateInfo, and buildItemInfo
 * later reads that field for the widget id. buildItemInfo copies position, download fields and
 * icon from the cursor, then adjusts status, icon type and progress by widget type. bindInfo
 * registers the item with the DownloadCutManager singleton, only for an unlocked user, before
 * handing it to the base binding.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.download.DownloadCutManager.DownloadUpdateInfo;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Download Widget item load strategy
 */
public class DownloadWidgetItemLoadPolicy extends BaseWidgetItemLoadPolicy {
    private static final String TAG = "DownloadWidgetItemLoadPolicy";

    /**
     * Null unless passed to the constructor or set by a found update; when non-null, its widget id
     * is used instead of the cursor's in buildItemInfo.
     */
    private DownloadCutManager.DownloadUpdateInfo mWidgetUpdateInfo;

    public DownloadWidgetItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
        LoaderTask loaderTask, DownloadUpdateInfo widgetUpdateInfo) {
        super(context, loaderCursor, bgDataModel, loaderTask);
        mWidgetUpdateInfo = widgetUpdateInfo;
    }

    @Override
    public DownloadAppWidgetInfo buildItemInfo() {
        int appWidgetId = mWidgetUpdateInfo != null
            ? mWidgetUpdateInfo.getAppWidgetId()
            : mLoaderCursor.getAppWidgetId();

        DownloadAppWidgetInfo appWidgetInfo = new DownloadAppWidgetInfo(appWidgetId, mIntent.getComponent());
        appWidgetInfo.setId(mLoaderCursor.getId()).setUser(mUser);
        appWidgetInfo.downloadAppid = mLoaderCursor.getDownloadId();
        appWidgetInfo.downloadWidgetType = mLoaderCursor.getDownLoadType();
        appWidgetInfo.downloadIconType = mLoaderCursor.getIconType();
        // Must run after downloadWidgetType and downloadIconType are set, because the icon
        // fallback reads the type and may overwrite the icon type with 3. For example, a type 2
        // row with a null blob and an available preset icon ends with icon type 3, which the type
        // 2 branch below then keeps.
        resetDownloadIconForShown(appWidgetInfo, mLoaderCursor, mLoaderCursor.getDownloadIconIndex(), mContext,
            mIntent.getComponent().getPackageName());
        appWidgetInfo.downloadProgress = mLoaderCursor.getDownloadProgress();
        appWidgetInfo.setScreenId(mLoaderCursor.getScreenId())
            .setCellX(mLoaderCursor.getCellX())
            .setCellY(mLoaderCursor.getCellY())
            .setSpanX(mLoaderCursor.getSpanX())
            .setSpanY(mLoaderCursor.getSpanY())
            .setContainer(mLoaderCursor.getContainer());
        // Types 1 and 5 keep a stored status only when it is 10, which also sets syncProgress; any
        // other stored status, for example 7, loads as 4.
        switch (appWidgetInfo.downloadWidgetType) {
            case 1:
            case 5: {
                int status = mLoaderCursor.getDownloadStatus();
                switch (status) {
                    case 10:
                        appWidgetInfo.downloadStatus = status;
                        // sync progress will be updated.
                        appWidgetInfo.syncProgress = true;
                        break;
                    default:
                        appWidgetInfo.downloadStatus = 4;
                        break;
                }
                break;
            }
            case 2: {
                // Type 2 always starts at status 0.
                appWidgetInfo.downloadStatus = 0;
                // An icon type of 3, whether stored or set by the preset fallback, is kept; any
                // other value becomes 2.
                if (appWidgetInfo.downloadIconType != 3) {
                    appWidgetInfo.downloadIconType = 2;
                }
                boolean isPreset = DownloadCutManager.getInstance().isPresetApp(appWidgetInfo.downloadAppid,
                    appWidgetInfo.downloadWidgetType);
                // Only preset apps keep their stored progress; every other type 2 item restarts at
                // 0.
                if (!isPreset) {
                    appWidgetInfo.downloadProgress = 0.0f;
                }
                break;
            }
            default:
                break;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "load download app widget:%s", appWidgetInfo));
        return appWidgetInfo;
    }

    @Override
    protected boolean updateItemIfNeeded() {
        updateDownloadWidgetItemIfInstalled();
        // Reports true in every case, whether or not the widget was switched.
        return true;
    }

    @Override
    public void bindInfo(LauncherAppWidgetInfo itemInfo) {
        // A locked user skips registration with DownloadCutManager, but the base binding still
        // runs.
        if (mLoaderTask.isUserUnlock()) {
            DownloadCutManager.getInstance().addDownloadAppWidget(itemInfo);
        }
        super.bindInfo(itemInfo);
    }

    private void updateDownloadWidgetItemIfInstalled() {
        // For a locked user, mWidgetUpdateInfo stays as passed in and the cursor's item type is
        // left unchanged.
        if (!mLoaderTask.isUserUnlock()) {
            return;
        }
        ModelWriter.getLauncherPolicy().getLauncherType();
        int type = mLoaderCursor.getItemType();
        DownloadUpdateInfo downloadUpdateInfo = DownloadCutManager.checkAndUpdateDownloadWidget(mContext, mLoaderCursor,
            type, mUser);
        // A null result means no change. Otherwise the cursor's item type is rewritten so that
        // later steps read the installed type.
        if (downloadUpdateInfo != null) {
            mLoaderCursor.setItemType(downloadUpdateInfo.getItemType());
            Logger.info(TAG, "update download app widget to installed widget");
            mWidgetUpdateInfo = downloadUpdateInfo;
        }
    }

    private void resetDownloadIconForShown(ItemInfo itemInfo, Cursor cursor, int icon, Context context, String pkg) {
        if (!(itemInfo instanceof DownloadAppWidgetInfo)) {
            return;
        }
        byte[] data = cursor.getBlob(icon);
        // A null blob makes data.length throw a NullPointerException, which the catch handles.
        // BitmapFactory returns null for bytes it cannot decode rather than throwing.
        try {
            ((DownloadAppWidgetInfo) itemInfo).setOrignDownloadIcon(BitmapFactory.decodeByteArray(data, 0, data.length));
        } catch (RuntimeException e) {
            Bitmap bitmap = DownloadCutManager.getInstance().getPresetAppIcon(pkg);
            DownloadAppWidgetInfo appWidgetInfo = (DownloadAppWidgetInfo) itemInfo;
            // A copy of the preset icon, with icon type 3, is used only for type 2 when a preset
            // icon exists. Every other case gets the full-resolution default activity icon.
            if (appWidgetInfo.downloadWidgetType == 2
                && bitmap != null) {
                appWidgetInfo.setOrignDownloadIcon(Bitmap.createBitmap(bitmap));
                appWidgetInfo.downloadIconType = 3;
            } else {
                appWidgetInfo.setOrignDownloadIcon(
                    com.huawei.android.launcher.Utilities.createIconBitmap(
                        LauncherApplication.getActiveInstance().getIconCache().getFullResDefaultActivityIcon(),
                        context, 6));
            }

        }
    }
}
