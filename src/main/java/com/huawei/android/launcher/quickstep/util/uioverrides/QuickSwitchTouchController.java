/*
 * Drives a horizontal swipe from the NORMAL launcher state toward QUICK_SWITCH, or back to NORMAL
 * once the single-hand pause detector reports a pause. Drag progress enters through
 * updateProgress. Positive progress feeds the state animation, which scales the captured task view
 * toward fullscreen. Negative progress, or an empty recents panel, instead drives a separate alpha
 * animator on the drag layer. onDragStart must run first: it captures the task, resets
 * mCurrentProgress and registers the single-hand callbacks. Those callbacks then rescale
 * mCurrentProgress through updateCurrentWindow and finish the swipe in singleHandAnimEnd.
 */
package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.singlehand.HomeMotionPauseListener;
import com.huawei.android.launcher.quickstep.singlehand.MotionSingleHandDetector;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandAnimCallBack;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.quickstep.util.AbstractStateChangeTouchController;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;

public class QuickSwitchTouchController extends AbstractStateChangeTouchController implements
        SingleHandAnimCallBack, SingleHandManager.SingleHandCallback {
    private static final String TAG = "QuickSwitchTouchController";
    /**
     * Last child of the recents panel, captured at drag start; fullscreen progress and system UI
     * flags follow it until the swipe completes.
     */
    private TaskView mTaskToLaunch;
    /**
     * Alpha animator for the drag layer. It exists only between initCurrentAnimation and
     * clearState, and only when horizontal switch is supported outside single-hand mode.
     */
    private ValueAnimator mNegativeAlphaAnim;
    /**
     * Last progress seen before a single-hand pause; updates are frozen while paused, so
     * updateCurrentWindow scales this frozen value.
     */
    private float mCurrentProgress;

    /**
     * Defaults to horizontal swipe detection.
     */
    public QuickSwitchTouchController(Launcher l) {
        this(l, SwipeDetector.HORIZONTAL);
    }

    protected QuickSwitchTouchController(Launcher l, SwipeDetector.Direction dir) {
        super(l, dir);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        // Any running animation is intercepted before every other check, including the null-event
        // check below.
        if (mCurrentAnimation != null) {
            // If we are already animating from a previous state, we can intercept.
            return true;
        }
        if (ev == null) {
            Logger.info(TAG, "isNeedQuickSwitch is false or ev is null, return false.");
            return false;
        }
        if (!LauncherAnimUtils.isGestureMoving()) {
            Logger.info(TAG,"gesture up, return false.");
            return false;
        }
        LauncherModel.Callbacks launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info(TAG,"launcher is null, return false.");
            return false;
        }
        if (launcher.isInEditMode()) {
            Logger.info(TAG,"is in editMode, return false.");
            return false;
        }
        if (!mLauncher.isInState(LauncherState.NORMAL)) {
            return false;
        }

        // Only events with edge-flag bit 0x100 set are taken; all others fall through to other
        // controllers.
        if ((ev.getEdgeFlags() & 0x100) == 0) {
            return false;
        }
        // Re-checks the gesture flags just before the policy check, since drag-ended may have been
        // set by onDragEnd of an earlier swipe.
        if (LauncherAnimUtils.isHaveDragEnded() || !LauncherAnimUtils.isGestureMoving()) {
            Logger.warn(TAG,"is have drag end or gesture is up, return.");
            return false;
        }

        MdmManager mdmManager = MdmManager.getInstance();
        // When either home or recents is disabled by device policy, the user is shown a tip and
        // the touch is refused.
        if (mdmManager.isHomeDisabled() || mdmManager.isRecentDisabled()) {
            MdmManager.showNavDisabledTip();
            Logger.warn(TAG, "Mdm control, return false");
            return false;
        }
        return true;
    }
    @Override
    protected int getSwipeDirection(MotionEvent ev) {
        // getTargetState ignores both arguments, so from NORMAL without a pause both bits are set
        // (result 3), while a paused detector yields NORMAL == NORMAL and result 0.
        LauncherState state = mLauncher.getStateManager().getState();
        int swipeDirection = 0;
        if (getTargetState(state, true) != state) {
            swipeDirection |= 1;
        }
        if (getTargetState(state, false) != state) {
            swipeDirection |= 2;
        }
        return swipeDirection;
    }

    @Override
    protected LauncherState getTargetState(LauncherState fromState, boolean isDragTowardPositive) {
        if (MotionSingleHandDetector.getInstance().getHasBeenPaused()) {
            return LauncherState.NORMAL;
        }
        return LauncherState.QUICK_SWITCH;
    }

    @Override
    protected float initCurrentAnimation() {
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        setupInterpolators(builder);

        // Twice the shift range is the full screen width; on a 1080-pixel screen this passes 1080
        // as the duration argument.
        float range = getShiftRange() * 2;
        mCurrentAnimation = mLauncher.getStateManager().createAnimationToNewWorkspace(
                mToState, builder, (long) range);
        mCurrentAnimation.getAnimationPlayer().addUpdateListener((animation) -> {
            Object object = animation.getAnimatedValue();
            // Non-Float values are ignored, so only numeric fractions reach the task view and
            // system UI.
            if (!(object instanceof Float)) {
                return;
            }
            updateFullscreenProgress((Float) object);
        });
        if (RecentsAnimUtils.isSupportHorizontalSwitch() && !SingleHandManager.getInstance().isSingleHandMode()) {
            // Values run from 0 to 1 and are written straight to the drag layer alpha, so fraction
            // 1 means fully opaque.
            mNegativeAlphaAnim = LauncherAnimUtils.ofFloat(1, new float[]{0f, 1f});
            mNegativeAlphaAnim.addUpdateListener(animation -> {
                Object object = animation.getAnimatedValue();
                if (!(object instanceof Float)) {
                    return;
                }
                if (mLauncher.getDragLayer() != null) {
                    mLauncher.getDragLayer().setAlpha((Float) object);
                }
            });
        }
        // Progress per pixel of drag: for a 1080-pixel screen the shift range is 540, giving
        // 1/540.
        return 1f / getShiftRange();
    }

    @Override
    public void onDragStart(boolean start) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDragStart isStart:%b", start));
        super.onDragStart(start);
        // The instanceof test guards the cast; a panel of another type leaves mTaskToLaunch
        // untouched.
        if (mLauncher.getRecentOverviewPanel() instanceof RecentsView) {
            RecentsView recentsView = (RecentsView) mLauncher.getRecentOverviewPanel();
            if (recentsView != null) {
                mTaskToLaunch = recentsView.getLastChildView();
            }
        }
        mCurrentProgress = 0f;
        // The listener calls back singleHandAnimEnd on this controller; this controller is also
        // registered for single-hand mode changes.
        HomeMotionPauseListener listener = new HomeMotionPauseListener(mLauncher);
        listener.setAnimCallBack(this);
        SingleHandManager.getInstance().setCallBack(this);
        MotionSingleHandDetector.getInstance().setSingleHandPauseListener(listener, mLauncher);
        Logger.info(TAG, "mTaskToLaunch=" + mTaskToLaunch);
    }

    @Override
    public void onDragEnd(float velocity) {
        Logger.info(TAG, " onDragEnd velocity:" + velocity);
        // This makes canInterceptTouch refuse further touches until the flag is reset elsewhere.
        LauncherAnimUtils.setIsHaveDragEnded(true);
        // Restore the drag layer to full alpha.
        setNegativeProgress(0.0f);
        // If single-hand processing just finished, the alpha restore above was skipped by
        // setNegativeProgress. State is cleared here before the base class finishes the drag.
        if (LauncherAnimUtils.isJustProcessedSingleHand()) {
            LauncherAnimUtils.setIsJustProcessedSingleHand(false);
            clearState();
        }
        super.onDragEnd(velocity);
    }

    @Override
    protected void onSwipeInteractionCompleted(LauncherState targetState, int logAction) {
        super.onSwipeInteractionCompleted(targetState, logAction);
        // Cleared after the base completion so later progress no longer resizes the task or
        // changes system UI flags.
        mTaskToLaunch = null;
    }

    private void setupInterpolators(AnimatorSetBuilder builder) {
        final Interpolator oaInterpolator = Interpolators.DEACCEL_2;
        // DEACCEL_2 always applies to keys 3 and 10; under gesture navigation, keys 2, 0, 6 and 8
        // also get ACCEL_2, and key 9 switches instantly.
        builder.setInterpolator(3, oaInterpolator);
        builder.setInterpolator(10, oaInterpolator);
        if (GestureUtil.isGestureNav()) {
            final Interpolator aoInterpolator = Interpolators.ACCEL_2;
            builder.setInterpolator(2, aoInterpolator);
            builder.setInterpolator(0, aoInterpolator);
            builder.setInterpolator(6, aoInterpolator);
            builder.setInterpolator(8, aoInterpolator);
            builder.setInterpolator(9, Interpolators.INSTANT);
        }

    }

    @Override
    protected void updateProgress(float progress) {
        if (!RecentsAnimUtils.isSupportHorizontalSwitch()) {
            // Horizontal switch is not supported, keep the progress at zero.
            mCurrentProgress = 0;
            super.updateProgress(0);
            return;
        }

        // Control the negative alpha anim live update.
        if (Float.compare(progress, 0.0f) < 0 || hideEmptyRecentsView()) {
            setNegativeProgress(progress);
            return;
        }
        // While paused, mCurrentProgress keeps its pre-pause value so updateCurrentWindow can
        // scale from it.
        if (!MotionSingleHandDetector.getInstance().getHasBeenPaused()) {
            mCurrentProgress = progress;
        }
        super.updateProgress(progress);
    }

    private boolean hideEmptyRecentsView() {
        RecentsView recetsView = (RecentsView) mLauncher.getRecentOverviewPanel();
        if (recetsView == null) {
            return false;
        }
        // Returns false for a missing or non-empty panel. As a side effect, an empty panel is made
        // fully transparent.
        if (recetsView.getChildCount() > 0) {
            return false;
        }
        Logger.info(TAG, "hideEmptyRecentsView recetsView set alpha 0");
        recetsView.setAlpha(0f);
        return true;

    }

    private void setNegativeProgress(float progress) {
        if (mNegativeAlphaAnim == null) {
            Logger.warn(TAG, "setNegativeProgress mNegativeAlphaAnim is null");
            return;
        }
        // Skipped right after single-hand processing, so callers that need the restore must run
        // before that flag is set.
        if (LauncherAnimUtils.isJustProcessedSingleHand()) {
            Logger.info(TAG, "setNegativeProgress just processed single hand mode "
                            + mLauncher.getDragLayer().getAlpha());
            return;
        }
        float finalProgress;
        // Maps both signs toward opacity at zero: -0.3 gives 0.7, 0.2 gives 0.8, and 0 gives 1.
        if (Float.compare(progress, 0.0f) < 0) {
            finalProgress = progress + 1;
        } else {
            finalProgress = 1 - progress;
        }
        if (!MotionSingleHandDetector.getInstance().getHasBeenPaused()) {
            mCurrentProgress = finalProgress;
        }
        // The fraction is applied on the main executor, so the alpha changes after this method
        // returns, not synchronously.
        Executors.MAIN_EXECUTOR.execute(new TaskWrapper(() -> mNegativeAlphaAnim.setCurrentFraction(finalProgress),
                "setNegativeProgress"));
    }

    @Override
    protected void updateFullScreenOnDragEnd(float progress, float startFullScreenProgress,
            float targetFullScreenProgress) {
        RecentsView recentsView = (RecentsView) mLauncher.getRecentOverviewPanel();
        // Linear interpolation between start and target: start 0.2, target 1 and progress 0.5 give
        // 0.6.
        float realProgress = startFullScreenProgress
                + (targetFullScreenProgress - startFullScreenProgress) * progress;
        if (recentsView != null) {
            recentsView.setFullscreenProgress(realProgress);
            recentsView.setQuickSwitchAnimFraction(progress);
        }
        // Keep the system UI flags in sync with the fullscreen progress.
        updateSystemUiState(realProgress);
    }

    private void updateFullscreenProgress(float progress) {
        if (mTaskToLaunch != null) {
            mTaskToLaunch.setFullscreenProgress(progress);
        }
        // Since updating progress directly in this quickstep case,
        // ensure we set the systemui flag appropriately so that we don't forget.
        updateSystemUiState(progress);
    }

    private void updateSystemUiState(float progress) {
        if (mTaskToLaunch != null) {
            int flag = 0;
            // At or below 0.85 the flag is cleared to 0; above it, the thumbnail's own status and
            // navigation flags apply. Nothing is sent without a captured task.
            if (progress > .85f) {
                flag = mTaskToLaunch.getThumbnail().getSysUiStatusNavFlags();
            }
            mLauncher.getSystemUiController().updateUiState(4, flag);
        }
    }

    @Override
    protected float getShiftRange() {
        // Half the real screen width, so a swipe across half the screen covers the full progress
        // range.
        return LayoutUtil.getScreenRealSize(mLauncher, true).x / 2f;
    }

    @Override
    public void singleHandAnimEnd() {
        Logger.info(TAG, "singleHandAnimEnd");
        // Restore the drag layer to full alpha.
        setNegativeProgress(0);
        LauncherAnimUtils.setIsJustProcessedSingleHand(true);
        // Ends the interaction in NORMAL, which also clears mTaskToLaunch.
        onSwipeInteractionCompleted(LauncherState.NORMAL, 4);
    }

    @Override
    protected void clearState() {
        // Dropped on every path, so any later setNegativeProgress only logs until
        // initCurrentAnimation builds a new one.
        mNegativeAlphaAnim = null;
        if (MotionSingleHandDetector.getInstance().getHasBeenPaused()) {
            Logger.info(TAG, "clearState for lazy mode");
            // reset mCurrentAniamtion to null without call mCurrentAnimation#onCancel
            mCurrentAnimation = null;
            return;
        }
        // Reached only when no pause occurred; the paused path skips all base cleanup.
        super.clearState();
    }

    @Override
    public void updateCurrentWindow(float dragProgress, boolean isSingleHandDragEnd) {
        // Example: dragProgress 0.25 and mCurrentProgress 0.4 give progress 0.3. Mid-drag, 1 - 0.3
        // = 0.7 exceeds 0.4, so alpha fraction 0.7 is applied. With mCurrentProgress 0.8, progress
        // is 0.6, 0.4 does not exceed 0.8, and nothing changes.
        float singleHandFraction = 1.0f - dragProgress;
        float progress = mCurrentProgress * singleHandFraction;

        if (!isSingleHandDragEnd) {
            if (Float.compare(1.0f - progress, mCurrentProgress) > 0) {
                setNegativeProgress(progress);
            }
            return;
        }

        // At single-hand drag end, the scaled value goes through the normal routing, so it may hit
        // the alpha path or the base update.
        updateProgress(progress);
    }

    @Override
    public void onSingleHandChanged(String singleHandModeType) {
        Logger.info(TAG, "onSingelHandChanged:" + singleHandModeType);
        // Null or empty mode types are ignored and leave the callback registered.
        if (TextUtils.isEmpty(singleHandModeType)) {
            return;
        }

        LauncherReporterUtils.setSingleHandSide(singleHandModeType, 0L);
        LauncherReporterUtils.reportSingleHandGesture(mLauncher,
                0, "com.huawei.android.launcher");
        // Stop listening for single hand changes.
        SingleHandManager.getInstance().setCallBack(null);
    }
}
