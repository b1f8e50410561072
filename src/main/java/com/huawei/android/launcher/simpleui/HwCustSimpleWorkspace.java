/*
 * Base NSD workspace whose instance hooks only write a verbose log entry and return defaults: not
 * in simple UI mode and NSD_SHOULD_NOT_SAVE. Beside them it keeps static flags for touch mode, NSD
 * animation completion, NSD support and bubble view removal, shared by all instances. Subclasses
 * can override the hooks, while the static state is read and written through the static accessors.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

public class HwCustSimpleWorkspace {
    public static final int NSD_SHOULD_NOT_SAVE = 0;

    public static final int NSD_SHOULD_SAVE = 1;

    /**
     * Indicates none feature of NSD supported.
     */
    public static final int NSD_SUPPORT_NOTHING = 0;

    /**
     * NSD launcher support bit.
     */
    public static final int NSD_SUPPORT_LAUNCHER = 1;

    /**
     * NSD none feature supported mask.
     */
    public static final int NSD_SUPPORT_NONE_MASK = 0xfffffffc;

    /**
     * Static despite the m prefix, so every instance sees the same value.
     */
    private static boolean mIsInTouchMode = false;

    /**
     * Starts true, so the animation counts as finished until something sets it false.
     */
    private static boolean mIsNsdAnimationFinish = true;

    private static boolean mIsSupportNsd = false;

    /**
     * Starts true, like the animation flag.
     */
    private static boolean mIsBubbleViewEndRemoved = true;

    public HwCustSimpleWorkspace(Context context) {
        Logger.verbose("HwCustSimpleWorkspace");
    }

    /**
     * false tells callers this workspace is not running in simple UI mode.
     */
    public boolean isInSimpleUiLauncherMode() {
        return false;
    }

    public void checkNsd(Object parameter) {
        Logger.verbose("checkNsd");
    }

    public void startScrollNsd(Object parameter) {
        Logger.verbose("startScrollNsd");
    }

    public void stopScrollNsd(Object parameter) {
        Logger.verbose("stopScrollNsd");
    }

    public void adjScrollNsd(Object parameter, int nPage) {
        Logger.verbose("adjScrollNsd");
    }

    public void releaseNsdFunction(Object parameter) {
        Logger.verbose("releaseNsdFunction");
    }

    public void resetNsdSavePage(Object parameter, int mode) {
        Logger.verbose("resetNsdSavePage");
    }

    public void enableNsdScrollSave(Object parameter) {
        Logger.verbose("enableNsdScrollSave");
    }

    /**
     * Always answers that nothing should be saved.
     */
    public int nsdSaveProcess() {
        return NSD_SHOULD_NOT_SAVE;
    }

    public static boolean isNsdAnimationFinish() {
        return mIsNsdAnimationFinish;
    }

    public static void setIsNsdAnimationFinish(boolean isNsdAnimationFinish) {
        mIsNsdAnimationFinish = isNsdAnimationFinish;
    }

    public static boolean isSupportNsd() {
        return mIsSupportNsd;
    }

    public static void setIsSupportNsd(boolean isSupportNsd) {
        mIsSupportNsd = isSupportNsd;
    }

    public static void setIsInTouchMode(boolean isInTouch) {
        mIsInTouchMode = isInTouch;
    }

    public static boolean isInTouchMode() {
        return mIsInTouchMode;
    }

    public static boolean isBubbleViewEndRemoved() {
        return mIsBubbleViewEndRemoved;
    }

    public static void setIsBubbleViewEndRemoved(boolean isBubbleViewEndRemoved) {
        mIsBubbleViewEndRemoved = isBubbleViewEndRemoved;
    }
}
