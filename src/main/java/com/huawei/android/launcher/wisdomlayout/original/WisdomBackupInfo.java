/*
 * Holds one launch type's backup metadata (creation time, main screen and cell counts) and keeps
 * each value under a preference key that embeds the type, such as Wisdom_4_cellX for type 4.
 * parseFromSf loads the values. writeToSf captures the current grid size, time and home screen and
 * saves them. clear removes the keys and resets the fields. A creation time of 0 marks that no
 * backup exists.
 */
package com.huawei.android.launcher.wisdomlayout.original;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.util.SpHelper;

/**
 * wisdom backup info, including cell count x and cell count y;
 */
public class WisdomBackupInfo {
    /**
     * Zero means no backup, because WisdomBackup.isBackupExist requires a positive value.
     */
    private long mCreateTime = 0;

    private int mCellNumX;

    private int mCellNumY;

    private int mLaunchType;
    
    private String mTimeKey;

    private String mMainScreenKey;

    private String mCellXKey;

    private String mCellYKey;

    /**
     * Stays -1 until loaded or after a reset. parseFromSf uses 0 when its key is missing.
     */
    private int mMainScreen = -1;

    public WisdomBackupInfo(int launchType) {
        mLaunchType = launchType;
        mTimeKey = "Wisdom_" + mLaunchType + "_backupTime";
        mMainScreenKey = "Wisdom_" + mLaunchType + "_mainScreen";
        mCellXKey = "Wisdom_" + mLaunchType + "_cellX";
        mCellYKey = "Wisdom_" + mLaunchType + "_cellY";
    }

    /**
     * restore backup info from sharedpreferences
     */
    public void parseFromSf(String prefName) {
        // Missing keys fall back to time 0, main screen 0 and the current grid size from
        // ModelWriter. An unsaved type therefore reads as having no backup but still has a usable
        // grid.
        mCreateTime = SpHelper.getLong(prefName, mTimeKey, 0);
        mMainScreen = SpHelper.getInt(prefName, mMainScreenKey, 0);
        mCellNumX = SpHelper.getInt(prefName, mCellXKey, ModelWriter.getCellCountX());
        mCellNumY = SpHelper.getInt(prefName, mCellYKey, ModelWriter.getCellCountY());
        Logger.info("WisdomBackupInfo", "parseFromSf:" + this);
    }

    /**
     * save backup info to sharedpreferences
     */
    public void writeToSf(String prefName) {
        // Takes values from the live state at call time, not from the existing fields. The time is
        // written before the main screen is looked up.
        mCreateTime = System.currentTimeMillis();
        mCellNumX = ModelWriter.getCellCountX();
        mCellNumY = ModelWriter.getCellCountY();

        SpHelper.writeLong(prefName, mTimeKey, mCreateTime);
        mMainScreen = Settings.getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getHomePageKey());

        SpHelper.writeInt(prefName, mMainScreenKey, mMainScreen);
        SpHelper.writeInt(prefName, mCellXKey, mCellNumX);
        SpHelper.writeInt(prefName, mCellYKey, mCellNumY);

        Logger.info("WisdomBackupInfo", "writeToSf " + this);
    }

    public long getBackUpTime() {
        return mCreateTime;
    }

    public int getMainScreen() {
        return mMainScreen;
    }

    public int getCellNumX() {
        return mCellNumX;
    }

    public int getCellNumY() {
        return mCellNumY;
    }

    /**
     * remove the stored backup info and reset the values
     */
    public void clear(String prefName) {
        SpHelper.removeKey(prefName, mTimeKey);
        SpHelper.removeKey(prefName, mMainScreenKey);
        SpHelper.removeKey(prefName, mCellXKey);
        SpHelper.removeKey(prefName, mCellYKey);

        reset();
    }

    /**
     * Sets the cell counts and screen to -1, unlike the defaults that parseFromSf uses.
     */
    private void reset() {
        mCreateTime = 0;
        mCellNumX = -1;
        mCellNumY = -1;
        mMainScreen = -1;
    }

    @Override
    public String toString() {
        String message = "BackupInfo" + mLaunchType + ":";
        message += " Cell=" + getCellNumX() + "*" + getCellNumY();
        message += " mainScreen=" + mMainScreen;
        message += " createTime=" + getBackUpTime();

        return message;
    }
}
