/*
 * Keeps the launcher's requested orientation in line with the system auto-rotate setting and the
 * launcher's own orientation setting. It acts only on tablets or in global full display mode; on
 * other devices every method returns at once. Launcher keeps a remembered last orientation:
 * saveOrientation and initLauncherOrientation only update it, and saveOrientation also persists it
 * through RotationHelper. Gaining focus and orientation requests apply a value with
 * setRequestedOrientationForce. While the recents overview is showing, gaining focus and requests
 * other than UNSPECIFIED leave the orientation unchanged.
 */
package com.huawei.android.launcher.utils.ui;

import android.content.pm.ActivityInfo;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.graphics.RotationHelper;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * 处理横竖版及带锁屏方向的问题
 */
public class RotationLockUtil {
    /**
     * 根据系统设置是否可以横竖屏调整，对应强制锁定横竖屏
     */
    public static void onLauncherFocused(boolean hasFocus) {
        if (isNoNeedRotationLock()) {
            return;
        }

        // Only gaining focus triggers a restore; losing focus changes nothing.
        if (!hasFocus) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Acts only when system auto-rotate is off and the overview is hidden. The remembered
        // orientation is reapplied first, and if launcher rotation is enabled it is then
        // overridden with UNSPECIFIED.
        if (!RotationHelper.isSystemAutoRotatable(launcher.getContentResolver())
                && !RecentsAnimUtils.isOverviewState()) {
            restoreOrientation();
            if (Settings.getOrientationEnabled()) {
                launcher.setRequestedOrientationForce(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * 设置横竖版，多任务界面显示时不处理
     */
    public static void onRequestedOrientationSet(int requestedOrientation) {
        if (isNoNeedRotationLock()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // UNSPECIFIED is applied as it is, even in the overview, and only when it differs from the
        // current request; it is neither persisted nor remembered.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if (launcher.getRequestedOrientation() != requestedOrientation) {
                launcher.setRequestedOrientationForce(requestedOrientation);
            }
            return;
        }
        boolean isLauncherRotate = Settings.getOrientationEnabled();
        // In the overview the request is only logged and then dropped.
        if (RecentsAnimUtils.isOverviewState()) {
            Logger.dbg("RotationLockUtil", "Recents view showing");
        } else {
            Logger.dbg("RotationLockUtil", "Recents view not showing");
            // Outside the overview the passed value is always replaced. When system auto-rotate
            // and launcher rotation are both on, it becomes UNSPECIFIED, which is remembered but
            // not persisted through RotationHelper.
            if (RotationHelper.isSystemAutoRotatable(launcher.getContentResolver())
                    && isLauncherRotate) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                Logger.dbg("RotationLockUtil", "setRequestedOrientation to UNSPECIFIED");
                launcher.setLastActivityOrientation(requestedOrientation);
                launcher.setRequestedOrientationForce(requestedOrientation);
            } else {
                // With launcher rotation off the value becomes PORTRAIT; with it on and
                // auto-rotate off, it takes the current display orientation. For example, a
                // LANDSCAPE request with launcher rotation off ends as PORTRAIT, which is
                // persisted, remembered and forced.
                if (!isLauncherRotate) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    requestedOrientation = DisplayRotationListener.getCurrentActivityInfoOrientation();
                }
                Logger.dbg("RotationLockUtil", "setRequestedOrientation to " + requestedOrientation);
                RotationHelper.saveLauncherOrientation(launcher, requestedOrientation);
                launcher.setLastActivityOrientation(requestedOrientation);
                launcher.setRequestedOrientationForce(requestedOrientation);
            }
        }
    }

    /**
     * 保存原来方向
     */
    public static void saveOrientation(int orientation) {
        if (isNoNeedRotationLock()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Stores the value without applying it; a later restoreOrientation may apply it.
        RotationHelper.saveLauncherOrientation(launcher, orientation);
        launcher.setLastActivityOrientation(orientation);
    }

    /**
     * 应用原来方向 横竖版时使用
     */
    private static void restoreOrientation() {
        if (isNoNeedRotationLock()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        boolean isLauncherRotate = Settings.getOrientationEnabled();
        // The remembered value is overridden first: PORTRAIT when launcher rotation is off, and
        // UNSPECIFIED when it is on and the system can auto-rotate. With launcher rotation on and
        // auto-rotate off, the value saved earlier is kept.
        if (!isLauncherRotate) {
            launcher.setLastActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (RotationHelper.isSystemAutoRotatable(launcher.getContentResolver())) {
            launcher.setLastActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        int rotation = launcher.getLastActivityOrientation();
        Logger.info("RotationLockUtil", "Restore orientation = " + rotation
                + ",isLauncherRotate = " + isLauncherRotate
                + ",currentDisPlayMode = " + FoldDeviceManager.getCurrentDisPlayMode());
        // The resulting value is persisted and then forced on the activity.
        RotationHelper.saveLauncherOrientation(launcher, rotation);
        launcher.setRequestedOrientationForce(rotation);
    }

    /**
     * 初始化横竖版
     */
    public static void initLauncherOrientation() {
        if (isNoNeedRotationLock()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Reads the global launcher_rotation setting, defaulting to -1 when it is absent.
        int rotation = android.provider.Settings.Global
                .getInt(launcher.getContentResolver(), "launcher_rotation", -1);
        // Only a non-negative rotation updates the remembered orientation, converted by
        // RotationHelper; nothing is applied to the activity here.
        if (rotation >= 0) {
            launcher.setLastActivityOrientation(RotationHelper.rotationToActivityOrientation(rotation));
        }
    }

    /**
     * 判断是否不上锁屏幕的方向
     */
    public static boolean isNoNeedRotationLock() {
        // Returns true, meaning skip, on any device that is neither a tablet nor in global full
        // display mode.
        return !RoPropConstant.IS_TABLET && !FoldDeviceManager.isGlobalFullDisplayMode();
    }
}
