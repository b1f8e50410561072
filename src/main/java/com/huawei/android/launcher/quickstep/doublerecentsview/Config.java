/*
 * Holds the positioning parameters for task views for one layout type: task counts, horizontal
 * spacing, two device flags and an aspect ratio. buildConfig maps an int type code to one of
 * eleven private factories. Each factory starts from the constructor defaults, fills in fixed
 * counts, reads spacing from a dimension resource, and copies the caller's aspect ratio and
 * local-task flag. Fields a factory skips keep their defaults, so several types carry zero counts.
 * Getters expose every value, and setters let a caller change the counts after building.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

public class Config {
    private static final String TAG = "Config";

    /**
     * In every factory that sets both, this is one less than mLastPageFullTaskCountMax (for
     * example 7 and 8 on types 5, 6 and 8). Types 3 and 9 set only the max, which leaves this at
     * 0.
     */
    private int mLastPageFullTaskCountMin;

    private int mLastPageFullTaskCountMax;

    /**
     * This is 8 for types 5, 6, 7 and 8, 5 for types 1 and 9, and 2 for types 3 and 4. It stays 0
     * for types 0, 2 and 10, which never set it.
     */
    private int mLastPageCount;

    // 上左中任务显示张数
    private int mTaskCountShowLeftUp;

    // 下左中任务显示张数
    private int mTaskCountShowLeftLow;

    // 上右中任务显示张数
    private int mTaskCountShowRightUp;

    // 下右中任务显示张数
    private int mTaskCountShowRightLow;

    /**
     * Types 1, 4, 5, 6, 7 and 8 set all four exit-animation counts, each with 0 for right-up and 1
     * for right-low. Types 3 and 9 set only left-up, and the other types leave all four at 0.
     */
    private int mExitAnimCountLeftUp;

    private int mExitAnimCountLeftLow;

    private int mExitAnimCountRightUp;

    private int mExitAnimCountRightLow;

    /**
     * Per type: 10 for types 5, 6 and 8; 8 for 1 and 7; 6 for 9 and 10; 5 for 3; 3 for 0 and 2; 2
     * for 4.
     */
    private int mMaxCount;

    /**
     * Pixel size read from a dimension resource at build time. Types 0, 2 and 4 use
     * recents_page_spacing, and every other matched type uses task_padding_horizontal. An
     * unmatched type leaves it at 0.
     */
    private int mSpaceX;

    /**
     * True only for types 7, 8 and 10; isLocalDeviceFoldFull reads it.
     */
    private boolean mIsFoldFull;

    private boolean mIsLocalTaskDisplay;

    /**
     * Starts true in the constructor, and only types 6 and 7 set it false. Every other type, the
     * phone types included, therefore reports true.
     */
    private boolean mIsDisplayDevicePad;

    /**
     * Every factory copies the caller's value here; it stays 0 only on the unmatched-type
     * fallback.
     */
    private float mAspectRatio;

    /**
     * Sets the non-zero default that factories rely on when they skip a field. Every int count is
     * left at Java's 0 and mIsLocalTaskDisplay at false.
     */
    public Config() {
        mIsFoldFull = false;
        mIsDisplayDevicePad = true;
        mAspectRatio = 0;
    }

    /**
     * 构建config.
     *
     * @param context 上下文
     * @param type 具体config类型
     * @param aspectRatio 宽高比
     * @param isLocalTaskDisplay 是否是本地task
     * @return taskView目标定位参数
     */
    public static Config buildConfig(Context context, int type, float aspectRatio, boolean isLocalTaskDisplay) {
        // Codes outside 0 to 10 fall through to default. Example: type 3 gives mMaxCount 5,
        // left-up show 4, right-up show 3, left-up exit 2, last-page count 2 and full-task max 1,
        // with 0 for every other count.
        switch (type) {
            case 5:
                return createPadLocalConfig(context, aspectRatio, isLocalTaskDisplay);
            case 9:
                return createPadSingleConfig(context, aspectRatio, isLocalTaskDisplay);
            case 1:
                return createPadNoOsdConfig(context, aspectRatio, isLocalTaskDisplay);
            case 2:
                return createPhoneConfig(context, aspectRatio, isLocalTaskDisplay);
            case 3:
                return createPhoneLandPadConfig(context, aspectRatio, isLocalTaskDisplay);
            case 4:
                return createPhonePortPadConfig(context, aspectRatio, isLocalTaskDisplay);
            case 0:
                return createPhoneNoOsdConfig(context, aspectRatio, isLocalTaskDisplay);
            case 6:
                return createPadFlodConfig(context, aspectRatio, isLocalTaskDisplay);
            case 10:
                return createFlodSingleConfig(context, aspectRatio, isLocalTaskDisplay);
            case 7:
                return createFoldLocalConfig(context, aspectRatio, isLocalTaskDisplay);
            case 8:
                return createFoldPadConfig(context, aspectRatio, isLocalTaskDisplay);
            // Returns a default instance rather than null, so callers need no null check. That
            // instance has zero counts, zero spacing and aspect ratio 0.
            default:
                Logger.err(TAG, "no type match.");
                return new Config();
        }
    }

    /**
     * Type 5: ten tasks, left-up show 9 and left-up exit 7, last page 8. Types 6 and 8 use the
     * same counts and differ only in the two flags.
     */
    private static Config createPadLocalConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 10;
        config.mExitAnimCountLeftUp = 7;
        config.mExitAnimCountLeftLow = 6;
        config.mExitAnimCountRightUp = 0;
        config.mExitAnimCountRightLow = 1;
        config.mTaskCountShowLeftUp = 9;
        config.mTaskCountShowLeftLow = 8;
        config.mTaskCountShowRightUp = 2;
        config.mTaskCountShowRightLow = 3;
        config.mLastPageFullTaskCountMax = 8;
        config.mLastPageFullTaskCountMin = 7;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mLastPageCount = 8;
        config.mIsFoldFull = false;
        config.mIsDisplayDevicePad = true;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 7: eight tasks with fold-full true and display-device-pad false. It differs from type 1
     * in last-page count (8 versus 5) and full-task range (5 to 6 versus 4 to 5).
     */
    private static Config createFoldLocalConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 8;
        config.mExitAnimCountLeftUp = 5;
        config.mExitAnimCountLeftLow = 4;
        config.mExitAnimCountRightUp = 0;
        config.mExitAnimCountRightLow = 1;
        config.mTaskCountShowLeftUp = 7;
        config.mTaskCountShowLeftLow = 6;
        config.mTaskCountShowRightUp = 2;
        config.mTaskCountShowRightLow = 3;
        config.mLastPageFullTaskCountMax = 6;
        config.mLastPageFullTaskCountMin = 5;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mLastPageCount = 8;
        config.mIsDisplayDevicePad = false;
        config.mIsFoldFull = true;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 8: the type 5 counts with both fold-full and display-device-pad true.
     */
    private static Config createFoldPadConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mMaxCount = 10;
        config.mExitAnimCountLeftUp = 7;
        config.mExitAnimCountLeftLow = 6;
        config.mExitAnimCountRightUp = 0;
        config.mExitAnimCountRightLow = 1;
        config.mTaskCountShowLeftUp = 9;
        config.mTaskCountShowLeftLow = 8;
        config.mTaskCountShowRightUp = 2;
        config.mTaskCountShowRightLow = 3;
        config.mLastPageFullTaskCountMax = 8;
        config.mLastPageFullTaskCountMin = 7;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mLastPageCount = 8;
        config.mIsDisplayDevicePad = true;
        config.mIsFoldFull = true;
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 6: the type 5 counts with fold-full and display-device-pad both false.
     */
    private static Config createPadFlodConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mMaxCount = 10;
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mExitAnimCountLeftUp = 7;
        config.mExitAnimCountLeftLow = 6;
        config.mExitAnimCountRightUp = 0;
        config.mExitAnimCountRightLow = 1;
        config.mTaskCountShowLeftUp = 9;
        config.mTaskCountShowLeftLow = 8;
        config.mTaskCountShowRightUp = 2;
        config.mTaskCountShowRightLow = 3;
        config.mLastPageFullTaskCountMax = 8;
        config.mLastPageFullTaskCountMin = 7;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mLastPageCount = 8;
        config.mIsFoldFull = false;
        config.mIsDisplayDevicePad = false;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 4: two tasks, full-task range 1 to 2 and last-page count 2. It uses
     * recents_page_spacing like the phone types, and both flags keep their constructor defaults.
     */
    private static Config createPhonePortPadConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 2;
        config.mExitAnimCountLeftUp = 3;
        config.mExitAnimCountLeftLow = 2;
        config.mExitAnimCountRightUp = 0;
        config.mExitAnimCountRightLow = 1;
        config.mTaskCountShowLeftUp = 5;
        config.mTaskCountShowLeftLow = 4;
        config.mTaskCountShowRightUp = 2;
        config.mTaskCountShowRightLow = 3;
        config.mLastPageFullTaskCountMax = 2;
        config.mLastPageFullTaskCountMin = 1;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.recents_page_spacing);
        config.mLastPageCount = 2;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 2 sets only max count 3, spacing, aspect ratio and the local-task flag, so every
     * positioning count stays 0. Type 0 below builds an identical instance.
     */
    private static Config createPhoneConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 3;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.recents_page_spacing);
        config.mAspectRatio = aspectRatio;
        return config;
    }

    private static Config createPhoneNoOsdConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 3;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.recents_page_spacing);
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 1: eight tasks, with a last page of 5 and a full-task range of 4 to 5.
     */
    private static Config createPadNoOsdConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 8;
        config.mExitAnimCountLeftUp = 5;
        config.mExitAnimCountLeftLow = 4;
        config.mExitAnimCountRightUp = 0;
        config.mExitAnimCountRightLow = 1;
        config.mTaskCountShowLeftUp = 7;
        config.mTaskCountShowLeftLow = 6;
        config.mTaskCountShowRightUp = 2;
        config.mTaskCountShowRightLow = 3;
        config.mLastPageFullTaskCountMax = 5;
        config.mLastPageFullTaskCountMin = 4;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mLastPageCount = 5;
        config.mIsFoldFull = false;
        config.mIsDisplayDevicePad = true;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 3: five tasks. Only the up-row show counts and the left-up exit count are set; the
     * low-row counts, the other exit counts and mLastPageFullTaskCountMin stay 0.
     */
    private static Config createPhoneLandPadConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 5;

        config.mTaskCountShowLeftUp = 4;
        config.mTaskCountShowRightUp = 3;
        config.mExitAnimCountLeftUp = 2;
        config.mLastPageCount = 2;
        config.mLastPageFullTaskCountMax = 1;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 9: six tasks, showing 7 left-up and 5 right-up. Like type 3, it sets only up-row
     * fields, left-up exit, last-page count and the full-task max.
     */
    private static Config createPadSingleConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 6;
        config.mTaskCountShowLeftUp = 7;
        config.mTaskCountShowRightUp = 5;
        config.mExitAnimCountLeftUp = 5;
        config.mLastPageCount = 5;
        config.mLastPageFullTaskCountMax = 4;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mIsFoldFull = false;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Type 10 sets only max count 6 and spacing, like the phone types. It differs in marking
     * fold-full true and in using task_padding_horizontal.
     */
    private static Config createFlodSingleConfig(Context context, float aspectRatio, boolean isLocalTaskDisplay) {
        Config config = new Config();
        config.mIsLocalTaskDisplay = isLocalTaskDisplay;
        config.mMaxCount = 6;
        config.mSpaceX = context.getResources().getDimensionPixelSize(R.dimen.task_padding_horizontal);
        config.mIsFoldFull = true;
        config.mAspectRatio = aspectRatio;
        return config;
    }

    /**
     * Returns the ratio passed to buildConfig, or 0 for an unmatched type.
     */
    public float getAspectRatio() {
        return mAspectRatio;
    }

    public int getExitAnimCountLeftLow() {
        return mExitAnimCountLeftLow;
    }

    public int getExitAnimCountLeftUp() {
        return mExitAnimCountLeftUp;
    }

    public int getExitAnimCountRightLow() {
        return mExitAnimCountRightLow;
    }

    public int getExitAnimCountRightUp() {
        return mExitAnimCountRightUp;
    }

    public int getLastPageCount() {
        return mLastPageCount;
    }

    public int getLastPageFullTaskCountMax() {
        return mLastPageFullTaskCountMax;
    }

    public int getLastPageFullTaskCountMin() {
        return mLastPageFullTaskCountMin;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public int getSpaceX() {
        return mSpaceX;
    }

    public int getTaskCountShowLeftLow() {
        return mTaskCountShowLeftLow;
    }

    public int getTaskCountShowLeftUp() {
        return mTaskCountShowLeftUp;
    }

    public int getTaskCountShowRightLow() {
        return mTaskCountShowRightLow;
    }

    public int getTaskCountShowRightUp() {
        return mTaskCountShowRightUp;
    }

    public boolean isDisplayDevicePad() {
        return mIsDisplayDevicePad;
    }

    public boolean isLocalDeviceFoldFull() {
        return mIsFoldFull;
    }

    public boolean isLocalTaskDisplay() {
        return mIsLocalTaskDisplay;
    }

    /**
     * Setters store the value as given, with no check against mMaxCount or the other counts. This
     * lets a caller adjust a config after buildConfig returns it.
     */
    public void setExitAnimCountLeftLow(int exitAnimCountLeftDown) {
        mExitAnimCountLeftLow = exitAnimCountLeftDown;
    }

    public void setExitAnimCountLeftUp(int exitAnimCountLeftUp) {
        mExitAnimCountLeftUp = exitAnimCountLeftUp;
    }

    public void setExitAnimCountRightLow(int exitAnimCountRightDown) {
        mExitAnimCountRightLow = exitAnimCountRightDown;
    }

    public void setExitAnimCountRightUp(int exitAnimCountRightUp) {
        mExitAnimCountRightUp = exitAnimCountRightUp;
    }

    public void setLastPageCount(int lastPageCount) {
        mLastPageCount = lastPageCount;
    }

    public void setLastPageFullTaskCountMax(int lastPageFullTaskCountMax) {
        mLastPageFullTaskCountMax = lastPageFullTaskCountMax;
    }

    public void setLastPageFullTaskCountMin(int lastPageFullTaskCountMin) {
        mLastPageFullTaskCountMin = lastPageFullTaskCountMin;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setSpaceX(int spaceX) {
        mSpaceX = spaceX;
    }

    public void setTaskCountShowLeftLow(int taskCountShowLeftDown) {
        mTaskCountShowLeftLow = taskCountShowLeftDown;
    }

    public void setTaskCountShowLeftUp(int taskCountShowLeftUp) {
        mTaskCountShowLeftUp = taskCountShowLeftUp;
    }

    public void setTaskCountShowRightLow(int taskCountShowRightDown) {
        mTaskCountShowRightLow = taskCountShowRightDown;
    }

    public void setTaskCountShowRightUp(int taskCountShowRightUp) {
        mTaskCountShowRightUp = taskCountShowRightUp;
    }
}
