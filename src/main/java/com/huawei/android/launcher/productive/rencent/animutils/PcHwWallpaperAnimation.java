/*
 * Plays a scale animation on the system wallpaper by sending a wallpaper command, parameterised by
 * an action string, from the launcher's window. The static entry point builds a fresh instance per
 * request holding the action and duration. The instance first returns early in several device and
 * UI states, then computes the horizontal pivot on the calling thread. It hands the rest to a
 * background executor, which builds a Bundle of scale, interpolator, duration and pivot values for
 * the action. It then sends that Bundle through WallpaperManager using the decor view's window
 * token.
 */
package com.huawei.android.launcher.productive.rencent.animutils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.productive.PcDisplayRotationListener;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

public class PcHwWallpaperAnimation {
    private static final String APP_LAUNCH_ACTION = "app_launch";

    private static final String APP_EXIT_ACTION = "app_exit";

    private static final String RESTORE_ACTION = "restore";

    private static final String UNLOCK_ACTION = "unlock";

    private static final float PIVOT_X_LEFT = 0.25f;

    private static final float PIVOT_Y_CENTER = 0.5f;

    private static final String TAG = "PcHwWallpaperAnimation ";

    /**
     * Default only; startWallpaperAnimationInner overwrites it with computePivotX before the
     * background task reads it, while mPivotY stays at the vertical centre.
     */
    private float mPivotX = PIVOT_X_LEFT;

    private float mPivotY = PIVOT_Y_CENTER;

    /**
     * Copied unchanged into the "duration" key of every Bundle this class builds.
     */
    private int mDuration;

    private String mAction;

    public PcHwWallpaperAnimation(String action) {
        this.mAction = action;
    }

    private void setDuration(int duration) {
        this.mDuration = duration;
    }

