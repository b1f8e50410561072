/*
 * Wraps a launcher favorites cursor so that each row's columns can be read as plain fields instead
 * of through repeated index lookups. The constructor resolves every column index once. Each
 * successful moveToNext copies the current row into the cached fields, and the getters return
 * those cached values. The three setters change only the cached copy, and the next successful
 * moveToNext overwrites them. In this class only moveToNext refreshes the cache, so other
 * positioning calls leave the fields holding whatever row was last read through moveToNext.
 */
package com.huawei.android.launcher.model;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.net.URISyntaxException;

public class FavoritesCursor extends CursorWrapper {
    private String mAppId;
    private int mAppWidgetId;
    private int mCellX;
    private int mCellY;
    private final int mCellIndexOfX;
    private final int mCellIndexOfY;
    private long mContainer;
    private final int mContainerIndex;
    private int mDownLoadType;
    private final int mDownloadAppTypeIndex;
    private String mDownloadId;
    private final int mDownloadIdIndex;
    private long mDownloadLastModified;
    private final int mDownloadLastModifiedIndex;
    private float mDownloadProgress;
    private final int mDownloadProgressIndex;
    private int mDownloadStatus;
    private final int mDownloadIconIndex;
    private final int mDownloadStatusIndex;

    /**
     * 附加信息.
     */
    private final int mExtendInfoIndex;

    private final int mIconIndex;
    private final int mIconPackageIndex;
    private final int mIconResourceIndex;
    private final int mIconTypeIndex;
    private final int mIsNewInstalledIndex;
    private final int mIntentIndex;
    private final int mItemTypeIndex;
    private long mProfileId;
    private final int mProfileIdIndex;
    private final int mAppIdIndex;
    private final int mAppWidgetIdIndex;
    private final int mScreenIdIndex;
    private final int mIdIndex;
    private final int mSdAppStatusIndex;
    private final int mSpanIndexOfX;
    private final int mSpanIndexOfY;
    private final int mTitleIndex;

    private int mIconType;
    private long mId;
    private int mIsNewInstalled;
    private int mItemType;
    private long mScreenId;
    private int mSdAppStatus;
    private int mSpanX;
    private int mSpanY;
    private String mIntentDescription;
    private String mExtendInfoDescription;
    private String mTitle;

    /**
     * Required columns use getColumnIndexOrThrow, so construction fails with
     * IllegalArgumentException if any of them is absent. The four optional columns (sdAppStatus,
     * profileId, appId, extendInfo_1) use getColumnIndex, which yields -1 when the column is
     * missing; getColumnValue checks that -1 before reading.
     */
    public FavoritesCursor(Cursor cursor) {
        super(cursor);
        this.mIdIndex = cursor.getColumnIndexOrThrow("_id");
        this.mIntentIndex = cursor.getColumnIndexOrThrow("intent");
        this.mTitleIndex = cursor.getColumnIndexOrThrow("title");
        this.mIconTypeIndex = cursor.getColumnIndexOrThrow("iconType");
        this.mIconIndex = cursor.getColumnIndexOrThrow("icon");
        this.mIconPackageIndex = cursor.getColumnIndexOrThrow("iconPackage");
        this.mIconResourceIndex = cursor.getColumnIndexOrThrow("iconResource");
        this.mContainerIndex = cursor.getColumnIndexOrThrow("container");
        this.mItemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
        this.mAppWidgetIdIndex = cursor.getColumnIndexOrThrow("appWidgetId");
        this.mScreenIdIndex = cursor.getColumnIndexOrThrow("screen");
        this.mCellIndexOfX = cursor.getColumnIndexOrThrow("cellX");
        this.mCellIndexOfY = cursor.getColumnIndexOrThrow("cellY");
        this.mSpanIndexOfX = cursor.getColumnIndexOrThrow("spanX");
        this.mSpanIndexOfY = cursor.getColumnIndexOrThrow("spanY");
        this.mIsNewInstalledIndex = cursor.getColumnIndexOrThrow("isNewInstalled");
        this.mSdAppStatusIndex = cursor.getColumnIndex("sdAppStatus");
        this.mProfileIdIndex = cursor.getColumnIndex("profileId");
        this.mDownloadIdIndex = cursor.getColumnIndexOrThrow("downloadAppId");
        this.mDownloadProgressIndex = cursor.getColumnIndexOrThrow("downloadProgress");
        this.mDownloadIconIndex = cursor.getColumnIndexOrThrow("downloadIcon");
        this.mDownloadStatusIndex = cursor.getColumnIndexOrThrow("downloadStatus");
        this.mDownloadAppTypeIndex = cursor.getColumnIndexOrThrow("downloadAppType");
        this.mDownloadLastModifiedIndex = cursor.getColumnIndexOrThrow("downloadLastModified");
        this.mAppIdIndex = cursor.getColumnIndex("appId");
        this.mExtendInfoIndex = cursor.getColumnIndex("extendInfo_1");
    }

