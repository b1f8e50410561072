/*
 * Runs the launch transition from a launcher icon or card into an app window, through one of two
 * paths. In the first, `createValueAnimator` yields a linear 0→1 animator, and `onAnimationUpdate`
 * computes a crop, matrix, alpha and corner radius for every remote target each frame, applies
 * them through the surface transaction applier, shrinks the launcher background and hands the
 * frame to the subclass `applyToView`. In the second, `createHwSpringAnimator` computes the same
 * properties only at percent 0 and 1 and passes them as from/to values to spring animations held
 * by `HwSpringAnimationManager`. Subclasses supply the interpolation curves, the icon corner and
 * the icon rect inset. `setRemoteAnimationTargetSet` must be called before either animator runs,
 * because the target-dependent code reads `mTargets` and the applier it creates. A launch counts
 * as split screen when exactly two targets have mode 0 and a non-negative taskId.
 */
package com.huawei.android.launcher.quickstep.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.HwEaHelper;
import com.huawei.android.launcher.animutils.HwMotionBlurHelper;
import com.huawei.android.launcher.animutils.HwSpringAnimation;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.productivity.ProductivityRecentCellLayout;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.RoundCornerProcessUtil;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.views.FloatingFormView;
import com.huawei.android.launcher.views.FloatingIconView;
import com.huawei.android.launcher.views.RtFloatView;

import huawei.android.hwanimation.ExtremeAnimationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * This is a base animation class for launching app, use to define individual attributes.
 */
