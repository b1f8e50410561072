/*
 * Sends wallpaper animation commands through WallpaperManager, describing each animation in a
 * Bundle of scale, interpolator, duration, pivot and move values. Static entry points create a
 * short-lived instance holding the action and duration. startWallpaperAnimationInner checks device
 * and launcher state on the calling thread and, if nothing blocks it, posts the work to a
 * wallpaper helper executor. There getAnimationParams picks a compose method by action name, and
 * startWallpaperAnimationImpl sends the filled Bundle with the launcher window's token. A later
 * put to the same key replaces the earlier one, which lets the launch and exit paths override
 * built-in defaults with a configured array.
 */
package com.huawei.android.launcher.animutils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherWallpaperManager;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.provider.SettingsEx;

import java.util.Locale;

public class HwWallpaperAnimation {
    private static final String TAG = "HwWallpaperAnimation";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_WALLPAPER_SCALE_FROM_X = "scale_from_x";
    private static final String KEY_WALLPAPER_SCALE_FROM_Y = "scale_from_y";
    private static final String KEY_WALLPAPER_SCALE_TO_X = "scale_to_x";
    private static final String KEY_WALLPAPER_SCALE_TO_Y = "scale_to_y";

    private static final String KEY_WALLPAPER_ANIMATION_TYPE = "animation_type";

    private static final String ANIMATION_TYPE_SCALE = "scale";

    private static final String ANIMATION_TYPE_MOVE = "move";

    private static final String INTERPOLATOR_TYPE = "interpolator_type";

    private static final String PATH_INTERPOLATOR_TYPE = "path_interpolator";

    private static final String KEY_PATH_INTERPOLATOR_CONTROLX1 = "path_controlX1";

    private static final String KEY_PATH_INTERPOLATOR_CONTROLY1 = "path_controlY1";

    private static final String KEY_PATH_INTERPOLATOR_CONTROLX2 = "path_controlX2";

    private static final String KEY_PATH_INTERPOLATOR_CONTROLY2 = "path_controlY2";

    private static final String KEY_MOVE_FROM_X = "move_from_x";

    private static final String KEY_MOVE_USE_CLIP = "move_use_clip";

    private static final String KEY_CLIP_FROM_LEFT = "clip_from_left";

    private static final String KEY_CLIP_FROM_TOP = "clip_from_top";

    private static final String KEY_CLIP_FROM_RIGHT = "clip_from_right";

    private static final String KEY_CLIP_FROM_BOTTOM = "clip_from_bottom";

    private static final String KEY_CLIP_TO_LEFT = "clip_to_left";

    private static final String KEY_CLIP_TO_TOP = "clip_to_top";

    private static final String KEY_CLIP_TO_RIGHT = "clip_to_right";

    private static final String KEY_CLIP_TO_BOTTOM = "clip_to_bottom";

    private static final String KEY_WALLPAPER_WITH_MOVE_ANIM = "with_wallpaper_move";

    private static final String KEY_MOVE_TO_X = "move_to_x";

    /**
     * Read once when the class loads. The config flag defaults to true except on lite devices.
     */
    private static final boolean IS_WALLPAPER_ANIMATION_SUPPORT =
        Settings.getBooleanConfig("hw_mc_wallpaper_animation_support", !Settings.isLiteDevice());

    private static final float DEFAULT_PIVOT_X = 0.5f;
    private static final float DEFAULT_PIVOT_Y = 0.5f;
    private static final int DEFAULT_DURATION = 0;

    /**
     * mAction selects the parameter set. mDuration feeds the duration key, which launch and exit
     * then overwrite when their configured array is valid. The pivot fields are fixed at 0.5 by
     * the constructor.
     */
    private String mAction;
    private int mDuration;
    private float mPivotX;
    private float mPivotY;

    public HwWallpaperAnimation(String action) {
        this.mPivotX = DEFAULT_PIVOT_X;
        this.mPivotY = DEFAULT_PIVOT_Y;
        this.mAction = action;
    }