    /**
     * Reads every cached field from the row the cursor currently points at, so it must only run
     * while the cursor is on a valid row, which moveToNext guarantees by calling it only on
     * success.
     */
    private void getColumnValue() {
        this.mIntentDescription = getString(this.mIntentIndex);
        this.mTitle = getString(this.mTitleIndex);
        this.mContainer = getLong(this.mContainerIndex);
        this.mDownloadId = getString(this.mDownloadIdIndex);
        this.mDownloadProgress = getFloat(this.mDownloadProgressIndex);
        this.mDownLoadType = getInt(this.mDownloadAppTypeIndex);
        this.mDownloadStatus = getInt(this.mDownloadStatusIndex);
        this.mId = getLong(this.mIdIndex);
        this.mIconType = getInt(this.mIconTypeIndex);
        this.mItemType = getInt(this.mItemTypeIndex);
        this.mAppWidgetId = getInt(this.mAppWidgetIdIndex);
        this.mCellX = getInt(this.mCellIndexOfX);
        this.mCellY = getInt(this.mCellIndexOfY);
        this.mSpanX = getInt(this.mSpanIndexOfX);
        this.mSpanY = getInt(this.mSpanIndexOfY);
        this.mIsNewInstalled = getInt(this.mIsNewInstalledIndex);
        // A missing optional column falls back to a default: 0 for the numeric fields and null for
        // the string fields. This lets older tables without these columns still load.
        this.mSdAppStatus = this.mSdAppStatusIndex == -1 ? 0 : getInt(this.mSdAppStatusIndex);
        // profileId and screen are both read with getInt and then widened to long, so the cached
        // long never holds more than an int's range.
        this.mProfileId = this.mProfileIdIndex == -1 ? 0L : (long) getInt(this.mProfileIdIndex);
        this.mScreenId = (long) getInt(this.mScreenIdIndex);
        this.mDownloadLastModified = getLong(this.mDownloadLastModifiedIndex);
        this.mAppId = this.mAppIdIndex == -1 ? null : getString(this.mAppIdIndex);
        this.mExtendInfoDescription = this.mExtendInfoIndex == -1 ? null : getString(this.mExtendInfoIndex);
    }

    /**
     * The fields are refreshed only when the move succeeds. When it returns false, the getters
     * keep returning the last row's values.
     */
    public boolean moveToNext() {
        boolean hasMore = super.moveToNext();
        if (hasMore) {
            getColumnValue();
        }
        return hasMore;
    }

    /**
     * Returns null for a null or empty string without attempting a parse. Returns null after
     * logging when Intent.parseUri rejects the text, so callers must null-check rather than catch.
     * Flags 0 means the plain intent URI form is parsed.
     */
    public Intent parseIntent(String info) {
        Intent textIntent = null;
        try {
            if (!TextUtils.isEmpty(info)) {
                textIntent = Intent.parseUri(info, 0);
            }
            return textIntent;
        } catch (URISyntaxException e) {
            Logger.err("FavoritesCursor ", "Error parsing Intent");
            return null;
        }
    }

