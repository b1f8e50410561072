/*
 * Holds one cast upgrade item stored through MetaData: widget id, cell counts in x and y, widget
 * width and height, icon bitmaps, and download fields (app id, type, status, progress, last
 * modified time). Its getters and setters only read and write these fields. Two methods compute
 * results: isNeedDownload combines the download id and status, and getPackageName reads the
 * component of the intent inherited from MetaData.
 */
package com.huawei.android.launcher.entity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.android.launcher.common.storage.db.MetaData;

import java.util.Optional;

/**
 * 投送升级Item
 *
 */
public class CastMetaData extends MetaData {
    private int mAppWidgetId;
    private int mCellNumX;
    private int mCellNumY;
    private String mDownloadAppId;
    private int mDownloadAppType;
    private Bitmap mDownloadIcon;
    private long mDownloadLastModified;
    private float mDownloadProgress;
    private int mDownloadStatus;
    private Bitmap mIconBitmap;
    private int mIconType;
    private int mIsNewInstalled;
    private int mWidgetHeight;
    private int mWidgetWidth;

    /**
     * 是否需要下载图标
     *
     * @return boolean
     */
    public boolean isNeedDownload() {
        // Returns true only when a download app id is set (not null, not empty) and the status is
        // anything but 11. For example, an id with status 11 gives false, and an empty id gives
        // false for any status.
        return !TextUtils.isEmpty(mDownloadAppId) && mDownloadStatus != 11;
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public Optional<String> getPackageName() {
        // Each step goes through Optional, so a null intent or an intent with no component gives
        // Optional.empty instead of throwing.
        return Optional.ofNullable(getIntent()).map(Intent::getComponent).map(ComponentName::getPackageName);
    }

    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    public int getCellNumX() {
        return mCellNumX;
    }

    public int getCellNumY() {
        return mCellNumY;
    }

    public String getDownloadAppId() {
        return mDownloadAppId;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public Bitmap getIcon() {
        return mIconBitmap;
    }

    public int getWidgetHeight() {
        return mWidgetHeight;
    }

    public int getWidgetWidth() {
        return mWidgetWidth;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.mAppWidgetId = appWidgetId;
    }

    public void setCellNumX(int cellNumX) {
        this.mCellNumX = cellNumX;
    }

    public void setCellNumY(int cellNumY) {
        this.mCellNumY = cellNumY;
    }

    public void setDownloadAppId(String downloadAppId) {
        this.mDownloadAppId = downloadAppId;
    }

    public void setDownloadAppType(int downloadAppType) {
        this.mDownloadAppType = downloadAppType;
    }

    public void setDownloadIcon(Bitmap downloadIcon) {
        this.mDownloadIcon = downloadIcon;
    }

    public void setDownloadLastModified(long downloadLastModified) {
        this.mDownloadLastModified = downloadLastModified;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    public void setIcon(Bitmap iconBitmap) {
        this.mIconBitmap = iconBitmap;
    }

    public void setIconType(int iconType) {
        this.mIconType = iconType;
    }

    public void setIsNewInstalled(int isNewInstalled) {
        this.mIsNewInstalled = isNewInstalled;
    }

    public void setWidgetHeight(int widgetHeight) {
        this.mWidgetHeight = widgetHeight;
    }

    public void setWidgetWidth(int widgetWidth) {
        this.mWidgetWidth = widgetWidth;
    }
}
