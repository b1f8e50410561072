/*
 * Holds static NSD scene state and decides, in nsdProcessCase, which action the launcher should
 * take next. initNsdSupportPara records the start time and the current day of the month and clears
 * the flags. nsdProcessCase then checks its cases in a fixed order: locale or theme change, then
 * icon, favorite or package change, then time change, then time tick, then start scroll. It clears
 * the flags of the case it handles and ORs bits into sResetSavePageInfo, which callers read and
 * reset through its getter and setter.
 */
package com.huawei.android.launcher.simpleui;

import android.os.SystemClock;

import com.huawei.android.launcher.utils.Logger;

import java.util.Calendar;

public class HwCustSimpleUILauncher {
    private static final String TAG = "HwCustSimpleUILauncher";

    private static boolean sIsNsdFinishLoadLauncher = false;

    private static boolean sIsInEditorMode = false;

    private static boolean sIsNsdAppIconChanged = false;

    private static boolean sIsNsdFavoriteItemChanged = false;

    /**
     * Day of month seen last, compared against the current day when a time tick arrives.
     */
    private static int sLastDate = 0;

    /**
     * Uptime in milliseconds set by initNsdSupportPara; while it is 0, the 30000 ms gate passes
     * once uptime itself reaches 30000.
     */
    private static long sNsdFirstStartTime = 0;

    /**
     * Bit set ORed by nsdProcessCase: 1 after a tick on the same day, 3 after a time change or a
     * new day, 0xff after an app change.
     */
    private static int sResetSavePageInfo = 0;

    public static final int NSD_SHOULD_RELEASE = 0;

    public static final int NSD_SHOULD_RESET_DRAWN = 1;

    public static final int NSD_SHOULD_START_SCROLL = 2;

    public static final int NSD_TIME_NOT_REACH = 3;

    public static final int NSD_DELTA_TIME = 30000;

    private static final int NSD_TIME_CHANGE_FLAG = 3;

    private static final int NSD_APP_CHANGE_FLAG = 0xff;

    public HwCustSimpleUILauncher() {

    }

    /**
     * The argument is not kept; subclasses such as HwCustSimpleUILauncherImpl hold their own
     * reference.
     */
    public HwCustSimpleUILauncher(SimpleUILauncher simpleUILauncher) {
        Logger.verbose(TAG, "HwCustSimpleUILauncher");
    }

    /**
     * Returning false tells the caller no custom dialog was shown.
     */
    public boolean showCustomConfirmationDialog() {
        return false;
    }

    /**
     * Process different scene in case the condition is met.
     *
     * @return event scene type
     */
    public static int nsdProcessCase() {
        // if currentTime - StartTime < NSD_DELTA_TIME, we do nothing.
        long currentTime = SystemClock.uptimeMillis();
        // Worked example: start time 10000 and current uptime 35000 give 25000, below 30000, so
        // nothing is checked and no flag is cleared.
        if (currentTime - sNsdFirstStartTime < (long) (NSD_DELTA_TIME)) {
            return NSD_TIME_NOT_REACH;
        }

        if (HwCustSimpleLauncherModel.isNsdLocaleChanged() // locale changed
                || SimpleThemeChangeContentObserver.isNsdThemeChanged()) { // theme changed
            // This case clears no flags, so the locale and theme flags stay set until something
            // else resets them.
            return NSD_SHOULD_RELEASE;
        } else if (sIsNsdFavoriteItemChanged
                || sIsNsdAppIconChanged
                || HwCustSimpleLauncherModel.isNsdAppPackageChanged()) {
            // app icons, favorites or packages changed: should reset and redraw.
            clearAppIconUpdate();
            // 0xff includes bits 0 and 1, so this covers the time-change bits too.
            sResetSavePageInfo |= NSD_APP_CHANGE_FLAG;
            sIsNsdFavoriteItemChanged = false;
            HwCustSimpleLauncherModel.setIsNsdAppPackageChanged(false);
            return NSD_SHOULD_RESET_DRAWN;
        } else if (HwCustSimpleLauncherModel.isTimeRelateChanged()) {
            HwCustSimpleLauncherModel.setIsTimeRelateChanged(false);
            sLastDate = Calendar.getInstance().get(Calendar.DATE);
            sResetSavePageInfo |= NSD_TIME_CHANGE_FLAG;
            return NSD_SHOULD_RESET_DRAWN;
        } else if (HwCustSimpleLauncherModel.isTimeTickChanged()) {
            HwCustSimpleLauncherModel.setIsTimeTickChanged(false);
            int currentDate = Calendar.getInstance().get(Calendar.DATE);
            // Example: last day 14 and a tick on day 15 ORs 3 and stores 15; a later tick on day
            // 15 ORs only 1.
            if (sLastDate != currentDate) {
                sResetSavePageInfo |= NSD_TIME_CHANGE_FLAG;
                sLastDate = currentDate;
            } else {
                sResetSavePageInfo |= NSD_SHOULD_RESET_DRAWN;
            }
            return NSD_SHOULD_RESET_DRAWN;
        } else if (!sIsInEditorMode && sIsNsdFinishLoadLauncher) {
            return NSD_SHOULD_START_SCROLL;
        }
        // Reached when no flag is set and the launcher is in editor mode or has not finished
        // loading.
        return -1;
    }

    public static boolean isInEditorMode() {
        return sIsInEditorMode;
    }

    public static void setIsInEditorMode(boolean isInEditorMode) {
        sIsInEditorMode = isInEditorMode;
    }

    public static void initNsdScenePara() {
        sIsNsdFavoriteItemChanged = false;
    }

    public static boolean isFinishLoadLauncher() {
        return sIsNsdFinishLoadLauncher;
    }

    public static void setIsFinishLoadLauncher(boolean isFinish) {
        sIsNsdFinishLoadLauncher = isFinish;
    }

    public static int getResetSavePageInfo() {
        return sResetSavePageInfo;
    }

    public static void setResetSavePageInfo(int value) {
        sResetSavePageInfo = value;
    }

    public static void setIsNsdAppIconChanged(boolean isNsdAppIconChanged) {
        sIsNsdAppIconChanged = isNsdAppIconChanged;
    }

    public static void clearAppIconUpdate() {
        sIsNsdAppIconChanged = false;
    }

    public static void setIsNsdFavoriteItemChanged(boolean isChanged) {
        sIsNsdFavoriteItemChanged = isChanged;
    }

    /**
     * Initialize the NSD state values.
     */
    public static void initNsdSupportPara() {
        sLastDate = Calendar.getInstance().get(Calendar.DATE);
        sNsdFirstStartTime = SystemClock.uptimeMillis();
        sIsInEditorMode = false;
        sIsNsdAppIconChanged = false;
        sIsNsdFavoriteItemChanged = false;
        sIsNsdFinishLoadLauncher = false;
    }
}