    private void startWallpaperAnimationInner(PcHomeLauncher pcHomeLauncher) {
        if (pcHomeLauncher == null) {
            Logger.warn(TAG, "startWallpaperAnimation , pcHomeLauncher is null");
            return;
        }

        // In single-hand mode, on lite devices, and in landscape when launcher rotation is off, no
        // command is sent at all.
        if (SingleHandManager.getInstance().isSingleHandMode()) {
            return;
        }

        if (Settings.isLiteDevice()) {
            return;
        }

        if (PcDisplayRotationListener.isLandscape() && !Settings.getLauncherRotate()) {
            return;
        }

        // live wallpaper no need to do anim.
        if (UNLOCK_ACTION.equalsIgnoreCase(mAction) && pcHomeLauncher.getLauncherWallpaperManager() != null
                && pcHomeLauncher.getLauncherWallpaperManager().isLiveWallpaper()) {
            Logger.info(TAG, "live wallpaper no need to do anim");
            return;
        }
        // The pivot is computed here, before the hand-off, so the background task only reads
        // fields that are already settled.
        mPivotX = computePivotX(pcHomeLauncher);
        // The wallpaper command is sent from the binder helper executor, off the calling thread;
        // the lambda captures this instance, so its fields must not change after this point.
        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(() -> startWallpaperAnimationImpl(pcHomeLauncher, mAction),
                "PcHwWallpaperAnimation.startWallpaperAnimationInner"));
    }

    public static void startWallpaperAnimation(PcHomeLauncher pcHomeLauncher, String action, int duration) {
        if (pcHomeLauncher == null || TextUtils.isEmpty(action)) {
            Logger.warn(TAG, "startWallpaperAnimation , pcHomeLauncher is null or action is empty");
            return;
        }
        // A new instance per call keeps the pivot and duration of one request separate from any
        // other request still queued on the executor.
        PcHwWallpaperAnimation pcHwWallpaperAnimation = new PcHwWallpaperAnimation(action);
        pcHwWallpaperAnimation.setDuration(duration);
        pcHwWallpaperAnimation.startWallpaperAnimationInner(pcHomeLauncher);
    }

    private void startWallpaperAnimationImpl(PcHomeLauncher pcHomeLauncher, String action) {
        Bundle bundle = getAnimationParams(action);
        if (bundle.isEmpty()) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, bundle is empty");
            return;
        }
        // A command needs the decor view's window token, and that token is null until the window
        // is attached, so each link of the chain is checked before use.
        if (pcHomeLauncher == null || ((Activity) pcHomeLauncher).getWindow() == null
                || ((Activity) pcHomeLauncher).getWindow().getDecorView() == null
                || ((Activity) pcHomeLauncher).getWindow().getDecorView().getWindowToken() == null) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, window para is null");
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(pcHomeLauncher);
        // Failures from sendWallpaperCommand are logged and swallowed, so the caller simply gets
        // no wallpaper animation.
        try {
            wallpaperManager.sendWallpaperCommand(((Activity) pcHomeLauncher).getWindow().getDecorView().getWindowToken(),
                    "com.huawei.wallpaper.animate", 0, 0, 0, bundle);
            Logger.info(TAG, "startWallpaperAnimationImpl action:" + action);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, IllegalArgumentException");

        } catch (Exception e) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, other exception");
        }
    }

    /**
     * Matches the action case-insensitively against the four known names; any other non-empty
     * action, for example "swipe", falls through to the swipe parameters.
     */
    private Bundle getAnimationParams(String action) {
        Bundle bundle = new Bundle();
        if (APP_LAUNCH_ACTION.equalsIgnoreCase(action)) {
            composeWallpaperAnimationParamsLaunch(bundle);
        } else if (APP_EXIT_ACTION.equalsIgnoreCase(action)) {
            composeWallpaperAnimationParamsExit(bundle);
        } else if (RESTORE_ACTION.equalsIgnoreCase(action)) {
            composeWallpaperAnimationParamsRestore(bundle);
        } else if (UNLOCK_ACTION.equalsIgnoreCase(action)) {
            composeWallpaperAnimationParamsUnlock(bundle);
        } else {
            composeWallpaperAnimationParamsSwipe(bundle);
        }
        return bundle;
    }

    /**
     * Zoom factor used for the enlarged state of the wallpaper: 1.05 on a pad, 1.1 otherwise.
     */
    private float getMaxScale() {
        return Utilities.isPad() ? 1.05f : 1.1f;
    }

    /**
     * Launch zooms the wallpaper in, for example from 1.0 to 1.1 on a phone, with control points
     * (0.21, 0.0) and (0.4, 1).
     */
    private Bundle composeWallpaperAnimationParamsLaunch(Bundle bundle) {
        composeScaleParams(bundle, 1, 1, getMaxScale(), getMaxScale());
        composePathInterpolator(bundle, 0.21f, 0.0f, 0.4f, 1);
        composeParamsExcludeScale(bundle);
        return bundle;
    }

    /**
     * Exit zooms back from the maximum scale to 1, with a second control point of 0.05 instead of
     * 0.4, so the curve eases out sooner than launch.
     */
    private Bundle composeWallpaperAnimationParamsExit(Bundle bundle) {
        composeScaleParams(bundle, getMaxScale(), getMaxScale(), 1, 1);
        composePathInterpolator(bundle, 0.21f, 0.0f, 0.05f, 1);
        composeParamsExcludeScale(bundle);
        return bundle;
    }

    /**
     * Swipe keeps the wallpaper at the maximum scale from start to end and writes no interpolator
     * keys at all.
     */
    private Bundle composeWallpaperAnimationParamsSwipe(Bundle bundle) {
        composeScaleParams(bundle, getMaxScale(), getMaxScale(), getMaxScale(), getMaxScale());
        composeParamsExcludeScale(bundle);
        return bundle;
    }

    /**
     * Unlock zooms from the maximum scale back to 1 with symmetric control points (0.3, 0.0) and
     * (0.3, 1).
     */
    private Bundle composeWallpaperAnimationParamsUnlock(Bundle bundle) {
        composeScaleParams(bundle, getMaxScale(), getMaxScale(), 1, 1);
        composePathInterpolator(bundle, 0.3f, 0.0f, 0.3f, 1);
        composeParamsExcludeScale(bundle);
        return bundle;
    }

    /**
     * Restore writes scale 1 both from and to, so it states the unscaled wallpaper, with no
     * interpolator keys.
     */
    private Bundle composeWallpaperAnimationParamsRestore(Bundle bundle) {
        composeScaleParams(bundle, 1, 1, 1, 1);
        composeParamsExcludeScale(bundle);
        return bundle;
    }

    /**
     * Shared tail of every builder: duration and animation type, then the two pivot type codes and
     * the pivot values held by this instance.
     */
    private void composeParamsExcludeScale(Bundle bundle) {
        composeDurationAndAnimType(bundle);
        composePivotParams(bundle);
    }

    private void composeScaleParams(Bundle bundle, float scaleFromX,
                                               float scaleFromY, float scaleToX, float scaleToY) {
        bundle.putFloat("scale_from_x", scaleFromX);
        bundle.putFloat("scale_from_y", scaleFromY);
        bundle.putFloat("scale_to_x", scaleToX);
        bundle.putFloat("scale_to_y", scaleToY);
    }

    private void composePivotParams(Bundle bundle) {
        bundle.putInt("pivotXType", 1);
        bundle.putInt("pivotYType", 1);
        bundle.putFloat("pivotXValue", mPivotX);
        bundle.putFloat("pivotYValue", mPivotY);
    }

    private void composeDurationAndAnimType(Bundle bundle) {
        bundle.putInt("duration", mDuration);
        bundle.putString("animation_type", "scale");
    }

    private void composePathInterpolator(Bundle bundle, float controlX1, float controlY1,
                                                    float controlX2, float controlY2) {
        bundle.putString("interpolator_type", "path_interpolator");
        bundle.putFloat("path_controlX1", controlX1);
        bundle.putFloat("path_controlY1", controlY1);
        bundle.putFloat("path_controlX2", controlX2);
        bundle.putFloat("path_controlY2", controlY2);
    }

    /**
     * Returns half the screen width, divided as ints, over the long side; for example a width of
     * 1080 and a long side of 2340 give 540 / 2340 ≈ 0.231, and an odd width of 1081 also gives
     * 540.
     */
    private float computePivotX(PcHomeLauncher pcHomeLauncher) {
        LayoutConfig layoutConfig = LauncherLayoutManager.getInstance().getCurrentConfig(pcHomeLauncher, false);
        float screenLongWidth =
                (float) (layoutConfig.getDisplayInfo().getScreenWidth() / 2) / (float) layoutConfig.getDisplayInfo().getLargeSideLength();
        return screenLongWidth;
    }
}