public abstract class BaseLaunchAnimation extends AnimatorListenerAdapter
        implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "BaseLaunchAnimation ";

    // location of a target window in split screen
    private static final int WINDOW_OF_DEFAULT = 0;
    private static final int WINDOW_OF_TOP_SOPLIT = 1;
    private static final int WINDOW_OF_BOTTOM_SOPLIT = 2;
    private static final int WINDOW_OF_LEFT_SOPLIT = 3;
    private static final int WINDOW_OF_RIGHT_SOPLIT = 4;
    /**
     * The split-bar type is chosen by a negative taskId, not by bounds, and its orientation is
     * then read from whether the two split windows share a left edge.
     */
    private static final int WINDOW_OF_SPLIT_BAR = 5;

    /** windowRect, it is the surface of target window */
    protected Rect mWindowRect = new Rect();
    /** viewRect, it is the drawable of target icon */
    protected RectF mViewRect = new RectF();
    /** viewOuterRect is similar to viewRect, but includes mHyalineWidth */
    protected RectF mViewOuterRect = new RectF();
    /** view default radius */
    protected float mViewCorner = 0;

    /**
     * Null until setRemoteAnimationTargetSet runs; isSplitScreen then reports false and applyToApp
     * skips the frame.
     */
    protected RemoteAnimationTargetCompat[] mTargets;
    /**
     * When true, getWindowCorner takes its radius from MiddleGroundUtils instead of the window's
     * context; the setter refreshes mWindowCorner when it is enabled.
     */
    protected boolean mIsStartMiddleGround = false;
    /**
     * Hidden by processStartSurfaceAnim on the spring path; if it implements AnimatorListener it
     * is also attached to whichever animator is created.
     */
    protected View mFloatingView;
    /**
     * Built from mTargets in setRemoteAnimationTargetSet and released in onAnimationEnd of the
     * linear path.
     */
    private RemoteAnimationTargetSet mRemoteAnimationTargetSet;
    /**
     * Bound to mOriginView and registered as a dependent applier on the target set; every frame's
     * SurfaceParams array is scheduled through it.
     */
    private SyncRtSurfaceTransactionApplierCompat mSyncRtTransactionApplier;
    /**
     * Set, together with mSecWindowRect, by canUpdateSplitWindow: the primary is the split window
     * that is higher or further left. Both stay null outside split screen, which
     * getSplitTargetWindowLocationType and clipWindowSize rely on to pick the non-split behaviour.
     */
    private Rect mPrimWindowRect;
    private Rect mSecWindowRect;
    /**
     * Eases the blend of the window corner from the grown icon corner to mWindowCorner between
     * percent 0.2 and 0.5 in getWindowCorner.
     */
    private final PathInterpolator mWindowCornerInterpolator = new PathInterpolator(0.2f, 0f, 0.2f, 1f);
    /**
     * Shapes how fast the launcher background shrinks in applyToLauncher; the animator itself is
     * linear, so this curve sets the feel.
     */
    private final PathInterpolator mBackgroundInterpolator = new PathInterpolator(0.2f, 0f, 0.2f, 1f);
    /**
     * Created lazily by whichever of createValueAnimator or createHwSpringAnimator runs first; a
     * later call to either returns this same instance with the first one's listeners.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Created in onAnimationInit, so it is non-null for the life of the object, though its
     * background view can be null.
     */
    private BackgroundScaleAnimator mBackgroundScaleAnimator;
    /**
     * Supplies the context and density for corner radii and is the view the transaction applier is
     * bound to.
     */
    private View mOriginView;

    /**
     * Final on-screen corner of the app window; the per-frame corner converges to it once percent
     * reaches 0.5.
     */
    private float mWindowCorner = 0f;

    /**
     * Key 1 marks that the delayed forced end of the spring animator is still wanted; the handler
     * acts only while the key is present.
     */
    private final Map<Integer, String> mRemoveStartMessageMap = new HashMap<>();

    /**
     * Runs on the main looper and serves message 1, which processStartSurfaceAnim posts after the
     * manager's start delay.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // All three checks must pass: a message whose map entry was removed by
            // mRemoveStartMessageRunnable, or one arriving after the animator stopped, is ignored.
            if (msg.what == 1 && mRemoveStartMessageMap.get(1) != null &&
                    mValueAnimator != null && mValueAnimator.isRunning()) {
                Logger.info(TAG, "hwspringAnimation BaseLaunchAnimation mValueAnimator end");
                // end() jumps the animator to its final value and fires its end listeners, which
                // brings mAnimationAdapter.onAnimationEnd in to restore the icon.
                mValueAnimator.end();
                mHandler.removeMessages(1);
            }
        }
    };

    /**
     * Saved into HwSpringAnimationUtils so code there can call off the pending forced end;
     * clearing the map entry also covers a message already being dispatched.
     */
    private final Runnable mRemoveStartMessageRunnable = () -> {
        mRemoveStartMessageMap.remove(1);
        mHandler.removeMessages(1);
    };

    /**
     * Listener for the spring path only; the linear path uses this class's own onAnimationStart
     * and onAnimationEnd instead.
     */
    private final AnimatorListenerAdapter mAnimationAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            PerfTestUtils.beginTraceForBeta("appSpringLaunchAnim");
            Logger.info(TAG, "HwSpringAnimation ValueAnimator start ");
            AnimationFrameUtils.notifySfAnimatorStart(56);
            // Hides the floating view, arms the forced end and starts the surface and float-view
            // springs before any of the checks below can return early.
            processStartSurfaceAnim();
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null || launcher.getDragLayer() == null) {
                Logger.err(TAG, "launcher or drag layer is null");
                return;
            }
            // The view spring is started only when the background is the drag layer, so no spring
            // scale runs when an open folder or the apps view is the background.
            if (mBackgroundScaleAnimator.mBackgroundView == Launcher.getLauncher().getDragLayer()) {
                startViewSpringAnimation();
            }
            // The steps below touch the starting window and the original icon, and run only when
            // the fast-launch switch is on.
            if (!HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
                return;
            }
            // Posted to the main executor, so the starting-window update runs after this callback
            // returns rather than inside it.
            Executors.MAIN_EXECUTOR.post(() -> RtFloatViewUtils.getInstance().updateStartingWindow());
            View originalView = RtFloatViewUtils.getInstance().getOriginalView();
            // The original icon stays visible when it sits in a ProductivityRecentCellLayout on a
            // pad-like display, or when the launch comes from a folder.
            if ((FoldDeviceManager.isDisplayLikePad() && originalView != null && originalView.getParent() != null
                    && originalView.getParent().getParent() instanceof ProductivityRecentCellLayout)
                    || FolderUtils.isInFolder()) {
                Logger.info(TAG, "docker area or small folder, do not hide icon");
                return;
            }
            // In every other fast-launch case the original icon is hidden while the float views
            // stand in for it.
            RtFloatViewUtils.getInstance().showOrHideIcon(false, "mAnimationAdapter");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The manager's current event decides whether the icon comes back or the float views
            // are torn down at the end.
            HwSpringAnimationManager.AnimationEvent animationEvent =
                    HwSpringAnimationManager.getInstance().getAnimationEvent();
            Logger.info(TAG, String.format(Locale.ENGLISH, "createHwSpringAnimator ValueAnimator end"
                    + " aniType=%s", animationEvent));
            // The icon is shown again unless extreme animation is on and a back scene is running,
            // and never when the event is APP_BACK_EVENT.
            if ((!ExtremeAnimationEx.isEaOn()
                    || !HwEaHelper.getInstance().isInBackScene())
                && animationEvent != HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT) {
                RtFloatViewUtils.getInstance().showOrHideIcon(true, "mAnimationAdapter");
            }
            // On a back event the float views are cleared at once instead of being left to animate
            // out.
            if (animationEvent == HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT) {
                RtFloatViewManager.getInstance().clearFloatViewDirect();
            }
            // Pairs with the trace begin and the animator-start notice in onAnimationStart; both
            // must be reached for the trace and notice to close.
            PerfTestUtils.endTraceForBeta();
            AnimationFrameUtils.notifySfAnimatorEnd(56);
        }
    };

    /**
     * BaseLaunchAnimation
     *
     * @param view view
     * @param floatingView floatingView
     * @param windowRect windowRect
     * @param viewRect viewRect
     */
    public BaseLaunchAnimation(View view, View floatingView, Rect windowRect, RectF viewRect) {
        // Rect.set copies the values, so later changes to the caller's rects do not reach this
        // animation. mViewOuterRect keeps the full icon bounds, while mViewRect may be inset by
        // updateRectInset below.
        mOriginView = view;
        mWindowRect.set(windowRect);
        mViewOuterRect.set(viewRect);
        mViewRect.set(viewRect);
        mFloatingView = floatingView;
        // Must follow the assignments above: getCorner reads mViewRect width before the inset,
        // getWindowCorner reads mOriginView, and updateRectInset reads mFloatingView.
        onAnimationInit();
        // A separate RectF copy of the window rect goes to the spring utilities, so they never
        // share mWindowRect.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationUtils.getInstance().setWindowRect(new RectF(mWindowRect));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The background pivot is centred before the superclass call and before the blur starts.
        if (mBackgroundScaleAnimator != null) {
            mBackgroundScaleAnimator.onAnimationStart(animation);
        }
        super.onAnimationStart(animation);
        Workspace workspace = Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getWorkspace).orElse(null);
        Folder folder = workspace == null ? null : workspace.getOpenFolder();
        // The background blur is started only under gesture navigation and only when no folder is
        // open, or when the launcher or workspace is missing.
        if (GestureUtil.isGestureNav() && (folder == null)) {
            UnifiedBlurUtils.startBackgroundBlurAnimation(true, "BaseAnimation");
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // An empty window or icon rect skips the whole frame, including the launcher scale and
        // applyToView, because the size ratios below would divide by zero.
        if (mWindowRect.isEmpty() || mViewRect.isEmpty()) {
            return;
        }
        float percent = animation.getAnimatedFraction();
        // Read once so the begin and end of the trace section always match within one frame.
        boolean isTracing = SystemTraceHelper.IS_TRACER_ENABLED;
        if (isTracing) {
            TraceController.traceBegin("percent " + percent);
        }

        // In split screen the primary and secondary rects are recomputed every frame; if two split
        // windows cannot be found, the frame is skipped without touching the launcher or the view.
        if (isSplitScreen()) {
            if (!canUpdateSplitWindow()) {
                Logger.warn(TAG, "the animation of split screen start failure");
                return;
            }
            applyToMultiApp(percent);
        } else {
            applyToApp(percent);
        }

        // The launcher and the view are updated after the window surfaces, with the same raw
        // percent.
        applyToLauncher(percent);
        applyToView(percent, mOriginView);

        if (isTracing) {
            TraceController.traceEnd();
            Logger.info(TAG, "onAnimationUpdate end");
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Releases the remote targets first, then resets the launcher background scale, pivot and
        // alpha.
        if (mRemoteAnimationTargetSet != null) {
            mRemoteAnimationTargetSet.release();
        }
        if (mBackgroundScaleAnimator != null) {
            mBackgroundScaleAnimator.onAnimationEnd(animation);
        }
    }

    /**
     * Left empty because ValueAnimator calls onAnimationEnd after a cancel, so the release and the
     * background reset still take place.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    private boolean canUpdateSplitWindow() {
        // Needs exactly two split window bounds. For stacked windows listed as top 1200 then top 0
        // with equal left edges, neither test is true, so the second entry (top 0) becomes
        // primary.
        List<Rect> rectList = getTwoSplitTargetBounds(mTargets);
        if (CollectionUtil.isListEmpty(rectList) || rectList.size() != 2) {
            Logger.warn(TAG, "the number of split window is wrong ");
            return false;
        }
        // The first entry is primary when it is higher or further left than the second.
        if ((rectList.get(0).top < rectList.get(1).top) ||
                (rectList.get(0).left < rectList.get(1).left)) {
            mPrimWindowRect = new Rect(rectList.get(0));
            mSecWindowRect = new Rect(rectList.get(1));
        } else {
            mPrimWindowRect = new Rect(rectList.get(1));
            mSecWindowRect = new Rect(rectList.get(0));
        }
        return true;
    }

    /**
     * Called every frame after the launcher update with mOriginView, which may be null if the
     * caller passed null.
     */
    protected abstract void applyToView(float percent, View view);

    private void onAnimationInit() {
        // The icon corner is computed from the full icon width, before updateRectInset shrinks
        // mViewRect.
        mViewCorner = getCorner(mViewRect.width());
        mWindowCorner = getWindowCorner();
        // The background view is picked once, here, so a folder opened after construction is not
        // scaled.
        mBackgroundScaleAnimator = new BackgroundScaleAnimator();
        updateRectInset(mFloatingView);
    }

    /**
     * setRemoteAnimationTargetSet
     *
     * @param targets targets
     */
    public void setRemoteAnimationTargetSet(RemoteAnimationTargetCompat[] targets) {
        // Must run before the animator starts; the applier is bound to mOriginView, so that view
        // must be attached for frames to apply.
        mTargets = targets;
        mRemoteAnimationTargetSet = new RemoteAnimationTargetSet(targets, 0);
        mSyncRtTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(mOriginView);
        mRemoteAnimationTargetSet.addDependentTransactionApplier(mSyncRtTransactionApplier);
    }

    public boolean isStartMiddleGround() {
        return mIsStartMiddleGround;
    }

    public void setStartMiddleGround(boolean startMiddleGround) {
        mIsStartMiddleGround = startMiddleGround;
        // Switching back to false returns early and keeps the middle-ground corner already stored.
        if (!startMiddleGround) {
            return;
        }
        Logger.info(TAG, "refresh window corner for middle ground");
        mWindowCorner = getWindowCorner();
    }

    /**
     * update view bound.
     *
     * @param floatingView Bitmap view.
     */
    abstract void updateRectInset(View floatingView);

    /**
     * Shrinks mViewRect on every side by the icon's transparent margin, so the animation starts
     * from the visible drawing. For example, a 200px wide rect with a hyaline width of 12 becomes
     * 176px wide, while mViewOuterRect keeps 200.
     */
    protected void updateViewRectInset(FloatingIconView iconView) {
        if (iconView == null) {
            Logger.warn(TAG, "updateIconRectInset, Bitmap is null!");
            return;
        }
        int iconHyalineWidth = iconView.getIconHyalineWidth();
        mViewRect.inset(iconHyalineWidth, iconHyalineWidth);
    }

    public ValueAnimator createValueAnimator() {
        // Linear from 0 to 1, so the animated fraction equals elapsed time; all easing comes from
        // the subclass interpolation hooks.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0, 1);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            // Registers this object both for start/end/cancel and for per-frame updates, which
            // drive onAnimationUpdate.
            mValueAnimator.addListener(this);
            mValueAnimator.addUpdateListener(this);
            if (mFloatingView instanceof ValueAnimator.AnimatorListener) {
                mValueAnimator.addListener((ValueAnimator.AnimatorListener) mFloatingView);
            }
        }
        return mValueAnimator;
    }

    /**
     * create hwSpring animator
     *
     * @return ValueAnimator
     */
    public ValueAnimator createHwSpringAnimator() {
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();
        // The events are set before composing, and composing runs on every call, even when the
        // animator already exists and its listeners are not added again.
        hwSpringAnimationManager.setAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_START_EVENT);
        hwSpringAnimationManager.setIconAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_START_EVENT);
        composeSurfaceAndIconAnimation();

        if (mValueAnimator == null) {
            mValueAnimator = HwSpringAnimationManager.getInstance().createStartHwSpringAnimator();
            // The spring animator gets doUpdateAnimation instead of onAnimationUpdate, so the
            // per-frame surface code of the linear path does not run here.
            mValueAnimator.addUpdateListener(animation -> doUpdateAnimation(animation));
            mValueAnimator.addListener(mAnimationAdapter);
            if (mFloatingView instanceof ValueAnimator.AnimatorListener) {
                mValueAnimator.addListener((ValueAnimator.AnimatorListener) mFloatingView);
                // Motion blur is wired only when the floating view is also an animator listener
                // and the motion blur property is enabled.
                if (RoPropConstant.IS_MOTION_BLUR_ENABLE) {
                    doViewMotionBlur();
                }
            }
        }
        return mValueAnimator;
    }

    private void doViewMotionBlur() {
        // For a form view the background float view fades to 0 over 50ms after a 50ms delay and
        // gets a fixed blur level of 1; any other view's blur follows the animated fraction. The
        // background view is fetched again every frame because the manager may replace it.
        if (mFloatingView instanceof FloatingFormView) {
            RtFloatView bgView = RtFloatViewManager.getInstance().getFloatViewBg();
            if (bgView != null) {
                bgView.animate().alpha(0.0f)
                        .setDuration(50)
                        .setStartDelay(50)
                        .setInterpolator(new LinearInterpolator())
                        .start();
            }
            mValueAnimator.addUpdateListener(motionAnimation -> {
                RtFloatView bgView1 = RtFloatViewManager.getInstance().getFloatViewBg();
                if (bgView1 != null) {
                    HwMotionBlurHelper.setMotionBlurView(bgView1, true, 1);
                }
            });
        } else {
            mValueAnimator.addUpdateListener(motionAnimation -> {
                RtFloatView bgView1 = RtFloatViewManager.getInstance().getFloatViewBg();
                if (bgView1 != null) {
                    HwMotionBlurHelper.setMotionBlurView(bgView1, true, motionAnimation.getAnimatedFraction());
                }
            });
        }
    }

    private void doUpdateAnimation(ValueAnimator animation) {
        // Each time the fraction passes 0.5 it is put back to 0 (0.52 becomes 0), so progress
        // stays at or below 0.5 and the animator finishes through an explicit end(), such as the
        // handler's delayed message.
        if (Float.compare(animation.getAnimatedFraction(), 0.5f) > 0) {
            animation.setCurrentFraction(0f);
        }
    }

    private void processStartSurfaceAnim() {
        // The order here matters: hide the floating view, post the delayed forced end, mark it
        // wanted in the map, expose the runnable that can call it off, then start the surface and
        // float-view springs.
        mFloatingView.setAlpha(0f);
        mHandler.sendEmptyMessageDelayed(1, (long) HwSpringAnimationManager.getInstance().getStartDelayTime());
        mRemoveStartMessageMap.put(1, "saveRemoveStartMessage");
        HwSpringAnimationUtils.getInstance().saveRemoveStartMessageRunnable(mRemoveStartMessageRunnable);
        HwSpringAnimationManager.getInstance().startSurfaceAnimation();
        HwSpringAnimationManager.getInstance().startFloatViewAnimation();
    }

    /**
     * convert percent for oval round corner change.
     *
     * @param percent Animation percent index.
     * @param start Interpolator for start percent index.
     * @param end Interpolator for end percent index.
     * @param percentInterpolator Percent Interpolator.
     * @return Percent based on interpolator.
     */
    protected float convertInterpolatorPercent(float percent, float start, float end,
            Interpolator percentInterpolator) {
        // The percent is first mapped into the [start, end] window and then eased; a null
        // interpolator leaves the mapped value linear.
        if (percentInterpolator != null) {
            return percentInterpolator.getInterpolation(convertPercent(percent, start, end));
        }
        return convertPercent(percent, start, end);
    }

    float convertPercent(float percent, float start, float end) {
        // Returns 0 when percent is at or before start, and also for an empty or reversed range; 1
        // when percent is at or past end. For example, start 0.2, end 0.5 and percent 0.35 give
        // 0.15 / 0.3 = 0.5.
        if (start >= percent || start >= end) {
            return 0.f;
        }
        if (percent >= end) {
            return 1f;
        }
        return (percent - start) / (end - start);
    }

    /**
     * Subclass curve for the opacity of targets with mode 0; a result of exactly 1 is lowered to
     * 0.99 by the callers.
     */
    abstract float getWindowAlphaInterpolation(float percent);

    /**
     * Subclass curve that drives size, centre and corner growth through
     * LaunchProgressParams.mProgress.
     */
    abstract float getViewInterpolation(float percent);

    /**
     * Subclass curve for how much of the aspect-ratio crop is released, read in clipWindowCrop
     * from the raw percent.
     */
    protected abstract float getWindowCropInterpolation(float percent);

    /**
     * get corner based on icon width.
     *
     * @param viewWidth Icon width.
     * @return Icon corner.
     */
    abstract float getCorner(float viewWidth);

    private float getWindowCorner() {
        // Without an origin view, or when the source radius is exactly 0, the default 16dp radius
        // is used instead.
        if (mOriginView == null) {
            return getDefaultScreenCorner();
        }
        float cornerRadius =
                mIsStartMiddleGround
                        ? MiddleGroundUtils.getMiddleWindowCornerRadius()
                        : RoundCornerProcessUtil.getWindowCornerRadius(mOriginView.getContext());
        if (Float.compare(cornerRadius, 0f) == 0) {
            return getDefaultScreenCorner();
        }
        return cornerRadius;
    }

    private float getDefaultScreenCorner() {
        // With no view there is no density to scale by, so the corner is 0. At density 3 the 16dp
        // default is 48px.
        if (mOriginView == null) {
            return 0;
        }
        // default 16dp for app corner radius
        float defaultAppCornerRadiusInDp = 16f;
        return defaultAppCornerRadiusInDp * mOriginView.getResources().getDisplayMetrics().density;
    }

    private void applyToLauncher(float percent) {
        if (mBackgroundScaleAnimator == null) {
            return;
        }
        // The background shrinks from scale 1 toward 0.9; for example, an eased percent of 0.5
        // gives 1 - 0.5 * 0.1 = 0.95.
        float deltaScale = 1f - 0.9f;
        float scale = 1 - (mBackgroundInterpolator.getInterpolation(percent) * deltaScale);
        mBackgroundScaleAnimator.updateScale(scale, scale);

        if (MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE) {
            // alpha goes from 1 at full scale to 0 at the smallest scale
            float multiple = 1f / deltaScale;
            // With multiple 10 this is 10 * scale - 9: scale 1 gives alpha 1, 0.95 gives 0.5 and
            // 0.9 gives 0. Float rounding of 1 - 0.9 can leave a tiny residue at the ends.
            float alpha = scale * multiple + 1f - multiple;
            mBackgroundScaleAnimator.updateAlpha(alpha);
        }
    }

    /**
     * applyToApp
     *
     * @param percent [0,1]
     */
    public void applyToApp(float percent) {
        // The window rect is used as is; the icon rect may be rotated into the recents'
        // fake-landscape frame by getWinFromRectF.
        RectF windowRectF = new RectF(mWindowRect);
        RectF viewRectF = getWinFromRectF(mViewRect, mWindowRect);
        // init progress params.
        LaunchProgressParams progressParams = getProgressParams(percent, viewRectF, windowRectF);
        // A null param set or missing targets skips the surface update for this frame, while the
        // launcher and view updates still run.
        if (progressParams == null || mTargets == null) {
            return;
        }
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParamsArr =
                new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[mTargets.length];
        // Each target gets its own SurfaceParams at the same array index, so the array order
        // matches mTargets.
        for (int i = surfaceParamsArr.length - 1; i >= 0; i--) {
            surfaceParamsArr[i] = applyToOneAppTarget(mTargets[i], progressParams, windowRectF, percent);
            // With the turbo switch, targets of activityType 1 and mode 0 are handed over for
            // asynchronous animation: softer values (0.9, 2000) while a gesture is moving, stiffer
            // ones (1.0, 20000) otherwise.
            if (RecentsAnimUtils.getAnimationTurboSwitch()
                    && mTargets[i].activityType == 1
                    && mTargets[i].mode == 0) {
                surfaceParamsArr[i].asyncAnimation();

                boolean isGesture = LauncherAnimUtils.isGestureMoving();
                float damping = isGesture ? 0.9f : 1.0f;
                float stiffness = isGesture ? 2000.f : 20000.f;
                surfaceParamsArr[i].setAnimateParam(damping, stiffness, 0.0f);
            }
        }
        // A failure in scheduleApply is logged and swallowed, so one bad frame does not stop the
        // animator.
        try {
            mSyncRtTransactionApplier.scheduleApply(surfaceParamsArr);
        } catch (Exception ex) {
            // the surface may no longer be valid; log and go on.
            Logger.err(TAG, "Surface throw exception.");
        }
    }

    private void applyToMultiApp(float percent) {
        // The window rect here is the bounding box of both split windows, so the whole pair scales
        // as one unit toward the icon.
        RectF windowRectF = getSplitWinToRectF(mWindowRect);
        RectF viewRectF = getWinFromRectF(mViewRect, mWindowRect);
        // init progress params.
        LaunchProgressParams progressParams = getProgressParams(percent, viewRectF, windowRectF);
        if (progressParams == null) {
            return;
        }
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParamsArr =
                new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[mTargets.length];
        for (int i = surfaceParamsArr.length - 1; i >= 0; i--) {
            surfaceParamsArr[i] = applyToMultiAppTarget(mTargets[i], progressParams, windowRectF, percent);
        }
        mSyncRtTransactionApplier.scheduleApply(surfaceParamsArr);
    }

    private SyncRtSurfaceTransactionApplierCompat.SurfaceParams applyToMultiAppTarget(RemoteAnimationTargetCompat target,
            LaunchProgressParams progressParams, RectF windowRectF, float percent) {
        // The crop starts from the target's own local bounds moved to its screen position, not
        // from mWindowRect as in the single-window path.
        Rect cropRect = new Rect(target.localBounds);
        cropRect.offsetTo(target.position.x, target.position.y);
        calculateWindowCrop(cropRect, progressParams, target, windowRectF);
        Matrix matrix = new Matrix();
        float windowCrop = getWindowCropScale(progressParams);
        float windowCorner = getWindowCorner(target, percent, progressParams, windowCrop);
        float alpha = 1f;
        Rect sourceContainerBounds = cropRect;
        // Targets with mode 0 are moved, cropped and rounded as one half of the split; the other
        // modes keep their own geometry.
        if (target.mode == 0) {
            translateSplitWindow(cropRect, windowRectF, matrix, target, progressParams);
            cropRoundCorner(target, cropRect, windowCorner);
            alpha = getWindowAlphaInterpolation(percent);
            // An alpha of exactly 1 is lowered to 0.99, so the surface is never given full opacity
            // during the launch.
            if (Float.compare(alpha, 1f) == 0) {
                alpha -= 0.01f;
            }
            openAppAnimTrace(matrix, alpha);
        } else if (target.mode == 100) {
            // Position moves linearly from startBounds to the current bounds by mProgress; for
            // example, left 100 to 300 at progress 0.5 gives 200. Without both bounds the matrix
            // stays identity and the computed crop is used.
            if (target.getBounds() != null && target.startBounds != null) {
                float translateX = (target.getBounds().left - target.startBounds.left) * progressParams.mProgress
                        + target.startBounds.left;
                float translateY = (target.getBounds().top - target.startBounds.top) * progressParams.mProgress
                        + target.startBounds.top;
                matrix.setTranslate(translateX, translateY);
                sourceContainerBounds = target.sourceContainerBounds;
            }
        } else {
            // Any other target stays in place at 0.99 alpha, cropped to its own container bounds.
            matrix.setTranslate(target.position.x, target.position.y);
            alpha = 0.99f;
            sourceContainerBounds = target.sourceContainerBounds;
        }
        return new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(target.leash)
                .withMatrix(matrix)
                .withWindowCrop(sourceContainerBounds)
                .withAlpha(alpha)
                .withCornerRadius((RoPropConstant.IS_ENABLE_APP_LAUNCH_ANIM_RIGHT_ANGLE ||
                        isSplitBar(target.taskId)) ? 0 : windowCorner)
                .build();
    }

    private SyncRtSurfaceTransactionApplierCompat.SurfaceParams applyToOneAppTarget(RemoteAnimationTargetCompat target,
                                                                                    LaunchProgressParams progressParams,
                                                                                    RectF windowRectF,
                                                                                    float percent) {
        // The crop starts from the full launch window and is then shrunk to the icon's aspect
        // ratio for this frame.
        Rect cropRect = new Rect(mWindowRect);
        calculateWindowCrop(cropRect, progressParams, target, windowRectF);
        Matrix matrix = new Matrix();
        float windowCropScale = getWindowCropScale(progressParams);
        float windowCorner = getWindowCorner(target, percent, progressParams, windowCropScale);
        float alpha = 1f;
        // Mode-100 and other targets replace this crop with their own container bounds below.
        Rect sourceContainerBounds = cropRect;
        if (target.mode == 0) {
            translateOneWindow(cropRect, windowRectF, matrix, target, progressParams);
            alpha = getWindowAlphaInterpolation(percent);
            if (Float.compare(alpha, 1f) == 0) {
                alpha -= 0.01f;
            }
            openAppAnimTrace(matrix, alpha);
        } else if (target.mode == 100) {
            if (target.getBounds() != null && target.startBounds != null) {
                float translateX = (target.getBounds().left - target.startBounds.left) * progressParams.mProgress
                        + target.startBounds.left;
                float translateY = (target.getBounds().top - target.startBounds.top) * progressParams.mProgress
                        + target.startBounds.top;
                matrix.setTranslate(translateX, translateY);
                sourceContainerBounds = target.sourceContainerBounds;
            }
        } else {
            matrix.setTranslate(target.position.x, target.position.y);
            alpha = 0.99f;
            sourceContainerBounds = target.sourceContainerBounds;
        }
        return new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(target.leash)
                .withMatrix(matrix)
                .withWindowCrop(sourceContainerBounds)
                .withAlpha(alpha)
                .withCornerRadius(RoPropConstant.IS_ENABLE_APP_LAUNCH_ANIM_RIGHT_ANGLE ? 0 : windowCorner)
                .build();
    }

    private void cropRoundCorner(RemoteAnimationTargetCompat target, Rect cropRect, float windowCorner) {
        // Grows the crop by the corner radius on the edge that faces the other split window; for
        // example, a top window with a 30px corner gets its bottom extended by 30. Other locations
        // are left unchanged.
        switch (getSplitTargetWindowLocationType(target)) {
            case WINDOW_OF_TOP_SOPLIT:
                cropRect.bottom += windowCorner;
                break;
            case WINDOW_OF_BOTTOM_SOPLIT:
                cropRect.top -= windowCorner;
                break;
            case WINDOW_OF_LEFT_SOPLIT:
                cropRect.right += windowCorner;
                break;
            case WINDOW_OF_RIGHT_SOPLIT:
                cropRect.left -= windowCorner;
                break;
            default:
                break;
        }
    }

    private void translateOneWindow(Rect cropRect, RectF windowRectF, Matrix matrix, RemoteAnimationTargetCompat target
            , LaunchProgressParams progressParams) {
        // Matrix order: preTranslate moves the window centre to the origin, preScale shrinks it,
        // and postTranslate places it at the interpolated centre. A 1080x2340 window at scale 0.2
        // with centre (200, 300) maps its corner (0, 0) to (-108, -234) + (200, 300) = (92, 66).
        float windowCropScale = getWindowCropScale(progressParams);
        matrix.preScale(windowCropScale, windowCropScale);
        // canvas默认是以中心点为基准
        matrix.preTranslate(-windowRectF.centerX(), -windowRectF.centerY());
        matrix.postTranslate(progressParams.mCenterX, progressParams.mCenterY);
        // When magic-window rotation is supported and the target sits right of 0, the scaled x
        // offset is added to the matrix and the crop is shifted left into target-local
        // coordinates.
        if (target != null && MagicWindowUtils.isSupportMagicWindowOfRotation() && target.position.x > 0) {
            int left = cropRect.left;
            matrix.postTranslate(target.position.x * windowCropScale, 0);
            cropRect.left = left - target.position.x;
            cropRect.right -= left;
        }

        // A target placed below y = 0 gets the scaled y offset added to the matrix, and its crop
        // moved up by that offset.
        if (target != null && target.position.y > 0) {
            int top = cropRect.top;
            matrix.postTranslate(0, target.position.y * windowCropScale);
            cropRect.top = top - target.position.y;
            cropRect.bottom -= target.position.y;
        }
    }

    private void translateSplitWindow(Rect cropRect, RectF windowRectF, Matrix matrix,
                                      RemoteAnimationTargetCompat target, LaunchProgressParams progressParams) {
        // Same centring scale as translateOneWindow; then each split half is shifted by its scaled
        // offset, corrected by the adjust vector, and its crop is moved into target-local
        // coordinates.
        float windowCropScale = getWindowCropScale(progressParams);
        matrix.preScale(windowCropScale, windowCropScale);
        // canvas默认是以中心点为基准
        matrix.preTranslate(-windowRectF.centerX(), -windowRectF.centerY());
        matrix.postTranslate(progressParams.mCenterX, progressParams.mCenterY);
        // Holds [x, y], of which at most one entry is nonzero, chosen by whether the split is
        // stacked or side by side.
        float[] splitWindowAdjust = getSplitWinAdjustDirection(progressParams);
        switch (getSplitTargetWindowLocationType(target)) {
            case WINDOW_OF_TOP_SOPLIT: {
                int top = cropRect.top;
                matrix.postTranslate(0, target.position.y * windowCropScale - splitWindowAdjust[1]);
                // On the top window the crop's top edge is moved by the same adjust amount that
                // the matrix subtracts, which keeps the content aligned.
                cropRect.top = top - target.position.y + (int) splitWindowAdjust[1];
                cropRect.bottom -= target.position.y;
                break;
            }
            case WINDOW_OF_BOTTOM_SOPLIT: {
                int top = cropRect.top;
                matrix.postTranslate(0, target.position.y * windowCropScale - splitWindowAdjust[1]);
                cropRect.top = top - target.position.y;
                cropRect.bottom = cropRect.bottom - top + (int) splitWindowAdjust[1];
                break;
            }
            case WINDOW_OF_LEFT_SOPLIT: {
                int left = cropRect.left;
                matrix.postTranslate(target.position.x * windowCropScale - splitWindowAdjust[0], 0);
                cropRect.left = left - target.position.x + (int) splitWindowAdjust[0];
                cropRect.right -= target.position.x;
                break;
            }
            case WINDOW_OF_RIGHT_SOPLIT: {
                int left = cropRect.left;
                matrix.postTranslate(target.position.x * windowCropScale - splitWindowAdjust[0], 0);
                cropRect.left = left - target.position.x;
                cropRect.right = cropRect.right - left + (int) splitWindowAdjust[0];
                break;
            }
            case WINDOW_OF_SPLIT_BAR: {
                // Split windows sharing a left edge are stacked, so the bar moves vertically;
                // otherwise it moves horizontally.
                if (mPrimWindowRect.left == mSecWindowRect.left) {
                    int top = cropRect.top;
                    matrix.postTranslate(0, target.position.y * windowCropScale - splitWindowAdjust[1]);
                    cropRect.top = top - target.position.y;
                    cropRect.bottom -= top;
                } else {
                    int left = cropRect.left;
                    matrix.postTranslate(target.position.x * windowCropScale - splitWindowAdjust[0], 0);
                    cropRect.left = left - target.position.x;
                    cropRect.right -= left;
                }
                break;
            }
            default:
                Logger.warn(TAG, "the window is not match");
                break;
        }
    }

    private float getWindowCorner(RemoteAnimationTargetCompat target, float percent,
            LaunchProgressParams progressParams, float windowCropScale) {
        float windowCornerTmp = 0;
        // The corner is 0 for targets other than mode 0, and whenever the icon base width is 0,
        // which would otherwise divide by zero.
        if ((target == null || target.mode == 0) &&
                progressParams != null && progressParams.mViewBaseWidth != 0) {
            float change = 0.2f;
            float maxChange = 0.5f;
            float percentTmp = convertInterpolatorPercent(percent, change, maxChange,
                    mWindowCornerInterpolator);
            // Up to percent 0.2 the corner grows with the icon. After that it starts from the
            // grown corner at 0.2 and blends toward mWindowCorner, with the eased percent over
            // 0.2–0.5. Dividing by the crop scale offsets the matrix scale applied to the surface.
            if (percent > change) {
                float viewAnimInterPercent = getViewInterpolation(change);
                float multiplyRatio = 1.f;
                // This branch always uses widths, whichever side mIsWidthAligned picks.
                float cornerMultiplyRatio =
                        multiplyRatio + (progressParams.mWindowBaseWidth - progressParams.mViewBaseWidth)
                                * viewAnimInterPercent / progressParams.mViewBaseWidth;
                float colorCorner = mViewCorner * cornerMultiplyRatio;
                windowCornerTmp = (colorCorner + (mWindowCorner - colorCorner) * percentTmp) / windowCropScale;
                if (GestureUtil.isCompressionTarget(target)) {
                    // Compression targets get 70% of the computed radius.
                    windowCornerTmp *= 0.7f;
                }
            } else {
                // Corner scales by how far the icon has grown along its aligned side. Icon corner
                // 40, icon width 200, window 1000 and progress 0.1 give 40 * 1.4 = 56, divided by
                // crop scale 0.28 for 200.
                float multiplyRatio = progressParams.mIsWidthAligned ?
                        (progressParams.mWindowBaseWidth - progressParams.mViewBaseWidth)
                                * progressParams.mProgress / progressParams.mViewBaseWidth :
                        (progressParams.mWindowBaseHeight - progressParams.mViewBaseHeight)
                                * progressParams.mProgress / progressParams.mViewBaseHeight;
                float addRatio = 1.f;
                float cornerMultiplyRatio = addRatio + multiplyRatio;
                windowCornerTmp = mViewCorner * cornerMultiplyRatio / windowCropScale;
            }
        }
        return windowCornerTmp;
    }

    protected float getWindowCropScale(LaunchProgressParams progressParams) {
        // Scale of the window relative to its full size along the aligned side: with icon width
        // 200 and window 1000, progress 0 gives 0.2, 0.5 gives 0.6 and 1 gives 1. The window base
        // size must be nonzero.
        return progressParams.mIsWidthAligned ?
                (progressParams.mViewBaseWidth + (progressParams.mWindowBaseWidth - progressParams.mViewBaseWidth)
                        * progressParams.mProgress) / progressParams.mWindowBaseWidth :
                (progressParams.mViewBaseHeight + (progressParams.mWindowBaseHeight - progressParams.mViewBaseHeight)
                        * progressParams.mProgress) / progressParams.mWindowBaseHeight;
    }

    /**
     * get progress zoom params.
     *
     * @param percent Animation percent index.
     * @param scaleRect Scale Rect.
     * @param windowRect Window Rect.
     * @return Scale params based on percentIndex.
     */
    public LaunchProgressParams getProgressParams(float percent, RectF scaleRect, RectF windowRect) {
        // Returns null if either rect is null; both rects are copied, so later changes to the
        // arguments do not alter the returned params.
        if (scaleRect == null || windowRect == null) {
            Logger.warn(TAG, "getProgressParams failed! viewRect or windowRect is null, can't calculate!");
            return null;
        }
        float viewAnimPercent = getViewInterpolation(percent);
        RectF viewRectfInit = new RectF(scaleRect);
        RectF windowRectInit = new RectF(windowRect);
        return new LaunchProgressParams(percent, viewAnimPercent, viewRectfInit, windowRectInit);
    }

    /**
     * calculate the windows clipping area.
     *
     * @param cropRect the position of original window and will be change to the clipping.
     * @param progressParams the scale for window to dock.
     * @param target the target.
     * @param windowRectF the real size of window.
     */
    protected void calculateWindowCrop(Rect cropRect, LaunchProgressParams progressParams,
                                       RemoteAnimationTargetCompat target, RectF windowRectF) {
        // With a null argument the call only logs, and cropRect keeps its incoming bounds.
        if (cropRect == null || progressParams == null || windowRectF == null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "calculateWindowCrop rect=%s,progressParams=%s,target=%s"
                    + ",windowRect=%s", cropRect, progressParams,target, windowRectF));
            return;
        }

        // Both stay 0 for a null target, which, together with the null check below, lets the side
        // trim apply unconditionally.
        int clipRectMinLength = 0;
        int sourceContainerBoundsMinLength = 0;
        if (target != null) {
            clipRectMinLength = Math.min(target.clipRect.width(), target.clipRect.height());
            sourceContainerBoundsMinLength = Math.min(target.sourceContainerBounds.width(),
                    target.sourceContainerBounds.height());
        }

        int confSize = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        // In portrait with a positive side width, the crop loses that width on the left and right,
        // for a null target or when the target's clip is narrower than its container by exactly
        // two side widths. For example, container 1080, side 20 and clip 1040 match.
        if (progressParams.mIsPortrait && confSize > 0 && (target == null ||
                clipRectMinLength == (sourceContainerBoundsMinLength - 2 * confSize))) { // 2: Two side, left and right.
            cropRect.left = cropRect.left + confSize;
            cropRect.right = cropRect.right - confSize;
        }
        clipWindowCrop(cropRect, progressParams, windowRectF, getSplitTargetWindowLocationType(target));
    }

    private void clipWindowCrop(Rect cropRect, LaunchProgressParams progressParams, RectF windowRectF, int position) {
        // Kept size = icon-shaped size + (window size - icon-shaped size) * crop interpolation;
        // the rest is passed to clipWindowSize for removal. A square icon on a 1000x2000 portrait
        // window keeps 1000 of 2000 height at interpolation 0, trimming 500 from the top and
        // bottom.
        float windowCropInterpolation = getWindowCropInterpolation(progressParams.mPercent);
        float viewWHScale = progressParams.mViewBaseWidth / progressParams.mViewBaseHeight;
        // 获取窗口目标高度、宽度，窗口宽高等比变换
        float mapMinHeight = progressParams.mWindowBaseHeight * viewWHScale;
        float mapMinWidth = progressParams.mWindowBaseWidth / viewWHScale;
        // 保留尺寸=小图尺寸+（窗口尺寸-小图尺寸）*插值，其余部分被裁切
        if (progressParams.mIsPortrait) {
            if (progressParams.mIsWidthAligned) {
                int clipSize =
                        (int) (mapMinWidth + (windowRectF.height() - mapMinWidth) * windowCropInterpolation);
                clipWindowSize(cropRect, 0, (int) windowRectF.height() - clipSize, position);
            } else {
                int clipSize = (int) (mapMinHeight + (windowRectF.width() - mapMinHeight) * windowCropInterpolation);
                clipWindowSize(cropRect, (int) windowRectF.width() - clipSize, 0, position);
            }
        } else {
            if (progressParams.mIsWidthAligned) {
                int clipSize = (int) (mapMinWidth + (windowRectF.width() - mapMinWidth) * windowCropInterpolation);
                clipWindowSize(cropRect, (int) windowRectF.width() - clipSize, 0, position);
            } else {
                int clipSize = (int) (mapMinHeight + (windowRectF.height() - mapMinHeight) * windowCropInterpolation);
                clipWindowSize(cropRect, 0, (int) windowRectF.height() - clipSize, position);
            }
        }
    }

    private void clipWindowSize(Rect cropRect, int clipSizeW, int clipSizeH, int position) {
        // Half of the removed size is taken from each side; integer division drops odd pixels, so
        // a removal of 7 trims 3 per side.
        int matrixScaleW = clipSizeW / 2;
        int matrixScaleH = clipSizeH / 2;
        // Each split half is trimmed only on its outer edge along the split axis, and on both
        // sides along the other axis, so the inner edges stay joined.
        if (position == WINDOW_OF_TOP_SOPLIT) {
            cropRect.top += matrixScaleH;
            cropRect.inset(matrixScaleW, 0);
        } else if (position == WINDOW_OF_BOTTOM_SOPLIT) {
            cropRect.bottom -= matrixScaleH;
            cropRect.inset(matrixScaleW, 0);
        } else if (position == WINDOW_OF_LEFT_SOPLIT) {
            cropRect.left += matrixScaleW;
            cropRect.inset(0, matrixScaleH);
        } else if (position == WINDOW_OF_RIGHT_SOPLIT) {
            cropRect.right -= matrixScaleW;
            cropRect.inset(0, matrixScaleH);
        } else if (position == WINDOW_OF_SPLIT_BAR) {
            cropRect.inset(mPrimWindowRect.left == mSecWindowRect.left ? matrixScaleW : 0,
                    mPrimWindowRect.left == mSecWindowRect.left ? 0 : matrixScaleH);
        } else if ((position == WINDOW_OF_DEFAULT) && (mPrimWindowRect != null)) {
            Logger.dbg(TAG, "WINDOW_OF_DEFAULT is not clip");
        } else {
            // The non-split case trims evenly on all four sides.
            cropRect.inset(matrixScaleW, matrixScaleH);
        }
    }

    private RectF getWinFromRectF(RectF windowRectF, Rect realRect) {
        // The icon rect is rounded to whole pixels. It is rotated into the recents' frame only
        // when recents is landscape, the window is wider than tall and fake rotation is enabled.
        Rect viewRect = new Rect();
        windowRectF.round(viewRect);
        if (RecentsAnimUtils.isRecentsOriLandscape() && realRect.width() > realRect.height()
                && RecentsOrientedState.isRecentsFakeRotateEnable()) {
            Point screenSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
            RecentsAnimUtils.getRecentsOrientationHandler().transitionRect(viewRect, screenSize, false);
        }
        RectF viewRectF = new RectF();
        viewRectF.set(viewRect);
        return viewRectF;
    }

    protected RectF getWinRect4IconView(Rect windowRect) {
        // A null window gives an empty rect. Unlike getWinFromRectF, this needs no fake-rotation
        // flag and transforms with the true flag.
        if (windowRect == null) {
            return new RectF();
        }
        Rect windowRectFrom = new Rect(windowRect);
        if (RecentsAnimUtils.isRecentsOriLandscape() && windowRect.width() > windowRect.height()) {
            Point screenSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
            RecentsAnimUtils.getRecentsOrientationHandler().transitionRect(windowRectFrom, screenSize, true);
        }
        return new RectF(windowRectFrom);
    }

    private float getSplitWindowRatio(Rect realRect) {
        // Fraction of the combined split extent taken by realRect. Stacked halves of 1200 out of
        // 2400 give 0.5. Without split rects the ratio is 1.
        if (mPrimWindowRect == null || mSecWindowRect == null) {
            return 1;
        }
        if (mPrimWindowRect.left == mSecWindowRect.left) {
            return realRect.height() * 1f / (mSecWindowRect.bottom - mPrimWindowRect.top);
        }
        return realRect.width() * 1f / (mSecWindowRect.right - mPrimWindowRect.left);
    }

    protected RectF getSplitWinToRectF(Rect primWindowRect) {
        // Returns the bounding box of the two split windows, or an empty rect when they are not
        // set. It is rotated for landscape recents when the passed rect is wider than tall.
        if (mTargets == null) {
            Logger.warn(TAG, "the mTargets is null");
            return new RectF();
        }
        Rect rect = new Rect();

        if (mPrimWindowRect != null && mSecWindowRect != null) {
            rect.left = Math.min(mPrimWindowRect.left, mSecWindowRect.left);
            rect.top = Math.min(mPrimWindowRect.top, mSecWindowRect.top);
            rect.right = Math.max(mPrimWindowRect.right, mSecWindowRect.right);
            rect.bottom = Math.max(mPrimWindowRect.bottom, mSecWindowRect.bottom);
        }
        if (RecentsAnimUtils.isRecentsOriLandscape() && primWindowRect.width() > primWindowRect.height()) {
            Point screenSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
            RecentsAnimUtils.getRecentsOrientationHandler().transitionRect(rect, screenSize, false);
        }
        return new RectF(rect);
    }

    private float[] getSplitWinAdjustDirection(LaunchProgressParams progressParams) {
        float[] direction = new float[2];
        // Without split rects both entries stay 0, so the split translation gets no correction.
        if ((mPrimWindowRect == null) || (mSecWindowRect == null)) {
            return direction;
        }
        if (mPrimWindowRect.left == mSecWindowRect.left) {
            direction[0] = 0;
            float ratio = getSplitWindowRatio(mPrimWindowRect);
            // Adjust = icon base size * (ratio - 0.5) * (1 - crop scale). It is 0 for an even
            // split and at full scale; icon height 200, ratio 0.6 and crop scale 0.2 give 16.
            direction[1] = progressParams.mViewBaseHeight * (ratio - 0.5f) * (1 - getWindowCropScale(progressParams));
        } else {
            direction[0] = progressParams.mViewBaseWidth * (getSplitWindowRatio(mPrimWindowRect) - 0.5f) *
                    (1 - getWindowCropScale(progressParams));
            direction[1] = 0;
        }
        return direction;
    }

    private int getSplitTargetWindowLocationType(RemoteAnimationTargetCompat target) {
        // The default type is returned for non-split states, null targets and targets other than
        // mode 0; this is what lets clipWindowSize and cropRoundCorner treat them alike.
        if (mPrimWindowRect == null || target == null || target.mode != 0)  {
            return WINDOW_OF_DEFAULT;
        }
        if (mSecWindowRect == null) {
            return WINDOW_OF_DEFAULT;
        }
        if (isSplitBar(target.taskId)) {
            return WINDOW_OF_SPLIT_BAR;
        }
        Rect targetWindow = getTargetWindow(target);
        // With stacked windows a target whose top equals the primary's top is the top half; any
        // other target is treated as the bottom half, and the same holds for left and right.
        if (mPrimWindowRect.left == mSecWindowRect.left) {
            if (targetWindow.top == mPrimWindowRect.top) {
                return WINDOW_OF_TOP_SOPLIT;
            } else {
                return WINDOW_OF_BOTTOM_SOPLIT;
            }
        } else {
            if (targetWindow.left == mPrimWindowRect.left) {
                return WINDOW_OF_LEFT_SOPLIT;
            } else {
                return WINDOW_OF_RIGHT_SOPLIT;
            }
        }
    }

    /**
     * get target bounds.
     *
     * @param targets RemoteAnimationTargetCompat Array
     * @return target bounds.
     */
    protected List<Rect> getTwoSplitTargetBounds(RemoteAnimationTargetCompat[] targets) {
        // Collects every target with mode 0 that is not the split bar, in array order, whatever
        // their number; the caller checks for exactly two. targets must not be null.
        List<Rect> list = new ArrayList<>();
        for (RemoteAnimationTargetCompat target : targets) {
            if ((target.mode == 0) && !isSplitBar(target.taskId)) {
                list.add(getTargetWindow(target));
            }
        }
        return list;
    }

    private Rect getTargetWindow(RemoteAnimationTargetCompat target) {
        // A null target falls back to mWindowRect itself, not a copy.
        if (target == null) {
            Logger.warn(TAG, "the RemoteAnimationTargetCompat is null");
            return mWindowRect;
        }
        Rect rect = new Rect();
        // Size comes from the container bounds and position from target.position, giving the
        // target's window in screen coordinates.
        rect.set(0, 0, target.sourceContainerBounds.width(), target.sourceContainerBounds.height());
        rect.offsetTo(target.position.x, target.position.y);
        return rect;
    }

    /**
     * True only for exactly two app windows with mode 0 that are not the split bar; one or three
     * such windows are handled as a single-window launch.
     */
    public boolean isSplitScreen() {
        if (mTargets == null) {
            return false;
        }
        int num = 0;
        for (RemoteAnimationTargetCompat target : mTargets) {
            if ((target.mode == 0) && !isSplitBar(target.taskId)) {
                num += 1;
            }
        }
        return num == 2;
    }
    private void openAppAnimTrace(Matrix matrix, float alpha) {
        if (!SystemTraceHelper.IS_TRACER_ENABLED) {
            return;
        }
        // Matrix indices 0 and 4 hold the x and y scale, 2 and 5 the x and y translation.
        float[] values = new float[9];
        matrix.getValues(values);
        SystemTraceHelper.traceOnceOnUiThread("launcher:app_open:1:[" + values[0] + ", " + values[4]
                + ", " + values[2] + ", " + values[5] + ", " + alpha + "]");
    }

    private boolean isSplitBar(int taskId) {
        // A negative task id is how the split bar target is recognised everywhere in this class.
        return taskId < 0;
    }

    private void startViewSpringAnimation() {
        Logger.info(TAG, "hwspringAnimation RT view spring Animation has been resumed");
        // The spring is composed before the event is set and the background animation is started,
        // so the started animation has its scale values.
        composeViewAnimation();
        HwSpringAnimationManager.getInstance().setViewAnimationEvent(
                HwSpringAnimationManager.AnimationEvent.APP_START_EVENT);
        HwSpringAnimationManager.getInstance().startBackgroundAnimation();
    }

    private void composeViewAnimation() {
        final View view = mBackgroundScaleAnimator.mBackgroundView;
        View dragLayer = view;
        // A fully transparent background view is swapped for the drag layer, so the scale still
        // affects something visible.
        if (Float.compare(dragLayer.getAlpha(), 0f) == 0) {
            dragLayer = Launcher.getLauncher().getDragLayer();
        }
        HwSpringAnimation.SpringAnimationArgs springAnimationArgs =
                new HwSpringAnimation.SpringAnimationArgs(
                        0.2733f,
                        1.157f,
                        dragLayer);
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();
        HwSpringAnimation hwViewSpringAnimation =
                hwSpringAnimationManager.getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.VIEW);

        // The background springs from scale 1 to 0.88, on both axes.
        springAnimationArgs.setValue(1, 0.88f);
        // 正在做概览模糊动效且文件夹未打开时，不需要做背景的scale动效
        if (!UnifiedBlurUtils.isSupportOverViewBlur()
                || HwSpringAnimationUtils.getInstance().getIsFolderOpen()
                || !UnifiedBlurAnimationHelper.isDoingOverViewAnim()) {
            hwViewSpringAnimation.setScaleX(springAnimationArgs);
            hwViewSpringAnimation.setScaleY(springAnimationArgs);
        }
    }

    private void composeSurfaceAndIconAnimation() {
        // The surface spring is always composed; the float-view springs are added only when the
        // manager needs float views.
        composeSurfaceAnimation();
        if (RtFloatViewManager.getInstance().isNeedFloatView()) {
            Matrix matrixFrom = new Matrix();
            Matrix matrixTo = new Matrix();
            RectF cropFrom = new RectF();
            RectF cropTo = new RectF();
            HwSpringAnimation.ValueState<Float> windowCorner = new HwSpringAnimation.ValueState<>();
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "launchAnimation cropFrom=%s,cropTo=%s,matrixFrom=%s,matrixTo=%s",
                    cropFrom, cropTo, matrixFrom, matrixTo));
            // A null target makes the crop use default location; the same corner holder receives
            // from at percent 0 and to at percent 1.
            calculateSurfaceAnimationProperties(0f, null, cropFrom, matrixFrom, windowCorner);
            calculateSurfaceAnimationProperties(1f, null, cropTo, matrixTo, windowCorner);
            HwSpringAnimationManager.AnimationArgsPack argsPack = new HwSpringAnimationManager.AnimationArgsPack(
                    matrixFrom, matrixTo, cropFrom, cropTo, windowCorner);
            composeFgIconAnimation(argsPack);
            composeBgAndWindowAnimation(argsPack);
        }
    }

    private void composeSurfaceAnimation() {
        // The first non-null target with mode 0 drives the surface spring.
        final RemoteAnimationTargetCompat targetApp = mTargets != null
                ? Arrays.stream(mTargets)
                        .filter(t -> t != null && t.mode == 0)
                        .findFirst()
                        .orElse(null)
                : null;
        SurfaceControlCompat surfaceControl = null;
        float alpha = 0F;
        // Without task info or a base activity, the spring gets no surface control and alpha stays
        // 0 at both ends; otherwise the surface stays fully opaque and the package name is
        // recorded.
        if (targetApp != null && targetApp.taskInfo != null
                && targetApp.taskInfo.baseActivity != null) {
            alpha = 1.0F;
            surfaceControl = targetApp.leash;
            HwSpringAnimationUtils.getInstance().setLaunchAppName(targetApp.taskInfo.baseActivity.getPackageName());
        }

        float startResponse = HwSpringAnimationUtils.getResponseStartIfFoldDevice2();
        HwSpringAnimation.SpringAnimationArgs springAnimationArgs = new HwSpringAnimation.SpringAnimationArgs(
                startResponse,
                1.157f,
                surfaceControl != null ? surfaceControl.getSurfaceControl() : null);
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();

        Matrix matrixFrom = new Matrix();
        Matrix matrixTo = new Matrix();
        RectF cropFrom = new RectF();
        RectF cropTo = new RectF();
        HwSpringAnimation.ValueState<Float> windowCorner = new HwSpringAnimation.ValueState<>();
        calculateSurfaceAnimationProperties(0f, targetApp, cropFrom, matrixFrom, windowCorner);
        calculateSurfaceAnimationProperties(1f, targetApp, cropTo, matrixTo, windowCorner);
        HwSpringAnimation hwStartSpringAnimation =
                hwSpringAnimationManager.getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE);

        hwStartSpringAnimation.setTranslationAndScale(matrixFrom, matrixTo, springAnimationArgs);
        hwStartSpringAnimation.setWindowCrop(cropFrom, cropTo, springAnimationArgs);

        // The args object is reused, so each setValue must come just before the setter that reads
        // it; the matrix and crop setters take their values directly.
        springAnimationArgs.setValue(windowCorner.getFrom(), windowCorner.getTo());
        hwStartSpringAnimation.setRoundCornerRadius(springAnimationArgs);
        springAnimationArgs.setValue(alpha, alpha);
        hwStartSpringAnimation.setAlpha(springAnimationArgs);
    }

    private void composeBgAndWindowAnimation(HwSpringAnimationManager.AnimationArgsPack argsPack) {
        // The background and the starting-window float views follow the same crop, matrix and
        // corner and differ only in alpha.
        composeIconAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG, argsPack);
        composeIconAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW, argsPack);
    }

    private void composeIconAnimation(HwSpringAnimationManager.HwAnimatorType type,
        HwSpringAnimationManager.AnimationArgsPack argsPack) {
        View floatingIconView = null;
        if (type == HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG) {
            floatingIconView = RtFloatViewManager.getInstance().getFloatViewBg();
        } else if (type == HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW) {
            floatingIconView = RtFloatViewManager.getInstance().getFloatViewStartWindow();
        }
        // A missing float view skips only this view type and leaves the other springs in place.
        if (floatingIconView == null) {
            Logger.err("BaseLaunchAnimation ", "FastLaunch failed to get floatingIconView view type = " + type);
            return;
        }
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();
        HwSpringAnimation hwStartSpringAnimation = hwSpringAnimationManager.getSpringAnimation(type);
        float startResponse = HwSpringAnimationUtils.getResponseStartIfFoldDevice2();
        HwSpringAnimation.SpringAnimationArgs springAnimationArgs = new HwSpringAnimation.SpringAnimationArgs(
                startResponse,
                1.157f,
                floatingIconView);
        hwStartSpringAnimation.setWindowCrop(argsPack.cropFrom, argsPack.cropTo, springAnimationArgs);
        hwStartSpringAnimation.setTranslationAndScale(argsPack.matrixFrom, argsPack.matrixTo, springAnimationArgs);
        springAnimationArgs.setValue(argsPack.windowCorner.getFrom(), argsPack.windowCorner.getTo());
        hwStartSpringAnimation.setRoundCornerRadius(springAnimationArgs);
        // The starting window is forced transparent and then fades from 0 to 1 with response 0.1,
        // delayed by one frame unless alpha is already being applied.
        if (type == HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW) {
            floatingIconView.setAlpha(0);
            if (!RtFloatViewUtils.getInstance().isApplyAlpha()) {
                springAnimationArgs.setStartDelayTime(DefaultDisplay.getSingleFrameMs(Launcher.getLauncher()));
            }
            springAnimationArgs.setResponse(0.1f);
            springAnimationArgs.setValue(0f, 1f);
            hwStartSpringAnimation.setAlpha(springAnimationArgs);
        } else {
            // The background fades quickly from 0 to 1 with damping 1 when alpha is applied;
            // otherwise it stays at 1.
            if (RtFloatViewUtils.getInstance().isApplyAlpha()) {
                springAnimationArgs.setValue(0f, 1f);
                springAnimationArgs.setResponse(0.05f);
                springAnimationArgs.setDampingRatio(1);
            } else {
                springAnimationArgs.setValue(1f, 1f);
            }
            hwStartSpringAnimation.setAlpha(springAnimationArgs);
        }
    }

    private void composeFgIconAnimation(HwSpringAnimationManager.AnimationArgsPack argsPack) {
        RtFloatView fg = RtFloatViewManager.getInstance().getFloatViewFg();
        // Without the foreground view or its initial position there is nothing to offset from, so
        // no foreground spring is set.
        if (fg == null || fg.getInitPosition() == null) {
            return;
        }
        float startResponse = HwSpringAnimationUtils.getResponseStartIfFoldDevice2();
        HwSpringAnimation hwStartSpringAnimation = HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_FG);
        HwSpringAnimation.SpringAnimationArgs springAnimationArgs = new HwSpringAnimation.SpringAnimationArgs(
                startResponse,
                1.157f,
                fg);
        // The foreground starts offset by the gap between the icon rect and its initial position,
        // and settles at 0. An icon left of 120 with initial left 100 starts 20px right.
        float translateFromX = mViewRect.left - fg.getInitPosition().left;
        float translateFromY = mViewRect.top - fg.getInitPosition().top;
        float translateToX = 0f;
        float translateToY = 0f;
        springAnimationArgs.setValue(translateFromX, translateToX);
        hwStartSpringAnimation.setTranslationX(springAnimationArgs);
        springAnimationArgs.setValue(translateFromY, translateToY);
        hwStartSpringAnimation.setTranslationY(springAnimationArgs);
        hwStartSpringAnimation.setScale(argsPack.matrixFrom, argsPack.matrixTo, springAnimationArgs);
        // The shorter response and the 1 to 0 fade are set after the translation and scale, so
        // those keep the start response.
        springAnimationArgs.setResponse(0.1f);
        springAnimationArgs.setValue(1f, 0f);
        hwStartSpringAnimation.setAlpha(springAnimationArgs);
    }

    private void calculateSurfaceAnimationProperties(
            float percent,
            RemoteAnimationTargetCompat target,
            RectF cropFrom,
            Matrix matrix,
            HwSpringAnimation.ValueState<Float> windowCorner) {
        // cropFrom is an output: it is reset to the window rect first, so it keeps that value if
        // the params cannot be built.
        cropFrom.set(mWindowRect);
        RectF windowRectF = isSplitScreen() ? getSplitWinToRectF(mWindowRect) : new RectF(mWindowRect);
        RectF viewFrom = getWinFromRectF(mViewRect, mWindowRect);
        LaunchProgressParams params = getProgressParams(percent, viewFrom, windowRectF);
        if (params == null) {
            return;
        }
        // The matrix is composed with pre/post operations, so callers must pass a fresh identity
        // matrix.
        Rect cropRectFrom = new Rect(mWindowRect);
        calculateWindowCrop(cropRectFrom, params, target, windowRectF);
        float cornerAnim = getWindowCorner(target, percent, params, getWindowCropScale(params));
        if (isSplitScreen()) {
            translateSplitWindow(cropRectFrom, windowRectF,
                    matrix,
                    target, params);
            cropRoundCorner(target, cropRectFrom, cornerAnim);
        } else {
            translateOneWindow(cropRectFrom, windowRectF, matrix, target, params);
        }
        if (RoPropConstant.IS_ENABLE_APP_LAUNCH_ANIM_RIGHT_ANGLE) {
            cornerAnim = 0;
        }
        // Percent exactly 0 writes the start corner; any other percent writes the end corner into
        // the shared holder.
        if (Float.compare(percent, 0f) == 0) {
            windowCorner.setFrom(cornerAnim);
        } else {
            windowCorner.setTo(cornerAnim);
        }
        cropFrom.set(new RectF(cropRectFrom));
    }

    public static class LaunchProgressParams {
        /**
         * mPercent is the raw animator fraction used for crop timing; mProgress is the eased
         * icon-to-window progress used for size and centre.
         */
        final float mPercent;
        final float mProgress;
        final boolean mIsPortrait;
        final float mWindowBaseWidth;
        final float mWindowBaseHeight;
        final float mViewBaseWidth;
        final float mViewBaseHeight;
        final boolean mIsWidthAligned;
        final float mCenterX;
        final float mCenterY;

        /**
         * Base sizes are taken along the short side of the window as width.
         *
         * @param percent percent
         * @param progress progress
         * @param viewRect viewRect
         * @param windowRect windowRect
         */
        LaunchProgressParams(float percent, float progress, RectF viewRect, RectF windowRect) {
            mPercent = percent;
            mProgress = progress;
            final float windowWidth = windowRect.width();
            final float windowHeight = windowRect.height();
            // A square window counts as landscape; width and height are equal there, so the swap
            // changes nothing.
            mIsPortrait = windowWidth < windowHeight;
            mWindowBaseWidth = mIsPortrait ? windowRect.width() : windowRect.height();
            mWindowBaseHeight = mIsPortrait ? windowRect.height() : windowRect.width();
            mViewBaseWidth = mIsPortrait ? viewRect.width() : viewRect.height();
            mViewBaseHeight = mIsPortrait ? viewRect.height() : viewRect.width();
            // True when the icon is relatively wider than the window, cross-multiplied to avoid
            // division: icon 200x200 and window 1000x2000 give 400000 > 200000, so the width
            // drives the scale.
            mIsWidthAligned = mViewBaseWidth * mWindowBaseHeight > mViewBaseHeight * mWindowBaseWidth;
            mCenterX = admitCenterPoint(viewRect.centerX(), windowRect.centerX(), progress);
            mCenterY = admitCenterPoint(viewRect.centerY(), windowRect.centerY(), progress);
        }

        private float admitCenterPoint(float startPoint, float endPoint, float progress) {
            // Linear blend from icon centre to window centre; 100 to 500 at progress 0.25 gives
            // 200.
            return startPoint + (endPoint - startPoint) * progress;
        }

    }

    static class BackgroundScaleAnimator extends AnimatorListenerAdapter {
        /** desktop source view */
        View mBackgroundView;

        /**
         * Picks the background once: an open folder first, then the apps view of a drawer launcher
         * when visible, else the drag layer, which also sets up the blur view. It stays null
         * without a launcher, and every method checks for that.
         */
        BackgroundScaleAnimator() {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            Folder folder = null;
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                folder = workspace.getOpenFolder();
            } else {
                Logger.warn(TAG, " BackgroundScaleAnimator workspace is null");
            }

            if (folder != null) {
                mBackgroundView = folder;
            } else if (launcher instanceof DrawerLauncher && launcher.isAppsViewVisible()) {
                mBackgroundView = ((DrawerLauncher) launcher).getAppsView();
            } else {
                mBackgroundView = launcher.getDragLayer();
                UnifiedBlurUtils.initBlurView();
            }
            // Records whether a folder was open, which composeViewAnimation reads to decide on the
            // background scale.
            if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
                HwSpringAnimationUtils.getInstance().setIsFolderOpen(folder != null);
            }
        }

        /**
         * reSet
         */
        private void resetLauncher() {
            // Undoes updateScale and the centred pivot; alpha is restored only under magic window,
            // the only case in which applyToLauncher changes it.
            if (mBackgroundView != null) {
                mBackgroundView.resetPivot();
                // 还原缩放
                mBackgroundView.setScaleX(1);
                mBackgroundView.setScaleY(1);

                if (MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE) {
                    mBackgroundView.setAlpha(1);
                }
            }
        }

        private void updateScale(float scaleX, float scaleY) {
            if (mBackgroundView != null) {
                mBackgroundView.setScaleX(scaleX);
                mBackgroundView.setScaleY(scaleY);
            }
        }

        private void updateAlpha(float alpha) {
            if (mBackgroundView != null) {
                mBackgroundView.setAlpha(alpha);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The pivot is centred so that updateScale shrinks the background toward its middle.
            if (mBackgroundView != null) {
                // 居中缩放
                mBackgroundView.setPivotX(mBackgroundView.getWidth() / 2f);
                mBackgroundView.setPivotY(mBackgroundView.getHeight() / 2f);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            resetLauncher();
        }

        /**
         * Left empty; the reset still happens in onAnimationEnd, which ValueAnimator calls after a
         * cancel.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }
}