    /**
     * Never returns null: a missing title becomes "". Only when the row's item type is 2 is the
     * missing title also logged, together with its screen and cell so the bad row can be found.
     */
    public String getTitle() {
        String title = this.mTitle;
        if (title != null) {
            return title;
        }
        if (this.mItemType == 2) {
            Logger.err("FavoritesCursor ", "getTitle error title is null, mScreenId:" + this.mScreenId
                    + ", mCellX:" + this.mCellX + ",mCellY:" + this.mCellY);
        }
        return "";
    }

    /**
     * Prints only the layout-related subset of the cached fields; the download, icon and intent
     * fields are left out.
     */
    public String toString() {
        return "LoaderCursor{mId=" + this.mId
                + ", mTitle='" + this.mTitle + '\''
                + ", mItemType=" + this.mItemType
                + ", mCellX=" + this.mCellX
                + ", mCellY=" + this.mCellY
                + ", mSpanX=" + this.mSpanX
                + ", mSpanY=" + this.mSpanY
                + ", mContainer=" + this.mContainer
                + ", mScreenId=" + this.mScreenId
                + ", mAppWidgetId=" + this.mAppWidgetId
                + ", mProfileId=" + this.mProfileId + '}';
    }

    public String getAppId() {
        return this.mAppId;
    }

    public int getAppWidgetId() {
        return this.mAppWidgetId;
    }

    public int getCellX() {
        return this.mCellX;
    }

    public int getCellY() {
        return this.mCellY;
    }

    public long getContainer() {
        return this.mContainer;
    }

    public int getDownLoadType() {
        return this.mDownLoadType;
    }

    /**
     * Returns the column index, not a value, so callers read the download icon data from the
     * cursor themselves. getIconIndex, getIconPackageIndex, getIconResourceIndex, getIconTypeIndex
     * and getTitleIndex work the same way.
     */
    public int getDownloadIconIndex() {
        return this.mDownloadIconIndex;
    }

    public String getDownloadId() {
        return this.mDownloadId;
    }

    public long getDownloadLastModified() {
        return this.mDownloadLastModified;
    }

    public float getDownloadProgress() {
        return this.mDownloadProgress;
    }

    public int getDownloadStatus() {
        return this.mDownloadStatus;
    }

    public String getExtendInfoDescription() {
        return this.mExtendInfoDescription;
    }

    public int getIconIndex() {
        return this.mIconIndex;
    }

    public int getIconPackageIndex() {
        return this.mIconPackageIndex;
    }

    public int getIconResourceIndex() {
        return this.mIconResourceIndex;
    }

    public int getIconType() {
        return this.mIconType;
    }

    public int getIconTypeIndex() {
        return this.mIconTypeIndex;
    }

    public long getId() {
        return this.mId;
    }

    public String getIntentDescription() {
        return this.mIntentDescription;
    }

    public int getIsNewInstalled() {
        return this.mIsNewInstalled;
    }

    public int getItemType() {
        return this.mItemType;
    }

    public long getProfileId() {
        return this.mProfileId;
    }

    public long getScreenId() {
        return this.mScreenId;
    }

    public int getSdAppStatus() {
        return this.mSdAppStatus;
    }

    public int getSpanX() {
        return this.mSpanX;
    }

    public int getSpanY() {
        return this.mSpanY;
    }

    public int getTitleIndex() {
        return this.mTitleIndex;
    }

    /**
     * Changes only the cached value, not the underlying row; the change is lost at the next
     * successful moveToNext.
     */
    public void setCellX(int cellX) {
        this.mCellX = cellX;
    }

    public void setCellY(int cellY) {
        this.mCellY = cellY;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }
}
