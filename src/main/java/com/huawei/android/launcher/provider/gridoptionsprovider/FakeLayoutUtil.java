/*
 * Keeps a preview display-mode number and a preview rotation in static fields, set by callers, and
 * combines them with the fold-device display mode and the launcher workspace's RTL direction to
 * answer layout questions for the preview. Until set, the mode is -100 and the rotation -1. The
 * state is shared process-wide with no synchronization.
 */
package com.huawei.android.launcher.provider.gridoptionsprovider;

import android.content.Context;
import android.content.res.Configuration;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * This class is helper to tag rotation and DisPlayMode when preview right
 */
public class FakeLayoutUtil {
    /**
     * The value -100 means no mode has been set, and isFakeLandscape treats it the same as mode 7.
     */
    private static int sTargetType = -100;
    /**
     * The value stays -1 until setPreviewRotation is called, and -1 never counts as landscape.
     */
    private static int sPortrait = -1;

    /**
     * get screen rotation status
     *
     * @param context Context
     * @return isLandscape
     */
    public static boolean isFakeLandscape(Context context) {
        if (context == null || context.getResources() == null || context.getResources().getConfiguration() == null) {
            Logger.info("FakeViewLayoutUtil", "context is null, not landscape");
            return false;
        }
        if (FoldDeviceManager.isGlobalFullDisplayMode()) {
            // For example, mode 7 with rotation 0 gives true, while mode 7 with rotation -1 gives
            // false.
            if (getPreviewDispalyMode() == 7 || getPreviewDispalyMode() == -100) {
                Logger.info("FakeViewLayoutUtil", "typeG and real orientation");
                return sPortrait == 0;
            } else {
                Logger.info("FakeViewLayoutUtil", "typeM and typeF fake orientation");
                // Any other mode reports landscape whatever the stored rotation.
                return true;
            }
        }
        // Outside global full display mode, the answer comes from the real configuration.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * preview is not in normal showed app
     *
     * @return true or false
     */
    public static boolean previewNotMainDisplayMode() {
        return !FoldDeviceManager.isMainDisplayMode() && !FoldDeviceManager.isMainDisplayModeWithFoldDevice2()
            && FoldDeviceManager.getCurrentDisPlayMode() != 0 && getPreviewDispalyMode() != 2;
    }

    /**
     * preview is isMainDisplayMode show other app
     *
     * @return true or false
     */
    public static boolean previewOtherAtMain() {
        // The null checks come first, so isLayoutRtl never receives a null workspace.
        return FoldDeviceManager.isMainDisplayModeWithFoldDevice2()
            && getPreviewDispalyMode() != 2
            && Launcher.getLauncher() != null
            && Launcher.getLauncher().getWorkspace() != null
            && RtlUtil.isLayoutRtl(Launcher.getLauncher().getWorkspace());
    }

    public static int getPreviewDispalyMode() {
        return sTargetType;
    }

    /**
     * The value is not validated, and it changes the results of all three queries above.
     */
    public static void setPreviewDispalyMode(int targetType) {
        FakeLayoutUtil.sTargetType = targetType;
    }

    public static void setPreviewRotation(int rotation) {
        FakeLayoutUtil.sPortrait = rotation;
    }

    public static int getPreviewRotation() {
        return FakeLayoutUtil.sPortrait;
    }
}