    /**
     * True only when the per-user secure setting equals 1. A missing setting reads as 0, and any
     * other value, such as 2, gives false, as does a null launcher.
     */
    public static boolean isSuperWallpaperEffectEnable(Launcher launcher) {
        boolean isEnable = false;
        if (launcher == null) {
            return false;
        }
        int wallpaperStatus = SettingsEx.Secure.getIntForUser(launcher.getContentResolver(),
                "in_wallpaper_effect",
                0, UserHandleEx.myUserId());
        if (wallpaperStatus == 1) {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * Each check below returns without animating: no launcher, single-hand mode, an unsupported
     * device, split mode, landscape while launcher rotation is off, an unlock over a live
     * wallpaper, or a workspace still loading. They run before any work is queued.
     */
    private void startWallpaperAnimationInner() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "startWallpaperAnimation , launcher is null");
            return;
        }

        if (SingleHandManager.getInstance().isSingleHandMode()) {
            Logger.info(TAG, "isSingleHandMode.");
            return;
        }

        if (!IS_WALLPAPER_ANIMATION_SUPPORT) {
            Logger.info(TAG, "not support.");
            return;
        }

        if (LayoutUtil.isSplitMode()) {
            Logger.info(TAG, "isSplitMode.");
            return;
        }

        if (DisplayRotationListener.isLandscape() && !Settings.getLauncherRotate()) {
            Logger.info(TAG, "isLandscape and rotate is false.");
            return;
        }

        // This match ignores case, but getAnimationParams matches case-sensitively, so an action
        // such as UNLOCK passes this gate and is then composed as a swipe.
        if ("unlock".equalsIgnoreCase(mAction)
                && WallpaperUtil.isLiveWallpaper()) {
            Logger.info(TAG, "live wallpaper no need to do anim");
            return;
        }

        if (launcher.isWorkspaceLoading()) {
            Logger.info(TAG, "isWorkspaceLoading.");
            return;
        }

