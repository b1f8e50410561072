/*
 * Describes a download placeholder that is shown as an app widget, keeping download progress,
 * status and icon data in public fields beside the widget data of its parent type. The constructor
 * ties the item to a widget id and provider, and onAddToDatabase adds the download columns to the
 * row its parent type builds.
 */
package com.huawei.android.launcher.download;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.utils.Logger;

public class DownloadAppWidgetInfo extends LauncherAppWidgetInfo {
    // app icon's original bitmap resource
    public Bitmap downloadOrignIcon;

    public DownloadAppWidgetHostView sView;

    public float downloadProgress;

    public int downloadStatus;

    // download app 's real package
    public String downloadAppid;

    // lastmodified value
    public float downloadLastModifiedlevelline;

    public float downloadCurrentLevelLine;

    public int downloadWidgetType;

    public int downloadIconType;

    public boolean syncProgress;

    public boolean downloadIconChanged;

    /**
     * Sets item type 8 and builds an intent that holds only the provider component, so the item
     * has an intent to persist and print; syncProgress starts false.
     */
    public DownloadAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        super(providerName);
        mItemType = 8;
        this.appWidgetId = appWidgetId;
        this.intent = new Intent();
        this.intent.setComponent(providerName);

        syncProgress = false;
    }

    public void setOrignDownloadIcon(Bitmap orignIcon) {
        this.downloadOrignIcon = orignIcon;
    }

    /**
     * The parent writes its columns first, even when values is null, and the download columns
     * follow. downloadLastModified gets the current time rather than a field value, and the
     * level-line fields and sView are not written.
     */
    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        if (values == null) {
            Logger.warn("DownloadAppWidgetInfo ", "onAddToDatabase. Null values.");
            return;
        }
        values.put("downloadAppId", downloadAppid);
        values.put("downloadProgress", downloadProgress);
        values.put("downloadStatus", downloadStatus);
        values.put("downloadLastModified", System.currentTimeMillis());
        values.put("downloadAppType", downloadWidgetType);
        values.put("iconType", downloadIconType);
        Logger.info("DownloadAppWidgetInfo ", "onAddToDatabase writeDownloadBitmap " + this);
        ItemInfo.writeDownloadBitmap(values, downloadOrignIcon);
    }

    @Override
    public String toString() {
        return "{DownloadAppWidgetInfo: " + "packageName: " + downloadAppid + ", intent: "
                + intent.toString() + ", status: " + downloadStatus + ", itemType: " + mItemType
                + ", downloadProgress: " + downloadProgress + ", user: " + mUser.getUser() + "};";
    }

}
