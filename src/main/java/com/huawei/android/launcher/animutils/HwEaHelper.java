/*
 * Holds one shared state for surface spring animations driven by `EaSpringAnimator`: it decides
 * whether a remote animation may use that path and builds animators through one `HwEaComposer`.
 * The swipe and close paths share `mAppSwipeParams` and `mAppAnimator`. `getSwipeAnimator` creates
 * both on first use, and a following `getCloseAnimation` either reuses them or creates fresh ones,
 * then drops the params so the next gesture starts over. The launcher open animation is composed
 * and stored first, and `startOpenLauncherAnimation` runs it later. Its presence is also what
 * `isInBackScene` reports until `clearLauncherOpenInfo`.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.SurfaceControl;
import android.view.animation.AnimationSet;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnToHomeAnim;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.hwanimation.EaSpringAnimator;
import huawei.android.hwanimation.ExtremeAnimationEx;

import java.util.Arrays;
import java.util.Optional;

/**
 * Surface extreme anim helper
 *
 */
public class HwEaHelper {
    /**
     * Surface paired with `mLauncherAnimation`; both are read together by
     * `startOpenLauncherAnimation`.
     */
    private SurfaceControl mLauncherOpenSurface;

    /**
     * Non-null from `composeLauncherOpenAnimation` until `clearLauncherOpenInfo`, and used as the
     * back-scene flag.
     */
    private AnimationSet mLauncherAnimation;

    /**
     * Animator shared by the swipe and close paths; it is replaced whenever `mAppSwipeParams` is
     * created and is null after `clearAnimatorInfo`.
     */
    private EaSpringAnimator mAppAnimator = new EaSpringAnimator();

    private HwEaComposer mComposer = new HwEaComposer();

    /**
     * Parameters carried from a swipe into the close animation; null means no swipe has fed them
     * yet.
     */
    private HwEaComposer.AppEaParam mAppSwipeParams;

    private boolean mIsInRecentScene = false;

    /**
     * Holder idiom: the JVM creates `INSTANCE` once, on first access from `getInstance`, with
     * class initialization making it thread-safe.
     */
    private static class HwExtremeAnimationHelperSingletonHolder {
        private static final HwEaHelper INSTANCE = new HwEaHelper();
    }

    private HwEaHelper() {
    }

    public static HwEaHelper getInstance() {
        return HwExtremeAnimationHelperSingletonHolder.INSTANCE;
    }

    /**
     * clearAnimatorInfo
     */
    public void clearAnimatorInfo() {
        if (mAppAnimator != null) {
            mAppAnimator.end();
            mAppAnimator = null;
        }
        // Clearing the params together with the animator keeps the pair consistent, so the next
        // swipe or close call recreates both.
        clearSwipeInfo();
    }

    /**
     * Check animation is supported or not
     *
     * @param targets   the animation targets
     * @param imageView the round image view
     * @return boolean supported or not
     */
    public boolean isSupportEa(RemoteAnimationTargetCompat[] targets, RoundImageView imageView) {
        if (targets == null || imageView == null) {
            Logger.warn("HwExtremeAnimationHelper", "targets/imageView is null");
            return false;
        }

        // One specific exiting package is always excluded from this animation path.
        if ("com.huawei.kidsmode".equals(ExitAppAnimationManager.getInstance().getExitAppPackageName())) {
            return false;
        }

        // False only when the view has a drawable but no icon bitmap; for example, no bitmap and
        // no drawable still gives true.
        boolean notNullIcon = !(imageView.getIconBitmap() == null && imageView.getDrawable() != null);
        boolean isSupported = !isSplitScene(targets) && !isMultiLayerScene(targets)
            && RecentsAnimUtils.isSupportAnimationTurbo() && notNullIcon;
        return ExtremeAnimationEx.isEaOn() && isSupported;
    }

    private boolean isSplitScene(RemoteAnimationTargetCompat[] targets) {
        int splitNum = 0;
        for (RemoteAnimationTargetCompat target : targets) {
            // Counts mode-1 targets that are not split bars (negative task id); exactly two such
            // targets means a split scene, while three falls through to `isMultiLayerScene`.
            if (target.mode == 1 && !isSplitBar(target.taskId)) {
                splitNum++;
            }
        }
        return splitNum == 2;
    }