        final String logMessage = String.format(Locale.ENGLISH, "startWallpaperAnimationInner mAction:%s", mAction);
        Logger.info(TAG, logMessage);
        // The lambda captures this instance, so mAction and mDuration are read on the executor
        // thread.
        TaskWrapper task = new TaskWrapper(() -> {
            startWallpaperAnimationImpl(mAction);
        }, "HwWallpaperAnimation.startWallpaperAnimationInner");
        ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.execute(task);
    }

    /**
     * Swipe keeps the wallpaper at the maximum scale at both ends, with a duration of 3000.
     */
    public static void startSwipeWallpaperAnimation() {
        startWallpaperAnimation("swipe", 3000);
    }

    /**
     * start Wallpaper Animation
     *
     * @param action The type of animation
     * @param duration Animation duration
     */
    public static void startWallpaperAnimation(String action, int duration) {
        // A null or empty action returns before any instance is created.
        if (TextUtils.isEmpty(action)) {
            Logger.warn(TAG, "startWallpaperAnimation , launcher is null or action is empty");
            return;
        }

        HwWallpaperAnimation wallpaperAnimation = new HwWallpaperAnimation(action);
        wallpaperAnimation.setDuration(duration);
        wallpaperAnimation.startWallpaperAnimationInner();
    }

    private void startWallpaperAnimationImpl(String action) {
        Bundle bundle = getAnimationParams(action);
        if (bundle.isEmpty()) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, bundle is empty");
            return;
        }
        Activity launcher = Launcher.getLauncher();
        // The command needs the decor view's window token, so the task returns here if the
        // launcher's window has no token yet.
        if (launcher == null || launcher.getWindow() == null
            || launcher.getWindow().getDecorView() == null
            || launcher.getWindow().getDecorView().getWindowToken() == null) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, window para is null");
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(launcher);
        // Both exception branches only log, so a failed command ends the task without propagating
        // to the executor.
        try {
            wallpaperManager.sendWallpaperCommand(launcher.getWindow().getDecorView().getWindowToken(),
                    "com.huawei.wallpaper.animate", 0, 0, 0, bundle);
            Logger.info(TAG, "startWallpaperAnimationImpl action:" + action);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, IllegalArgumentException");
        } catch (Exception e) {
            Logger.warn(TAG, "startWallpaperAnimationImpl, other exception");
        }
    }

    private void composeAnimationMoveParams(Bundle bundle, RectF from, RectF to, boolean moveUseClip) {
        // With offset compensation on, only the move x values are doubled: a from.left of 120
        // sends 240. The clip rectangle below keeps the raw coordinates.
        boolean isCompensateWallpaper = FoldAnimationManager.getInstance().isWallpaperOffsetCompensate();
        bundle.putFloat(KEY_MOVE_FROM_X, isCompensateWallpaper ? from.left * 2 : from.left);
        bundle.putFloat(KEY_MOVE_TO_X, isCompensateWallpaper ? to.left * 2 : to.left);

        Launcher launcher = Launcher.getLauncher();
        // Without a launcher, clipping is switched off and no clip keys are written.
        if (launcher == null) {
            bundle.putBoolean(KEY_MOVE_USE_CLIP, false);
        }
        else {
            bundle.putBoolean(KEY_MOVE_USE_CLIP, moveUseClip);
            bundle.putFloat(KEY_CLIP_FROM_LEFT, from.left);
            bundle.putFloat(KEY_CLIP_FROM_TOP, from.top);
            bundle.putFloat(KEY_CLIP_FROM_RIGHT, from.right);
            bundle.putFloat(KEY_CLIP_FROM_BOTTOM, from.bottom);

            bundle.putFloat(KEY_CLIP_TO_LEFT, to.left);
            bundle.putFloat(KEY_CLIP_TO_TOP, to.top);
            bundle.putFloat(KEY_CLIP_TO_RIGHT, to.right);
            bundle.putFloat(KEY_CLIP_TO_BOTTOM, to.bottom);
        }
    }

    /**
     * Move writes the move animation type and the with-move flag but no pivot keys, unlike the
     * scale paths.
     */
    private void composeDurationAndAnimTypeForMove(Bundle bundle) {
        bundle.putInt(KEY_DURATION, mDuration);
        bundle.putBoolean(KEY_WALLPAPER_WITH_MOVE_ANIM, true);
        bundle.putString(KEY_WALLPAPER_ANIMATION_TYPE, ANIMATION_TYPE_MOVE);
    }

    private void composeWallpaperAnimationParamsMove(Bundle bundle) {
        // Both rectangles come from FoldAnimationManager and are read field by field without null
        // checks, so both must be non-null when a move is requested.
        RectF recFrom = FoldAnimationManager.getInstance().getAnimationFrom();
        RectF recTo = FoldAnimationManager.getInstance().getAnimationTo();
        composeAnimationMoveParams(bundle, recFrom, recTo,
                FoldAnimationManager.getInstance().isNeedClipWallpaper());

        composePathInterpolator(bundle, 0.2f, 0.0f, 0.2f, 1.0f);
        composeDurationAndAnimTypeForMove(bundle);
    }

    private Bundle getAnimationParams(String action) {
        Bundle bundle = new Bundle();
        // Action names are matched exactly, and any unknown name falls back to the swipe
        // parameters, so each branch leaves keys in the bundle.
        switch (action) {
            case "swipe":
                composeWallpaperAnimationParamsSwipe(bundle);
                break;
            case "app_launch":
                composeWallpaperAnimationParamsLaunch(bundle);
                break;
            case "app_exit":
                composeWallpaperAnimationParamsExit(bundle);
                break;
            case "restore":
                composeWallpaperAnimationParamsRestore(bundle);
                break;
            case "unlock":
                composeWallpaperAnimationParamsUnlock(bundle);
                break;
            case HwWallpaperAnimation.ANIMATION_TYPE_MOVE:
                composeWallpaperAnimationParamsMove(bundle);
                break;
            default:
                composeWallpaperAnimationParamsSwipe(bundle);
                break;
        }
        return bundle;
    }

    /**
     * The maximum factor for wallpaper scaling animations
     * 1. phone is 1.1
     * 2. pad is 1.05
     * @return max scale
     */
    public static float getMaxScale() {
        // Returns 1.0 when there is no launcher, no wallpaper manager, or a wallpaper width or
        // height of 0.
        Launcher launcher = Launcher.getLauncher();
        float maxScale = 1.0f;
        if (launcher == null) {
            return maxScale;
        }
        LauncherWallpaperManager lwpm = launcher.getLauncherWallpaperManager();
        if (lwpm == null) {
            return maxScale;
        }
        if (lwpm.getWallpaperWidth() == 0 || lwpm.getWallpaperHeight() == 0) {
            return maxScale;
        }
        float phoneScale = 1.10f;
        float padScale = 1.05f;
        maxScale = Utilities.isPad() ? padScale : phoneScale;
        return maxScale;
    }

    /**
     * Exit scales from the maximum scale back to 1.0, the reverse of launch.
     */
    private Bundle composeWallpaperAnimationParamsExit(Bundle bundle) {
        composeScaleParams(bundle, getMaxScale(), getMaxScale(), 1.0f, 1.0f);

        composePathInterpolator(bundle, 0.21f, 0.0f, 0.05f, 1.0f);
        composeParamsExcludeScale(bundle);

        // A valid exit array rewrites the scale, interpolator, duration and pivot keys set above;
        // otherwise those defaults stay.
        composeWallpaperAnimationParasAll(bundle, Settings.getExitWallpaperAnimPara());

        return bundle;
    }

    private Bundle composeWallpaperAnimationParamsLaunch(Bundle bundle) {
        composeScaleParams(bundle, 1.0f, 1.0f, getMaxScale(), getMaxScale());

        composePathInterpolator(bundle, 0.21f, 0.0f, 0.4f, 1.0f);
        composeParamsExcludeScale(bundle);

        // Same override as exit, using the launch array.
        composeWallpaperAnimationParasAll(bundle, Settings.getLauncherWallpaperAnimPara());

        return bundle;
    }

    /**
     * Unlock scales from the maximum back to 1.0 with control points 0.3, 0, 0.3, 1 and has no
     * configurable override.
     */
    private Bundle composeWallpaperAnimationParamsUnlock(Bundle bundle) {
        composeScaleParams(bundle, getMaxScale(), getMaxScale(), 1.0f, 1.0f);

        composePathInterpolator(bundle, 0.3f, 0.0f, 0.3f, 1.0f);
        composeParamsExcludeScale(bundle);

        return bundle;
    }

    /**
     * Swipe holds the maximum scale at both ends and writes no interpolator keys.
     */
    private Bundle composeWallpaperAnimationParamsSwipe(Bundle bundle) {
        composeScaleParams(bundle, getMaxScale(), getMaxScale(), getMaxScale(), getMaxScale());
        composeParamsExcludeScale(bundle);

        return bundle;
    }

    /**
     * Restore sets scale 1.0 at both ends and also writes no interpolator keys.
     */
    private Bundle composeWallpaperAnimationParamsRestore(Bundle bundle) {
        composeScaleParams(bundle, 1.0f, 1.0f, 1.0f, 1.0f);

        composeParamsExcludeScale(bundle);

        return bundle;
    }

    /**
     * The array must hold exactly 13 floats: 0 to 3 are scale from x, from y, to x and to y; 4 to
     * 7 are the interpolator control points; 8 is the duration; 9 and 10 are pivot types; 11 and
     * 12 are pivot values. A null array or any other length leaves the caller's defaults in place.
     */
    private void composeWallpaperAnimationParasAll(Bundle bundle, float[] animPara) {
        if (animPara == null || animPara.length != 13) {
            Logger.info(TAG, "composeWallpaperAnimationParasAll -> animPara is null");
            return;
        }
        composeScaleParams(bundle, animPara[0], animPara[1], animPara[2], animPara[3]);
        composePathInterpolator(bundle, animPara[4], animPara[5], animPara[6], animPara[7]);

        // Float-to-int casts truncate toward zero, so 349.9 gives a duration of 349.
        int duration = (int)animPara[8];
        int pivotXType = (int)animPara[9];
        int pivotYType = (int)animPara[10];
        float pivotXValue = animPara[11];
        float pivotYValue = animPara[12];

        composeDurationAndAnimType(bundle, duration);
        composePivotParams(bundle, pivotXType, pivotYType, pivotXValue, pivotYValue);
    }

    /**
     * Writes mDuration, the scale animation type and the default pivots. A caller that needs its
     * own values writes them after this call so they win.
     */
    private void composeParamsExcludeScale(Bundle bundle) {
        composeDurationAndAnimType(bundle);
        composePivotParams(bundle);
    }

    private void composeScaleParams(Bundle bundle, float scaleFromX, float scaleFromY, float scaleToX, float scaleToY) {
        bundle.putFloat(KEY_WALLPAPER_SCALE_FROM_X, scaleFromX);
        bundle.putFloat(KEY_WALLPAPER_SCALE_FROM_Y, scaleFromY);
        bundle.putFloat(KEY_WALLPAPER_SCALE_TO_X, scaleToX);
        bundle.putFloat(KEY_WALLPAPER_SCALE_TO_Y, scaleToY);
    }

    private void composeDurationAndAnimType(Bundle bundle) {
        bundle.putInt(KEY_DURATION, mDuration);
        bundle.putString(KEY_WALLPAPER_ANIMATION_TYPE, ANIMATION_TYPE_SCALE);
    }

    /**
     * Pivot types are 1 here, and the values come from the constructor's 0.5 defaults.
     */
    private void composePivotParams(Bundle bundle) {
        bundle.putInt("pivotXType", 1);
        bundle.putInt("pivotYType", 1);
        bundle.putFloat("pivotXValue", mPivotX);
        bundle.putFloat("pivotYValue", mPivotY);
    }

    /**
     * Takes the duration from the configured array instead of mDuration.
     */
    private void composeDurationAndAnimType(Bundle bundle, int duration) {
        bundle.putInt(KEY_DURATION, duration);
        bundle.putString(KEY_WALLPAPER_ANIMATION_TYPE, ANIMATION_TYPE_SCALE);
    }

    private void composePivotParams(Bundle bundle, int pivotXType, int pivotYType, float pivotXValue, float pivotYValue) {
        bundle.putInt("pivotXType", pivotXType);
        bundle.putInt("pivotYType", pivotYType);
        bundle.putFloat("pivotXValue", pivotXValue);
        bundle.putFloat("pivotYValue", pivotYValue);
    }

    /**
     * The four values are the first control point (x1, y1) and the second (x2, y2) of a path
     * interpolator curve. The names fromX to toY refer to those two points.
     */
    private void composePathInterpolator(Bundle bundle, float fromX, float fromY, float toX, float toY) {
        bundle.putString(INTERPOLATOR_TYPE, PATH_INTERPOLATOR_TYPE);
        bundle.putFloat(KEY_PATH_INTERPOLATOR_CONTROLX1, fromX);
        bundle.putFloat(KEY_PATH_INTERPOLATOR_CONTROLY1, fromY);
        bundle.putFloat(KEY_PATH_INTERPOLATOR_CONTROLX2, toX);
        bundle.putFloat(KEY_PATH_INTERPOLATOR_CONTROLY2, toY);
    }

    /**
     * Restores the wallpaper scale immediately, with no animation duration.
     */
    public static void restoreWallpaperAnimation() {
        startWallpaperAnimation("restore", DEFAULT_DURATION);
    }

    /**
     * to judge if the wallpaper animation is support
     *
     * @return whether the wallpaper animation is support
     */
    public static boolean isWallpaperAnimationSupport() {
        return IS_WALLPAPER_ANIMATION_SUPPORT;
    }

    /**
     * Called before startWallpaperAnimationInner so the queued task reads the value.
     */
    private void setDuration(int duration) {
        mDuration = duration;
    }
}
