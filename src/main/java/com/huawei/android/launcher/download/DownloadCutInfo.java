/*
 * Describes a shortcut that stands for an app being downloaded or installed, keeping the download
 * id, progress, status, icon and level-line data beside the shortcut data of its parent type.
 * Setters return the same object so callers can chain them. Each change of the last-modified level
 * line also records how far it moved and how long it has been since the previous change, and
 * callers read these through getDeltaModifiedLevelLine and getModifiedLevelLineDeltaTime. Status
 * codes are grouped by isInDownloadstatus and isInstallStatus, and onAddToDatabase adds the
 * download columns to the row its parent builds.
 */
package com.huawei.android.launcher.download;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DownloadCutInfo extends ShortcutInfo {
    private static final String TAG = "ShortcutInfo ";

    private String mDownloadAppId;

    private float mDownloadProgress;

    private int mDownloadStatus;

    private long mDownloadLastModified;

    private float mDownloadLastModifiedLevelline;

    private float mDownloadCurrentLevelLine;

    /**
     * Last level-line step, the new value minus the old one, as set by setDeltaTimeAndLevel.
     */
    private float mDeltaModifiedLevelLine = 0L;

    private int mDownloadIconType;

    private boolean isDownloadIconChanged;

    private int mDownloadAppType;

    private boolean isSyncProgress;

    private BubbleTextView mIconView;

    private BubbleTextView mCardFolderIconView;

    private Bitmap mDownloadOriginIcon;

    /**
     * Time in milliseconds of the last level-line change; 0 means nothing has been timed yet, so
     * the next change starts timing afresh.
     */
    private long mLastModifiedLevelLineTime = 0L;

    /**
     * Milliseconds between the two latest level-line changes that moved the value; 0 after the
     * first change or after a change of zero.
     */
    private long mModifiedLevelLineDeltaTime = 0L;

    private String mAppName;

    public DownloadCutInfo() {
        super();
        mItemType = 6;
    }

    /**
     * Takes the download id from the component's package when there is a component and sets app
     * type 4; both constructors set item type 6.
     */
    public DownloadCutInfo(LauncherActivityInfoCompat info, UserHandleCompat user,
            IconCache iconCache, Map<Object, CharSequence> labelCache) {
        super(info, user, iconCache, labelCache);
        mItemType = 6;
        if (componentName != null) {
            mDownloadAppId = componentName.getPackageName();
        }
        mDownloadAppType = 4;
    }

    /**
     * Copies the download state field by field. The icon bitmap is shared by reference, while the
     * icon views and the level-line timing fields are not copied and start at their defaults.
     */
    public DownloadCutInfo(DownloadCutInfo info) {
        super(info);
        mDownloadAppId = info.mDownloadAppId;
        mDownloadProgress = info.mDownloadProgress;
        mDownloadStatus = info.mDownloadStatus;
        mDownloadOriginIcon = info.mDownloadOriginIcon;
        mDownloadLastModified = info.mDownloadLastModified;
        mDownloadLastModifiedLevelline = info.mDownloadLastModifiedLevelline;
        mDownloadCurrentLevelLine = info.mDownloadCurrentLevelLine;
        mDownloadIconType = info.mDownloadIconType;
        isDownloadIconChanged = info.isDownloadIconChanged;
        mDownloadAppType = info.mDownloadAppType;
        isSyncProgress = info.isSyncProgress;
        mAppName = info.mAppName;
    }

    public String getDownloadAppId() {
        return mDownloadAppId;
    }

    public DownloadCutInfo setDownloadAppId(String downloadAppId) {
        this.mDownloadAppId = downloadAppId;
        return this;
    }

    public float getDownloadProgress() {
        return mDownloadProgress;
    }

    public DownloadCutInfo setDownloadProgress(float downloadProgress) {
        this.mDownloadProgress = downloadProgress;
        return this;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public DownloadCutInfo setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
        return this;
    }

    public Bitmap getDownloadOriginIcon() {
        return mDownloadOriginIcon;
    }

    public DownloadCutInfo setDownloadOriginIcon(Bitmap downloadOriginIcon) {
        this.mDownloadOriginIcon = downloadOriginIcon;
        return this;
    }

    public long getDownloadLastModified() {
        return mDownloadLastModified;
    }

    public DownloadCutInfo setDownloadLastModified(long downloadLastModified) {
        this.mDownloadLastModified = downloadLastModified;
        return this;
    }

    public DownloadCutInfo setIconView(BubbleTextView view) {
        this.mIconView = view;
        return this;
    }

    public DownloadCutInfo setCardFolderIconView(BubbleTextView view) {
        this.mCardFolderIconView = view;
        return this;
    }

    /**
     * cut and folder related
     *
     * @return List<BubbleTextView>
     */
    public List<BubbleTextView> getIconViews() {
        // Always returns two entries, the shortcut view and then the card folder view, and either
        // may be null; the list has a fixed size.
        return Arrays.asList(mIconView, mCardFolderIconView);
    }

    /**
     * only for cut
     *
     * @return BubbleTextView
     */
    public BubbleTextView getIconView() {
        return mIconView;
    }

    public DownloadCutInfo setIconViews(BubbleTextView iconView, BubbleTextView cardFolderIconView) {
        this.mIconView = iconView;
        this.mCardFolderIconView = cardFolderIconView;
        return this;
    }

    public float getDownloadLastModifiedLevelline() {
        return mDownloadLastModifiedLevelline;
    }

    /**
     * The delta must be computed before the field is overwritten, so it measures new minus old.
     * Example: an old value of 30 and a new value of 45 give a delta of 15.
     */
    public DownloadCutInfo setDownloadLastModifiedLevelline(float downloadLastModifiedLevelline) {
        setDeltaTimeAndLevel(downloadLastModifiedLevelline);
        this.mDownloadLastModifiedLevelline = downloadLastModifiedLevelline;
        return this;
    }

    /**
     * When nothing has been timed yet or the value did not move, only the timestamp is reset and
     * the delta time becomes 0. Otherwise the delta time is the gap since the previous change.
     * Example: changes at 1000 ms and 1600 ms give 600.
     */
    private void setDeltaTimeAndLevel(float downloadLastModifiedLevelline) {
        mDeltaModifiedLevelLine = downloadLastModifiedLevelline - mDownloadLastModifiedLevelline;
        if (mLastModifiedLevelLineTime == 0
                || Float.compare(mDeltaModifiedLevelLine, 0f) == 0) {
            mLastModifiedLevelLineTime = System.currentTimeMillis();
            mModifiedLevelLineDeltaTime = 0;
        } else {
            long now = System.currentTimeMillis();
            mModifiedLevelLineDeltaTime = now - mLastModifiedLevelLineTime;
            mLastModifiedLevelLineTime = now;
        }
    }

    public long getModifiedLevelLineDeltaTime() {
        return mModifiedLevelLineDeltaTime;
    }

    public float getDeltaModifiedLevelLine() {
        return mDeltaModifiedLevelLine;
    }

    public float getDownloadCurrentLevelLine() {
        return mDownloadCurrentLevelLine;
    }

    public DownloadCutInfo setDownloadCurrentLevelLine(float downloadCurrentLevelLine) {
        // Values at or above 10000 are capped, so 12000 becomes 10000; lower values, negatives
        // included, are kept as given.
        if (downloadCurrentLevelLine >= 10000f) {
            this.mDownloadCurrentLevelLine = 10000f;
        } else {
            this.mDownloadCurrentLevelLine = downloadCurrentLevelLine;
        }
        return this;
    }

    public int getDownloadIconType() {
        return mDownloadIconType;
    }

    public DownloadCutInfo setDownloadIconType(int downloadIconType) {
        this.mDownloadIconType = downloadIconType;
        return this;
    }

    public boolean isDownloadIconChanged() {
        return isDownloadIconChanged;
    }

    public DownloadCutInfo setDownloadIconChanged(boolean downloadIconChanged) {
        isDownloadIconChanged = downloadIconChanged;
        return this;
    }

    public int getDownloadAppType() {
        return mDownloadAppType;
    }

    public DownloadCutInfo setDownloadAppType(int downloadAppType) {
        this.mDownloadAppType = downloadAppType;
        return this;
    }

    public boolean isSyncProgress() {
        return isSyncProgress;
    }

    public DownloadCutInfo setSyncProgress(boolean syncProgress) {
        isSyncProgress = syncProgress;
        return this;
    }

    /**
     * whether in download or install status or not
     *
     * @return boolean
     */
    public boolean isInstallStatus() {
        // True for every status that isInDownloadstatus accepts (0, 1 and 4), and also for 10 and
        // 2.
        if (isInDownloadstatus()
                || mDownloadStatus == 10
                || mDownloadStatus == 2) {
            return true;
        }
        return false;
    }

    /**
     * in progress
     *
     * @return boolean
     */
    public boolean isInDownloadstatus() {
        if (mDownloadStatus == 1
                || mDownloadStatus == 4
                || mDownloadStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the inherited mIcon, not the origin icon stored by setDownloadOriginIcon.
     */
    public Bitmap getDownloadIcon() {
        return mIcon;
    }

    public String getDownloadAppName() {
        return mAppName;
    }

    /**
     * Null or empty titles are ignored, so an existing name is kept.
     */
    public void setDownloadAppName(String title) {
        if (!TextUtils.isEmpty(title)) {
            mAppName = title;
        }
    }

    /**
     * Same order as the widget item: parent columns first, then the download columns with the
     * current time as downloadLastModified, then the origin icon through
     * ItemInfo.writeDownloadBitmap. The level-line fields are not stored.
     */
    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        if (values == null) {
            Logger.warn(TAG, "onAddToDatabase. Null values.");
            return;
        }

        values.put("downloadAppId", mDownloadAppId);
        values.put("downloadProgress", mDownloadProgress);
        values.put("downloadStatus", mDownloadStatus);
        values.put("downloadLastModified", System.currentTimeMillis());
        values.put("downloadAppType", mDownloadAppType);
        values.put("iconType", mDownloadIconType);
        Logger.info(TAG, "onAddToDatabase writeDownloadBitmap " + this);
        ItemInfo.writeDownloadBitmap(values, mDownloadOriginIcon);
    }

    /**
     * Reads mGridCell and mUser from the parent type, so both must be set before the object is
     * printed.
     */
    @Override
    public String toString() {
        return "{DownloadCutInfo: " + "title: " + getTitle() + ", packageName: " + mDownloadAppId
                + " index:" + mGridCell.getCellIndex()
                + ", status: " + mDownloadStatus + ", mDownloadIconType: " + mDownloadIconType
                + ", mDownloadProgress: " + mDownloadProgress + ", user: " + mUser.getUser() + ", mDownloadAppType:" + mDownloadAppType
                + " mAppName" + mAppName
                + "};";
    }
}