    /**
     * true multi layer scene, false not multi layer scene
     *
     * @param targets the animation targets
     * @return true multi layer scene, false not multi layer scene
     */
    public boolean isMultiLayerScene(RemoteAnimationTargetCompat[] targets) {
        if (targets == null) {
            Logger.info("HwExtremeAnimationHelper", "isAppMultiplierScene targets is null");
            return false;
        }

        int appNum = 0;
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == 1) {
                appNum++;
            }
        }
        // Any count of mode-1 targets above one counts, split bars included.
        return appNum > 1;
    }

    /**
     * Start Launcher open animation
     */
    public void startOpenLauncherAnimation() {
        if (mLauncherAnimation != null) {
            // Does nothing unless `composeLauncherOpenAnimation` ran since the last
            // `clearLauncherOpenInfo`.
            ExtremeAnimationEx.startEA(mLauncherOpenSurface, mLauncherAnimation);
        }
    }

    /**
     * getSurfaceControl
     *
     * @param targets RemoteAnimationTargetCompat[] array
     * @return Optional<SurfaceControl>
     */
    public static Optional<SurfaceControl> getSurfaceControl(RemoteAnimationTargetCompat[] targets) {
        // Takes the first mode-1 target in array order; an empty array or no match returns empty.
        Optional<RemoteAnimationTargetCompat> targetCompat = Arrays.stream(targets)
            .filter(target -> target.mode == 1).findFirst();
        if (!targetCompat.isPresent()) {
            Logger.err("HwExtremeAnimationHelper", "composeSwipeSurfaceAnimation isPresent not");
            return Optional.empty();
        }

        SurfaceControlCompat leash = targetCompat.get().leash;
        if (leash != null) {
            // `ofNullable` makes a leash without a surface also yield empty.
            return Optional.ofNullable(leash.getSurfaceControl());
        }

        return Optional.empty();
    }

    /**
     * Compose swipe up animator
     *
     * @param matrix             transform matrix
     * @param sourceWindowBounds source bounds
     * @param targetSurface      target surface
     * @return Animator animation
     */
    public Animator getSwipeAnimator(final Matrix matrix, RectF sourceWindowBounds, SurfaceControl targetSurface) {
        if (matrix != null && sourceWindowBounds != null && targetSurface != null) {
            // Within one gesture the same params and animator are reused across repeated calls;
            // they are created only on the first call.
            if (mAppSwipeParams == null) {
                mAppSwipeParams = new HwEaComposer.AppEaParam();
                mAppAnimator = new EaSpringAnimator();
            }

            Animator animator = mComposer.composeSwipeParams(matrix, sourceWindowBounds, mAppSwipeParams, mAppAnimator, targetSurface);
            return animator;
        }

        Logger.err("composeSwipeAnimator matrix/winCrop/surface is null");
        return null;
    }

    /**
     * Compose launcher animator
     *
     * @param launcherSurface launcher surface
     * @param width           width
     */
    public void composeLauncherOpenAnimation(SurfaceControl launcherSurface, long width) {
        if (launcherSurface == null) {
            Logger.err("HwExtremeAnimationHelper", "composeLauncherOpenAnimation surface is null.");
        }

        mLauncherAnimation = mComposer.composeLauncherOpenAnimation(width);
        mLauncherOpenSurface = launcherSurface;
    }

    /**
     * Compose close animation
     *
     * @param targetSurface       surface
     * @param startAndEndPosition start position
     * @param icon                icon
     * @param duration            expected duration, 0 keeps the default
     * @return Animator animation
     */
    public Animator getCloseAnimation(SurfaceControl targetSurface, ReturnToHomeAnim.StartAndEndPosition startAndEndPosition, RoundImageView icon, int duration) {
        if (targetSurface == null || startAndEndPosition == null || icon == null) {
            Logger.err("HwExtremeAnimationHelper", "composeCloseAnimation target/startAndEndPosition/surface is null");
            return null;
        }

        // Scene 3 is chosen when no swipe preceded this close; scene 2 is chosen when it continues
        // a swipe's params.
        if (mAppSwipeParams == null) {
            mAppSwipeParams = new HwEaComposer.AppEaParam();
            mAppSwipeParams.setScene(3);
            mAppAnimator = new EaSpringAnimator();
        } else {
            mAppSwipeParams.setScene(2);
        }

        mComposer.composeCloseParams(targetSurface, startAndEndPosition, icon, mAppSwipeParams, mAppAnimator);
        if (duration != 0) {
            // The requested duration is scaled and truncated; for example, 300 with a coefficient
            // of 1.2 gives 360.
            int approDuration = (int) (duration * HwSpringAnimationUtils.getDurationCoefficientIfFoldDevice2());
            mAppAnimator.setExceptDuration(approDuration);
        }
        // Only the params are dropped; the animator stays in the field and is returned, so
        // `clearAnimatorInfo` can still end it.
        mAppSwipeParams = null;
        return mAppAnimator;
    }

    private boolean isSplitBar(int taskId) {
        return taskId < 0;
    }

    /**
     * clearLauncherOpenInfo
     */
    public void clearLauncherOpenInfo() {
        mLauncherAnimation = null;
    }

    /**
     * clearSwipeInfo
     */
    public void clearSwipeInfo() {
        mAppSwipeParams = null;
    }

    /**
     * isInBackScene
     *
     * @return isInBackScene
     */
    public boolean isInBackScene() {
        return mLauncherAnimation != null;
    }

    /**
     * isInRecentScene
     *
     * @return isInRecentScene
     */
    public boolean isInRecentScene() {
        return mIsInRecentScene;
    }

    /**
     * setInRecentScene
     *
     * @param isInRecentScene isInRecentScene
     */
    public void setInRecentScene(boolean isInRecentScene) {
        this.mIsInRecentScene = isInRecentScene;
    }
}
