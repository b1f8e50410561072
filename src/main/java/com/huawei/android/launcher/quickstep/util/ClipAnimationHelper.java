/*
 * Computes and applies the per-frame transforms (matrix, window crop, corner radius and alpha)
 * that move running app window surfaces between their on-screen bounds and a card or home
 * position, for the swipe, back-to-recents and return-home animations. A caller first fixes the
 * source with updateSource or fromTaskThumbnailView and the target with updateTargetRect. Those
 * calls fill mSourceRect, mTargetRect and mSourceWindowClipInsets. Each frame, one applyTransform*
 * method interpolates between these, writes the result into mTmpMatrix and mClipRectF, mClipRect
 * or mTmpRect, and sends SurfaceParams through a sync applier or a direct TransactionCompat. Those
 * scratch objects are shared by every path, so each frame's values overwrite the previous ones.
 */
package com.huawei.android.launcher.quickstep.util;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.RemoteException;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.recents.utilities.RectFEvaluator;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.ActivityManagerWrapperEx.RunningTaskInfo;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;
import com.android.systemui.shared.system.TransactionCompat;
import com.android.systemui.shared.system.ViewRootImplCompat;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.HwEaHelper;
import com.huawei.android.launcher.animutils.HwSpringAnimation;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.TouchInterationManager;
import com.huawei.android.launcher.quickstep.WindowChangeListenerImpl;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.views.BaseDragLayer;

import huawei.android.hwanimation.ExtremeAnimationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/**
 * One instance carries state across the frames of an animation: first-frame flags, latched
 * return-home scale and radius, the last corner radii and the frame callback counter all live here
 * and are only reset where noted.
 */
public class ClipAnimationHelper {
    /**
     * Multiplier applied to the corner radius when a split window's crop is pushed past the edge
     * that faces its neighbour; a radius of 24 px pushes that edge out by 26.4 px.
     */
    private static final float BUFFER_CORNER_RADIUS_WINDOW = 1.1F;

    private static final float CORNER_RADIUS_WINDOW = 8.0F;

    /**
     * Serves both as the required length of the rect pair in calculatePosition and in
     * setMultiWindowsInfo, where 2 / 2.0 gives the single-window scale of 1.
     */
    private static final int DEFAULT_MULTI_WINDOW_SIZE = 2;

    /**
     * Animate flag handed to setAnimateFlag on the turbo path in
     * setTransactionParams4RecentWinAnim, together with damping 1.1 and stiffness 70000.
     */
    private static final int DOUBLE_LAYER_MULTITASK_ANIMATE_FLAG = 1;

    /**
     * Initial capacity of the SurfaceParams lists; they grow if more targets qualify.
     */
    private static final int INIT_SURFACE_SIZE = 2;

    // Scale of lazy mode
    private static final float LAZY_SCALE = 0.75F;

    /**
     * Target count above which calculatePosition gives up and returns an all-zero array of this
     * length.
     */
    private static final int MAX_MULTI_WINDOW_SIZE = 5;

    // Numerical control value during non average splitting
    private static final float MIDWIN_FIX_THRESHOLD = 0.0006F;

    /**
     * Pixels taken off the clip top plus status bar height when a portrait middle-ground window is
     * slid toward its rect in updateMatrixForWin.
     */
    private static final int MID_WIN_FIX_DIFF = 10;

    /**
     * Floor for the corner radius that getCornerRadius returns once the window scale falls below
     * SCALE_THRESHOLD.
     */
    private static final float MIN_CORNER_RADIUS = 30.0F;

    /**
     * Window position codes produced by calculatePosition and getWindowPosition and switched on in
     * getMultiWindowRectF; a slot left at 0 matches none of them and yields an all-zero crop.
     */
    private static final int POSITION_MULTI_WINDOW_BOTTOM = 6;

    /**
     * Passed by calculateSurfaceParams for plain single-window targets, which never reach
     * getMultiWindowRectF.
     */
    private static final int POSITION_MULTI_WINDOW_INVALID = -1;

    private static final int POSITION_MULTI_WINDOW_LEFT = 1;

    private static final int POSITION_MULTI_WINDOW_RIGHT = 2;

    private static final int POSITION_MULTI_WINDOW_SPLIT_LEFT = 3;

    private static final int POSITION_MULTI_WINDOW_SPLIT_TOP = 5;

    private static final int POSITION_MULTI_WINDOW_TOP = 4;

    /**
     * Scale at and above which getCornerRadius keeps the given radius and records it; below it the
     * radius is derived from the last recorded one.
     */
    private static final float SCALE_THRESHOLD = 0.5F;

    private static final String TAG = "ClipAnimationHelper";

    /**
     * First horizontal scale seen for a compression target while animating; latched once it is
     * positive and used as the start of the scale remap in updateClipRectAndMatrixForPortrait.
     */
    private float mFirstScale;

    /**
     * Frame number last seen by the render-thread callback from registerCallbackForQuickSwipe; a
     * change of value marks a new frame.
     */
    private long mFrameNum;

    /**
     * Together with a NEW_TASK gesture end target, makes doWindowTransAnim register the
     * quick-swipe frame callback.
     */
    private boolean mIsGestureEnd;

    private boolean mIsInMiddleGroundMode;

    private boolean mIsMagicWindow;

    private boolean mIsMultiWindows;

    /**
     * When false, applyTransform(targets, params) still updates rects and the snapshot view but
     * returns before any window surface is touched.
     */
    private boolean mIsNeedWindowAnim;

    /**
     * Last radius produced by getCornerRadius, read back through getLastCornerRadius.
     */
    private float mLastCornerRadius;

    /**
     * Radius recorded on the last frame whose scale was at least SCALE_THRESHOLD; frames below the
     * threshold scale this value down.
     */
    private float mLastThresholdCornerRadius;

    /**
     * Its gesture end target decides whether applyTransform runs the to-recents branch; it also
     * receives the window matrix every frame and supplies the finish progress.
     */
    private AnimatorPlaybackController mLauncherTransitionController;

    /**
     * Task treated as the primary (top) window of a split: it keeps the current clip top in
     * dealWithMultiWindowsOpeningMode and is flagged as top in cropRoundCorner.
     */
    private int mPrimaryTaskId;

    /**
     * Animator returned by HwEaHelper.getSwipeAnimator; finishSwipeAnimation ends it on the main
     * thread if it is still running.
     */
    private Animator mQuickSwipeAnimator;

    /**
     * Copy of the last window crop, taken in calculateWindowTrans when the spring or extreme
     * animation switch is on, and handed to those animators along with mTmpMatrix.
     */
    private RectF mSwipeWinCrop;

    /**
     * Guarded by mLock; when it is a RoundImageView it is given the same matrix, clip and display
     * rect as the window surface each frame.
     */
    private View mWinImageView;

    /**
     * Screen bounds of the running task's container; its width and height define the right and
     * bottom of every full clip rect.
     */
    private final Rect mSourceStackBounds = new Rect();

    /**
     * Content insets of the running task, normalized for orientation; they shrink the stack bounds
     * into mSourceRect before it is scaled.
     */
    private final Rect mSourceInsets = new Rect();

    /**
     * Window-space rect mapped onto the target each frame; updateTargetRect rescales it to match
     * the target's proportions and anchors it at the inset corner.
     */
    private final RectF mSourceRect = new RectF();

    /**
     * Target card rect in source coordinates; offsetTarget rebuilds it from mInitialTargetRect,
     * and offsetTarget synchronizes on this object.
     */
    private final RectF mTargetRect = new RectF();

    private final Rect mTempTargetRect = new Rect();

    /**
     * Unmodified copy of the target so offsetTarget scales and shifts from the same start each
     * call instead of compounding.
     */
    private final RectF mInitialTargetRect = new RectF();

    /**
     * Amount cropped from each window edge once progress reaches 1; each frame multiplies these by
     * progress, so progress 0 shows the whole window.
     */
    private final RectF mSourceWindowClipInsets = new RectF();

    /**
     * Home stack bounds; updateTargetRect shifts the target by the difference between these and
     * the source bounds.
     */
    private final Rect mHomeStackBounds = new Rect();

    /**
     * Integer crop sent with several surface params; returned live by getClipRect and read by
     * getResetCurrentRectHeight.
     */
    private final Rect mClipRect = new Rect();

    /**
     * Scratch crop reused by several paths; getCropRect returns this object, so callers see
     * whatever the most recent path wrote.
     */
    private final Rect mTmpRect = new Rect();

    private final RectFEvaluator mRectFEvaluator = new RectFEvaluator();

    /**
     * Matrix shared by all paths; layout is scaleX, 0, transX / 0, scaleY, transY / 0, 0, 1. Other
     * methods read scale and translation back from it, so its last write matters.
     */
    private final Matrix mTmpMatrix = new Matrix();

    /**
     * Copy of the window matrix taken before per-window translation, applied to the snapshot view.
     */
    private final Matrix mImageMatrix = new Matrix();

    /**
     * Float window crop recomputed each frame from the clip insets and then adjusted for padding,
     * notch, split and lazy mode.
     */
    private final RectF mClipRectF = new RectF();

    /**
     * Rect the window reaches when returning to recents; this object is also the monitor for
     * mTmpSourceRect, mCurrentRect and mClipRectF updates in several methods.
     */
    private final RectF mTargetAppRect = new RectF();

    private final RectF mTmpRectF = new RectF();

    /**
     * X and y offset added to the interpolated rect in applyTransform(targetSet, progress); that
     * method synchronizes on this object.
     */
    private final PointF mTargetOffset = new PointF();

    /**
     * Monitor for mWinImageView.
     */
    private final Object mLock = new Object();

    /**
     * Reused end rect of the one-handed shrink in getSingleHandUpdateRect.
     */
    private RectF mEndSingleHandRect = new RectF();

    /**
     * Task id to target rect for middle-ground windows; the LinkedHashMap keeps insertion order,
     * which getSurfaceParams4RecentWinAnim relies on when it treats the last key as the window
     * that keeps full alpha.
     */
    private Map<Integer, Rect> mTargetMiddleAppRectMap = new LinkedHashMap<>();

    private int mMiddleFullScreenTaskId = -1;

    /**
     * Alpha for middle-ground windows other than the last-keyed or focused one when moving to
     * recents.
     */
    private float mOtherMidWinAlphaToRecent = 1.0F;

    /**
     * Multi-window scale factor; 1 whenever multi-window mode is off.
     */
    private float mScale = 1.0F;

    /**
     * Maps a target and the current alpha to the alpha actually applied; the default returns the
     * given alpha unchanged.
     */
    private BiFunction<RemoteAnimationTargetCompat, Float, Float> mTaskAlphaCallback = (compat, f) -> f;

    private RectF mTmpSourceRect = new RectF();

    /**
     * Set once recordCurrentRect has stored a rect of positive size; callers can also reset it.
     */
    private boolean mIsCurrentRectHasInit = false;

    /**
     * Start rect of the back-to-recents interpolation: full screen after initCurrentRect,
     * otherwise the last positive-size rect from the swipe.
     */
    private RectF mCurrentRect = new RectF();

    /**
     * -1 until prepareAnimation sets 0 for opening or 1 otherwise; passed to
     * prepareTargetsForFirstFrame.
     */
    private int mBoostModeTargetLayers = -1;

    /**
     * Scale, interpolators and offset scale used only by applyTransform(targetSet, progress); the
     * defaults give a linear, unscaled move.
     */
    private float mTargetScale = 1.0F;

    private Interpolator mInterpolator = new LinearInterpolator();

    private Interpolator mOffsetInterpolatorY = new LinearInterpolator();

    private float mOffsetScale = 1.0F;

    /**
     * True until the first frame has run prepareTargetsForFirstFrame; prepareAnimation sets it
     * back.
     */
    private boolean mIsFirstFrame = true;

    /**
     * Default per-target hook in applyTransformForRemoteTarget; it only logs.
     */
    private BiConsumer<TransactionCompat, RemoteAnimationTargetCompat> mTaskTransformCallback = (compat, compat1) -> {
        Logger.verbose("mTaskTransformCallback");
    };

    /**
     * Display area of the running task after padding and notch trimming; handed to the snapshot
     * view.
     */
    private RectF mDisplayRectF = new RectF();

    /**
     * Source rect used by applyTransform and calculatorCurrentRectF, copied from mSourceRect and
     * trimmed like the window.
     */
    private RectF mClipSourceRectF = new RectF();

    /**
     * Cleared after the first frame is reported, so setFirstFrameDataForReport reports only once
     * per instance.
     */
    private boolean mIsFirstFrameForReport;

    /**
     * Counts distinct render frames seen by the quick-swipe callback; registration stops once it
     * exceeds 1.
     */
    private final AtomicInteger mCallbackCount;

    // Scale the window had when returning home started
    private float mReturnHomeFromScale;

    // Corner radius the window had when returning home started
    private float mReturnHomeFromRadius;

    /**
     * Base window corner radius, read once from RoundImageView; params may override it with a
     * positive radius.
     */
    private final float mWindowCornerRadius;

    /**
     * Side width from the layout config, used as the one-handed mode side margin.
     */
    private final int mSafeWidth;

    /**
     * Starts true; updateClipRectAndMatrixForPortrait sets it false for a bottom-aligned,
     * shortened app clip, and nothing in this class sets it back.
     */
    private boolean mIsNeedClipRectAnimForLazy;

    /**
     * Reads the window corner radius and side width once, so later config changes do not reach an
     * existing instance.
     */
    public ClipAnimationHelper() {
        mIsFirstFrameForReport = true;
        mCallbackCount = new AtomicInteger(0);
        mReturnHomeFromScale = 1.0F;
        mReturnHomeFromRadius = 0.0F;
        mWindowCornerRadius = RoundImageView.getInitRadius();
        mSafeWidth = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        mIsNeedClipRectAnimForLazy = true;
    }

    /**
     * Stores split info and also samples the current middle-ground state; with multi-window off
     * the task id is cleared and the scale is 2 / 2.0, which is 1.
     */
    public void setMultiWindowsInfo(int primaryTaskId, float scale, boolean isMultiWindows) {
        if (isMultiWindows) {
            mPrimaryTaskId = primaryTaskId;
            mScale = scale;
        } else {
            mPrimaryTaskId = 0;
            mScale = DEFAULT_MULTI_WINDOW_SIZE / (float) DEFAULT_MULTI_WINDOW_SIZE;
        }
        mIsMultiWindows = isMultiWindows;
        mIsInMiddleGroundMode = MiddleGroundManager.getInstance().isInMiddleGroundState();
    }

    /**
     * Set under mLock because the frame methods read the view under the same lock.
     */
    public void setWinImageView(View view) {
        synchronized (mLock) {
            mWinImageView = view;
        }
    }

    /**
     * Makes source and home bounds identical and leaves the insets alone; a null rect is logged
     * and ignored.
     */
    public void updateSource(Rect homeStackBounds) {
        if (null == homeStackBounds) {
            Logger.err(TAG, "updateSource homeStackBounds null");
            return;
        }

        mHomeStackBounds.set(homeStackBounds);
        mSourceStackBounds.set(homeStackBounds);
    }

    public void updateSource(Rect homeStackBounds, RemoteAnimationTargetCompat runningTaskTarget) {
        updateSource(homeStackBounds, runningTaskTarget, false);
    }

    /**
     * Records the home bounds, then derives source bounds, insets and display rect from the
     * running task.
     */
    public void updateSource(Rect homeStackBounds, RemoteAnimationTargetCompat runningTaskTarget,
            boolean noLaunchPad) {
        mHomeStackBounds.set(homeStackBounds);
        updateSourceStack(homeStackBounds, runningTaskTarget, noLaunchPad, null);
    }

    /**
     * Fills the source stack bounds, insets and display rect that updateTargetRect and every frame
     * method build on; does nothing if either bounds or target is null.
     */
    private void updateSourceStack(Rect stackBounds, RemoteAnimationTargetCompat runningTaskTarget,
            boolean noLaunchPad, RecentsOrientedState orientedState) {
        if (stackBounds == null || runningTaskTarget == null) {
            return;
        }
        // The secondary half of a top and bottom split only matters when the stack bounds come
        // from the caller (noLaunchPad).
        boolean isSecondaryHalf = noLaunchPad && LayoutUtils.isSecondaryOfTopAndBottom(stackBounds, true);
        // A landscape oriented state forces landscape insets; otherwise the current display
        // orientation is used.
        int orientation = (orientedState != null && orientedState.isLandscape())
                ? Configuration.ORIENTATION_LANDSCAPE : DisplayRotationListener.getCurrentOrientation();
        mSourceInsets.set(LayoutUtils.getNormalizedInsets(runningTaskTarget.contentInsets, orientation, 1.0F,
                isSecondaryHalf, noLaunchPad));

        // Caller bounds are used as given; otherwise the task's container bounds are moved to the
        // task's on-screen position.
        if (noLaunchPad) {
            mSourceStackBounds.set(stackBounds);
        } else {
            mSourceStackBounds.set(runningTaskTarget.sourceContainerBounds);
            mSourceStackBounds.offsetTo(runningTaskTarget.position.x, runningTaskTarget.position.y);
        }
        // Display rect starts as the whole stack and is then trimmed for side padding or notch by
        // processForAppClipRect.
        mDisplayRectF.set(mSourceStackBounds);
        processForAppClipRect(new RemoteAnimationTargetCompat[] {runningTaskTarget}, mDisplayRectF, 1);
        synchronized (mLock) {
            if (mWinImageView instanceof RoundImageView) {
                ((RoundImageView) mWinImageView).setDisplayRectF(mDisplayRectF);
            }
        }
    }

    /**
     * Resets the start rect of the back-to-recents move to the full screen size; a null context
     * leaves it unchanged.
     */
    public void initCurrentRect(Context context) {
        if (context == null) {
            return;
        }

        Point screenSize = CellNumCalculator.getScreenSize(context, true, true);
        mCurrentRect.set(0, 0, screenSize.x, screenSize.y);
    }

    /**
     * Shifts a copy of the card rect up by 15% of the source height before the normal target
     * update; a 2340 px tall source moves it up 351 px.
     */
    public void updateTargetRectForQuickSwitch(Rect rect, RecentsView recentsView) {
        if (rect == null) {
            return;
        }
        mTempTargetRect.set(rect);

        // The shift is skipped for a third-party home or when low-performance animation is chosen.
        if (!TouchInteractionService.isThirdHome() && !LowPerfAnimationHelper.needLowPerfAnimation()) {
            int velocityY = (int) (mSourceStackBounds.height() * 0.15F);
            if (recentsView != null) {
                recentsView.getOrientationHandler().offsetTargetRect(mTempTargetRect, 0, -velocityY);
            } else {
                mTempTargetRect.offset(0, -velocityY);
            }
        }

        updateTargetRect(mTempTargetRect, recentsView);
    }

    public void updateTargetRect(Rect rect) {
        updateTargetRect(rect, null);
    }

    /**
     * Sets the target from a card rect and rescales mSourceRect to that rect's proportions,
     * producing the clip insets that crop the window as it shrinks. Null or empty rects are
     * ignored, leaving the previous target in place.
     */
    public void updateTargetRect(Rect rect, RecentsView recentsView) {
        if (rect == null || rect.isEmpty()) {
            return;
        }

        final int sourceWidth = mSourceStackBounds.width();
        final int sourceHeight = mSourceStackBounds.height();
        final boolean sourceLandscape = sourceWidth > sourceHeight;
        final int targetWidth = rect.width();
        final int targetHeight = rect.height();
        final boolean targetLandscape = targetWidth > targetHeight;
        // When source and card differ in orientation the card rect is transformed into the source
        // orientation first; a third-party home always uses the landscape handler.
        if (recentsView != null && sourceLandscape != targetLandscape) {
            PagedOrientationHandler pagedOrientationHandler;
            boolean isForceLandscape = false;
            if (TouchInteractionService.isThirdHome()) {
                // Force use the landscape orientation handler
                pagedOrientationHandler = PagedOrientationHandler.LANDSCAPE;
                isForceLandscape = targetLandscape;
            } else {
                pagedOrientationHandler = recentsView.getOrientationHandler();
            }
            pagedOrientationHandler.transitionRect(rect, recentsView.getScreenSize(), isForceLandscape);
        }

        // Start from the window area inside the content insets.
        mSourceRect.set(mSourceInsets.left, mSourceInsets.top,
                mSourceStackBounds.width() - mSourceInsets.right,
                mSourceStackBounds.height() - mSourceInsets.bottom);
        mTargetRect.set(rect);
        // Move the target into source coordinates by the offset between home and source bounds,
        // except in display mode 4, the mode isSmallMode tests for.
        if (FoldDeviceManager.getCurrentDisPlayMode() != 4) {
            mTargetRect.offset((mHomeStackBounds.left - mSourceStackBounds.left), (mHomeStackBounds.top
                    - mSourceStackBounds.top));
        }
        mInitialTargetRect.set(mTargetRect);
        RectF tempRect = new RectF(mTargetRect);
        // Support invalid parameters like 'mTargetRect.height/mTargetRect.width = 0'
        if (isLeftAndRightSplitMode() && mIsMultiWindows && Float.compare(mTargetRect.height(), 0.0F) > 0) {
            // Left and right split uses the full source height over the target height as the
            // scale.
            float scaleCrop = (mSourceRect.height() + mSourceInsets.top + mSourceInsets.bottom) / mTargetRect.height();
            GraphicUtil.scaleRectAboutCenter(tempRect, scaleCrop);
        } else if (Float.compare(mTargetRect.width(), 0.0F) > 0) {

            float sourceScaleW;
            float targetScaleW;
            // Example without three-key: source 1080x2340 and target 540x1170 give 1080 / 540 = 2,
            // so the scaled rect has the target's proportions at source size.
            if (LauncherAnimUtils.isFromThreeKey()) {
                sourceScaleW = mSourceRect.width();
                targetScaleW = mTargetRect.width();
            } else {
                sourceScaleW = Math.min(mSourceRect.width(), mSourceRect.height());
                targetScaleW = Math.min(mTargetRect.width(), mTargetRect.height());
            }
            float scaleCrop = sourceScaleW / targetScaleW;
            GraphicUtil.scaleRectAboutCenter(tempRect, scaleCrop);
        } else {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "updateTargetRect mTargetRect error:%s", mTargetRect));
        }
        // The scaled rect is anchored at the inset corner; whatever falls outside the stack
        // becomes the crop inset of each edge, never below 0.
        tempRect.offsetTo(mSourceRect.left, mSourceRect.top);
        mSourceWindowClipInsets.set(Math.max(tempRect.left, 0),
                Math.max(tempRect.top, 0),
                Math.max(mSourceStackBounds.width() - tempRect.right, 0),
                Math.max(mSourceStackBounds.height() - tempRect.bottom, 0));
        mSourceRect.set(tempRect);
    }

    /**
     * Rebuilds the target from the initial copy, so repeated calls with scale 1 and zero offsets
     * return to the same rect.
     */
    public void offsetTarget(float scale, float offsetX, float offsetY) {
        synchronized (mTargetRect) {
            mTargetRect.set(mInitialTargetRect);
            GraphicUtil.scaleRectAboutCenter(mTargetRect, scale);
            mTargetRect.offset(offsetX, offsetY);
        }
    }

    public void setTargetAppRectF(RectF targetRect) {
        synchronized (mTargetAppRect) {
            mTargetAppRect.set(targetRect);
        }
    }

    /**
     * Only for the to-recents move of a single portrait window without a top inset: the bottom is
     * pulled up by up to one status bar height as the animator progresses.
     */
    private void refreshClipRectBottom(boolean isTaskToDesktopAnimation, float animatorProgress) {
        if (isTaskToDesktopAnimation && !mIsMultiWindows && (mSourceInsets.top == 0)
                && !DisplayRotationListener.isLandscape()) {
            mClipRectF.bottom -= BaseActivity.getStatusBarHeight() * animatorProgress;
        }
    }

    /**
     * Picks the radius for a spring step: params override the base radius if positive, compression
     * targets shrink it to 70% at progress 1, and progress exactly 0 sets the start value while
     * anything else sets the end value.
     */
    public void calculateRadiusForHwSpring(float progress, RemoteAnimationTargetCompat targetCompat,
        TransformParams transformParams,
        HwSpringAnimation.ValueState<Float> radiusValueState) {
        if (targetCompat == null || transformParams == null || radiusValueState == null) {
            Logger.warn(TAG, "Cannot calculate corner radius cause the params is NULL");
            return;
        }

        float radius = mWindowCornerRadius;
        if (transformParams.mRadius > 0) {
            radius = transformParams.mRadius;
        }
        if (GestureUtil.isCompressionTarget(targetCompat)) {
            // Scale the corner radius for a compression target
            radius *= 1.0F - 0.3F * progress;
        }
        if (Float.compare(progress, 0.0F) == 0) {
            radiusValueState.setFrom(radius);
        } else {
            radiusValueState.setTo(radius);
        }
    }

    /**
     * Builds the crop for a spring animation into recents and returns a new rect, so callers may
     * keep it.
     */
    public RectF calculateRecentClipForHwSpring(RemoteAnimationTargetCompat targetCompat,
        RemoteAnimationTargetSet targetList, int enterWithTaskClipInsets) {
        if (targetCompat == null || targetList == null) {
            Logger.warn(TAG, "Cannot calculate Window Clips cause those parameter was NULL");
            return new RectF();
        }

        // An argument of 1 or more gives clip 0 and keeps the whole container; 0 gives clip 1 and
        // applies the full insets.
        final int clip = 1 - Math.min(enterWithTaskClipInsets, 1);
        mClipRectF.left = mSourceWindowClipInsets.left * clip;
        mClipRectF.top = mSourceWindowClipInsets.top * clip;
        mClipRectF.right = mSourceStackBounds.width() - mSourceWindowClipInsets.right * clip;
        mClipRectF.bottom = mSourceStackBounds.height() - mSourceWindowClipInsets.bottom * clip;

        processForAppClipRect(targetList.getApps(), mClipRectF, targetList.getTargetMode());
        Rect contentRect = new Rect(mTmpRect);
        contentRect.set(targetCompat.sourceContainerBounds);
        contentRect.offset(0, 0);
        // roundOut overwrites the rect just filled from the container bounds, so the result is
        // mClipRectF rounded outward.
        mClipRectF.roundOut(contentRect);
        return new RectF(contentRect);
    }

    /**
     * mTmpMatrix -- m00 m01 m02 m10 m11 m12 m20 m21 m22 ScaleToFillX, 0, translateX
     *               0, ScaleToFillY, translateY
     *               0, 0, 1
     */
    public void applyTransformToRecents(RemoteAnimationTargetCompat[] targets, AnimationProgress animationProgress,
        boolean needClip) {
        applyTransformToRecents(targets, animationProgress, needClip, true, null);
    }

    /**
     * Moves windows toward their recents rect. progress mixes the two progress values; the window
     * rect is driven by mProgressEx alone, from mCurrentRect to mTargetAppRect. Windows get
     * surfaces only when needClip holds and targets exist; the snapshot view is updated in all
     * cases.
     */
    public void applyTransformToRecents(RemoteAnimationTargetCompat[] targets, AnimationProgress animationProgress,
        boolean needClip, boolean isLastPage, TransformParams params) {
        final float recentProgress = animationProgress.mProgress;
        // Example: mProgress 0.4 and mProgressEx 0.5 give 0.4 + 0.6 * 0.5 = 0.7.
        float progress = recentProgress + (1.0F - recentProgress) * animationProgress.mProgressEx;

        synchronized (mTargetAppRect) {
            mTmpSourceRect.set(mSourceRect);
            // Without params, a source rect below the top is lifted by its top offset as progress
            // falls, reaching no shift at progress 1.
            if (null == params && Float.compare(mSourceRect.top, 0) > 0) {
                mTmpSourceRect.offset(0, -mSourceRect.top * (1.0F - progress));
            }

            processForAppClipRect(targets, mTmpSourceRect, 1);

            RectF manualRect = mRectFEvaluator.evaluate(progress, mTmpSourceRect, mTargetAppRect);
            // The evaluated rect is overwritten: its edges go from mCurrentRect to mTargetAppRect
            // by mProgressEx, so the window starts where the swipe left it.
            manualRect.set(
                    mCurrentRect.left
                            + (mTargetAppRect.left - mCurrentRect.left)
                            * animationProgress.mProgressEx,
                    mCurrentRect.top
                            + (mTargetAppRect.top - mCurrentRect.top)
                            * animationProgress.mProgressEx,
                    mCurrentRect.right
                            + (mTargetAppRect.right - mCurrentRect.right)
                            * animationProgress.mProgressEx,
                    mCurrentRect.bottom
                            + (mTargetAppRect.bottom - mCurrentRect.bottom)
                            * animationProgress.mProgressEx);

            // Crop grows with the mixed progress, not with mProgressEx.
            mClipRectF.left = mSourceWindowClipInsets.left * progress;
            mClipRectF.top = mSourceWindowClipInsets.top * progress;
            mClipRectF.right = mSourceStackBounds.width() - mSourceWindowClipInsets.right * progress;
            mClipRectF.bottom = mSourceStackBounds.height() - mSourceWindowClipInsets.bottom * progress;
            refreshClipRectBottom(true, animationProgress.mAnimatorProgress);

            // FILL scales each axis separately, so the source rect lands exactly on the moving
            // rect.
            mTmpMatrix.setRectToRect(mTmpSourceRect, manualRect, ScaleToFit.FILL);
        }

        // Only the params path fades the thumbnails toward full screen.
        if (params != null) {
            setTaskThumbnailView4Recent(progress);
        }

        // Snapshot gets the matrix before any per-window translation is added.
        mImageMatrix.set(mTmpMatrix);
        processForAppClipRect(targets, mClipRectF, 1);
        applyTransformWinImageView(animationProgress.mAnimatorProgress, "back_recent");

        if (!needClip || targets == null || targets.length <= 0) {
            return;
        }

        // Window surfaces take mProgressEx as their progress, matching the rect interpolation
        // above.
        processTransformToRecentsForWin(targets, animationProgress.mProgressEx, isLastPage, params);
    }

    private void setTaskThumbnailView4Recent(float progress) {
        RecentsView recentsView = Launcher.getRecentsView();
        if (recentsView == null) {
            return;
        }
        int count = recentsView.getChildCount();
        for (int index = 0; index < count; index++) {
            TaskView taskView = recentsView.getTaskViewAt(index);
            if (taskView == null
                    || taskView.getVisibility() == View.GONE
                    || taskView.getThumbnail() == null) {
                continue;
            }
            taskView.getThumbnail().setFullScreenProgress(1.0F - progress, false);
        }
    }

    /**
     * mTmpMatrix -- m00 m01 m02 m10 m11 m12 m20 m21 m22 ScaleToFillX, 0, translateX
     *               0, ScaleToFillY, translateY
     *               0, 0, 1
     */
    private void processTransformToRecentsForWin(RemoteAnimationTargetCompat[] targets, float rectProgress,
        boolean isLastPage, TransformParams params) {
        try {
            final TransactionCompat mTarAnim = new TransactionCompat();
            // The first frame also prepares layers in the same transaction, then the flag is
            // cleared until prepareAnimation resets it.
            if (mIsFirstFrame) {
                RemoteAnimationProvider.prepareTargetsForFirstFrame(targets, mTarAnim, mBoostModeTargetLayers,
                        isLastPage);
                mIsFirstFrame = false;
            }

            List<SurfaceParams> surfaceParamsList =
                calculateSurfaceParamsForRecents(targets, rectProgress, isLastPage, params, mTarAnim);

            // With params the list goes through the sync applier; without, updates were written
            // into mTarAnim and it is applied directly, leaving the list empty.
            if (params != null) {
                final SurfaceParams[] surfaceParams = surfaceParamsList.toArray(new SurfaceParams[0]);
                applySurfaceParams(params.mSyncTransactionApplier, surfaceParams);
            } else {
                mTarAnim.apply();
            }
        } catch (Exception exception) {
            Logger.warn(TAG, " applyTransformToRecents throw Exception");
        }
    }

    /**
     * Returns surface params only when params is non-null; otherwise it writes matrix, crop and
     * radius into mTarAnim.
     */
    private List<SurfaceParams> calculateSurfaceParamsForRecents(RemoteAnimationTargetCompat[] targets,
            float rectProgress, boolean isLastPage, TransformParams params, TransactionCompat mTarAnim) {
        List<SurfaceParams> listParams = new ArrayList<>(INIT_SURFACE_SIZE);
        // Clip top is saved because updateMatrixForWin raises it for lazy mode and each target
        // must start from the same value.
        final float top = mClipRectF.top;
        final Context context = Launcher.getLauncher();

        final float defaultRadius = RoundCornerProcessUtil.getMinCornerRadius(RoundImageView.getInitRadius());
        int[] window = new int[0];
        // Positions are only needed, and only computed, in multi-window mode.
        if (mIsMultiWindows) {
            window = getWindowPosition(targets);
        }

        boolean isMultiWindowFullDisplay = isMultiWindowFullDisplay(targets);

        for (int i = 0; i < targets.length; i++) {
            final RemoteAnimationTargetCompat app = targets[i];
            if (app.mode == 1) {
                // Restore the clip top for each opening target
                mClipRectF.top = top;
                // A fresh copy per target, since updateMatrixForWin adds per-window translation.
                Matrix recentMatrix = new Matrix(mTmpMatrix);

                updateMatrixForWin(recentMatrix, app, isMultiWindowFullDisplay, isLastPage, rectProgress);
                if (mIsMultiWindows) {
                    // Split windows are cropped with a radius of at least 8 dp.
                    final float cornerRadius = Math
                            .max(LayoutUtil.dpToPx(context, 8.0F),
                                    defaultRadius);
                    getMultiWindowRectF(window[i], cornerRadius, app, mClipRect).roundOut(mClipRect);
                }
                // A task id of -1 in middle-ground mode gets the split-left crop: full container
                // width from left 0.
                if (app.taskId == -1 && mIsInMiddleGroundMode) {
                    getMultiWindowRectF(POSITION_MULTI_WINDOW_SPLIT_LEFT,
                            Math.max(LayoutUtil.dpToPx(context, 8.0F),
                                    defaultRadius), app, mClipRect).roundOut(mClipRect);
                }
                if (params != null) {
                    float radius = defaultRadius;
                    // Middle windows use their own corner radius
                    Optional<RunningTaskInfo> runningTaskInfoOptional = ActivityManagerWrapperEx
                            .getRunningTaskInfo(app.taskInfo);
                    if (runningTaskInfoOptional.isPresent()
                            && runningTaskInfoOptional.get().windowMode
                                    == 110) {
                        // Tasks whose window mode is 110 use the middle window radius instead of
                        // the default.
                        radius = MiddleGroundUtils.getMiddleWindowCornerRadius();
                    }
                    listParams.add(getSurfaceParams4RecentWinAnim(params, radius, app, recentMatrix));
                } else {
                    setTransactionParams4RecentWinAnim(mTarAnim, defaultRadius, app, recentMatrix);
                }
            }
        }

        return listParams;
    }

    /*
     * Considering non-uniform split window scale
     * mTmpMatrix -- m00 m01 m02 m10 m11 m12 m20 m21 m22
     *               ScaleToFillX, 0, translateX
     *               0, ScaleToFillY, translateY
     *               0, 0, 1
     */
    private float getMidScaleY(float progress, float screenScaleRatio) {
        final float[] values = new float[9];
        mTmpMatrix.getValues(values);
        float offsetY = DisplayRotationListener.isLandscape() ? MIDWIN_FIX_THRESHOLD : 0;
        if (mIsInMiddleGroundMode && !mTargetMiddleAppRectMap.isEmpty()) {
            float middleScale = LayoutUtils.getRecentScale() * 0.75F;
            offsetY = (middleScale / screenScaleRatio) - offsetY;
            float curScale = values[Matrix.MSCALE_Y];
            return (offsetY - curScale) * progress + curScale;
        } else {
            return values[Matrix.MSCALE_Y];
        }
    }

    /**
     * mTmpMatrix -- mSourceRect to mTargetRect m00 m01 m02 m10 m11 m12 m20 m21 m22
     */
    private void updateMatrixForWin(Matrix matrix, RemoteAnimationTargetCompat app, boolean isfullDisplay,
            boolean isLastPage, float progress) {
        float[] matrixValue = new float[9]; // 9: matrix array length
        matrix.getValues(matrixValue);
        // The first branch covers single windows and middle-ground windows that are not the middle
        // full-screen task; in middle-ground mode the task id must not be -1 and target rects must
        // exist.
        if ((!mIsMultiWindows || mIsInMiddleGroundMode)
                && app.taskId != mMiddleFullScreenTaskId
                && (!mIsInMiddleGroundMode || (app.taskId != -1
                        && !mTargetMiddleAppRectMap.isEmpty()))) {
            if (mIsInMiddleGroundMode) {
                float scaleY = matrixValue[Matrix.MSCALE_Y];
                float translateX = matrixValue[Matrix.MTRANS_X];
                float translateY = matrixValue[Matrix.MTRANS_Y];
                // Container height over cached screen height, for example 1755 / 2340 = 0.75.
                float baseCompressRatio = (float) app.sourceContainerBounds.height()
                        / LayoutUtil.getCacheScreenSize(Launcher.getLauncher()).y;
                float scale = getMidScaleY(progress, baseCompressRatio);
                // Replaces the scale with a uniform one from getMidScaleY while keeping the
                // original translation.
                matrix.setScale(scale, scale);
                matrix.postTranslate(translateX, translateY);
                matrix.getValues(matrixValue);

                // Only the entry whose key equals this task id slides the window toward its rect
                // by progress.
                for (Map.Entry<Integer, Rect> entry : mTargetMiddleAppRectMap.entrySet()) {
                    if (app.taskId != entry.getKey()) {
                        continue;
                    }
                    float curAppTranslateX = (app.position.x * matrixValue[Matrix.MSCALE_X]);
                    if (DisplayRotationListener.isLandscape()) {
                        float curAppTranslateY = app.position.y * matrixValue[Matrix.MSCALE_Y];
                        matrix.postTranslate((entry.getValue().left - curAppTranslateX) * progress + curAppTranslateX,
                                (entry.getValue().top - curAppTranslateY) * progress + curAppTranslateY);
                    } else {
                        // Portrait keeps the scaled position and adds a downward shift of clip top
                        // plus status bar height minus 10, scaled by progress.
                        matrix.postTranslate((entry.getValue().left - curAppTranslateX) * progress + curAppTranslateX,
                                app.position.y * scaleY + scaleY * (mClipRectF.top + BaseActivity
                                        .getStatusBarHeight() - MID_WIN_FIX_DIFF)
                                        * progress);
                    }
                }
            } else {
                // Single window: x follows the scaled position, y is added unscaled.
                matrix.postTranslate(app.position.x * matrixValue[Matrix.MSCALE_X], app.position.y);
            }
        } else {
            final float recentOffSet;
            // On the last page or in landscape there is no status bar offset.
            if (isLastPage || DisplayRotationListener.isLandscape()) {
                recentOffSet = 0;
            } else {
                recentOffSet = BaseActivity.getStatusBarHeight();
            }
            final float offsetIn = isfullDisplay ? 0 : recentOffSet;
            // In display mode 4 offsetOut equals offsetIn and the shift cancels; otherwise a
            // window that is not full display moves up by one status bar height before scaling.
            final float offsetOut = isSmallMode() ? offsetIn : 0;
            matrix.postTranslate(app.position.x * matrixValue[Matrix.MSCALE_X],
                    ((app.position.y - (offsetIn - offsetOut)) * matrixValue[Matrix.MSCALE_Y]));
        }
        updateClipRectAndMatrix(app, mClipRectF, matrix, true);
        mClipRectF.roundOut(mClipRect);
    }

    /**
     * True unless some target with mode 1 has a positive y position; true for an empty array.
     */
    private boolean isMultiWindowFullDisplay(RemoteAnimationTargetCompat[] targets) {
        boolean isMultiWindowFullDisplay = true;
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode != 1) {
                continue;
            }
            if (target.position.y > 0) {
                isMultiWindowFullDisplay = false;
            }
        }
        return isMultiWindowFullDisplay;
    }

    /**
     * Writes matrix, crop, radius and show into one transaction; single windows under the turbo
     * switch also get the spring parameters and animate flag.
     */
    private void setTransactionParams4RecentWinAnim(TransactionCompat mTarAnim, float defaultRadius,
            final RemoteAnimationTargetCompat app, Matrix recentMatrix) {
        mTarAnim.setMatrix(app.leash, recentMatrix)
                .setWindowCrop(app.leash, mClipRect);
        if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView() && !mIsMultiWindows) {
            mTarAnim.setDampingRatio(app.leash, 1.1F);
            mTarAnim.setStiffness(app.leash, 70000.0F);
            mTarAnim.setAnimateFlag(app.leash, ClipAnimationHelper.DOUBLE_LAYER_MULTITASK_ANIMATE_FLAG);
        }
        mTarAnim.setCornerRadius(app.leash, defaultRadius);
        mTarAnim.show(app.leash);
    }

    /**
     * The window that is last in the middle-ground map keeps full alpha; every other window is
     * rebuilt with the middle-window alpha.
     */
    private SurfaceParams getSurfaceParams4RecentWinAnim(TransformParams transformParams, float defaultRadius,
        final RemoteAnimationTargetCompat app, Matrix recentMatrix) {
        SurfaceParams.Builder builder = new SurfaceParams.Builder(app.leash)
                .withAlpha(1.0F)
                .withMatrix(recentMatrix)
                .withWindowCrop(mClipRect)
                .withCornerRadius(defaultRadius);
        SurfaceParams surfaceParams = builder.build();
        if (mIsInMiddleGroundMode && !mTargetMiddleAppRectMap.isEmpty()) {
            // Key order comes from the LinkedHashMap, so this is the last task inserted by
            // setTargetMiddleAppRect.
            int taskId = (Integer) mTargetMiddleAppRectMap.keySet().toArray()[mTargetMiddleAppRectMap.size() - 1];
            if (app.taskId != taskId) {
                surfaceParams = new SurfaceParams.Builder(app.leash)
                        .withAlpha(mOtherMidWinAlphaToRecent)
                        .withMatrix(recentMatrix)
                        .withWindowCrop(mClipRect)
                        .withCornerRadius(defaultRadius)
                        .build();
            }
        }

        if (RecentsAnimUtils.getAnimationTurboSwitchNoHostView() && !mIsMultiWindows && !mIsInMiddleGroundMode
                && LauncherAnimUtils.getGestureEndTarget() != GestureEndTarget.RECENTS) {
            // Recent window anim, unified with the gesture speed unless interrupted
            surfaceParams.asyncAnimation();
            // Speed 0 when interrupted, otherwise the unified speed.
            surfaceParams.setAnimateParam(1.1F, 70000.0F,
                    (transformParams.getIsInterrupt()) ? 0.0F : transformParams.getUnifySpeed());
        }

        return surfaceParams;
    }

    /**
     * 0.75 in display mode 4, otherwise 1.
     */
    private float getScreenScale() {
        return isSmallMode() ? 0.75F : 1.0F;
    }

    private boolean isSmallMode() {
        return FoldDeviceManager.getCurrentDisPlayMode() == 4;
    }

    /*
     * Apply the window transform to the RoundImageView snapshot
     */
    private void applyTransformWinImageView(float progress, String fromType) {
        synchronized (mLock) {
            if (mWinImageView instanceof RoundImageView) {
                // The snapshot is sized from the source rect, truncated to whole pixels.
                RecentsAnimUtils.getRecentsOrientationHandler().applyTransAndScale4Snapshot(mWinImageView, mImageMatrix,
                        new Point((int) mSourceRect.width(), (int) mSourceRect.height()));
                // Pivot at the top-left, so the matrix maps from the same origin as the window
                // surface.
                mWinImageView.setPivotX(0);
                mWinImageView.setPivotY(0);
                ((RoundImageView) mWinImageView).setValues(
                        new RectF(mClipRectF.left, mClipRectF.top, mClipRectF.right, mClipRectF.bottom), mDisplayRectF,
                        progress, fromType);
                ((RoundImageView) mWinImageView).setRoundRect();
                ((RoundImageView) mWinImageView).setRadius();
                Logger.dbg(TAG, "applyTransformWinImageView, mWinImageView = " + mWinImageView);
                mWinImageView.invalidate();

                checkRect();
            }
        }
    }

    /**
     * Only when FoldableState.isFoldDevice2() holds: empty source, clip or display rects get
     * full-screen defaults; the source is shifted down by the status bar height.
     */
    private void checkRect() {
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        Point point = LayoutUtil.getScreenRealSize(LauncherApplication.getActiveInstance());
        if (mSourceRect.isEmpty()) {
            mSourceRect.set(0, BaseActivity.getStatusBarHeight(), point.x, point.y + BaseActivity.getStatusBarHeight());
        }
        if (mClipRectF.isEmpty()) {
            mClipRectF.set(0, 0, point.x, point.y);
        }
        if (mDisplayRectF.isEmpty()) {
            mDisplayRectF.set(0, 0, point.x, point.y);
        }
    }

    // Notify window size change
    private void notifyWindowSizeChanged(float scaleX, float scaleY) {
        WindowChangeListenerImpl.getInstance().onWindowScaleChange(scaleX, scaleY);
    }

    /**
     * Uses a task thumbnail as the target and the home bounds, or the running task, as the source.
     */
    public void fromTaskThumbnailView(final TaskView taskView, final RecentsView recentsView) {
        fromTaskThumbnailView(taskView, recentsView, null);
    }

    public void fromTaskThumbnailView(final TaskView taskView, final RecentsView recentsView,
            RemoteAnimationTargetCompat runningTaskTarget) {
        if (taskView == null || taskView.getThumbnail() == null) {
            Logger.warn(TAG, "view is null");
            return;
        }

        final View target = taskView.getThumbnail();
        final BaseActivity activity = BaseActivity.fromContext(target.getContext());
        final BaseDragLayer dragLayer = activity.getDragLayer();
        int[] dragLayerPos = new int[2];
        // Home bounds are the cached screen size moved to the drag layer's on-screen position.
        dragLayer.getLocationOnScreen(dragLayerPos);
        final Point screenSize = LayoutUtil.getCacheScreenSize(activity);
        Rect homeBounds = new Rect(0, 0, screenSize.x, screenSize.y);
        mHomeStackBounds.set(homeBounds);
        mHomeStackBounds.offset(dragLayerPos[0], dragLayerPos[1]);
        // With a running target the source comes from it and is split-aware when the task view is
        // multi-window.
        if (runningTaskTarget != null) {
            final RecentsOrientedState orientedState = recentsView != null ?
                    recentsView.getOrientedState() : null;
            updateSourceStack(homeBounds, runningTaskTarget, taskView.isMultiWindows(),
                    orientedState);
        } else {
            // Without it, the split secondary bounds are used if recents wants the multi-window
            // size, otherwise the home bounds.
            if (recentsView != null && recentsView.shouldUseMultiWindowTaskSizeStrategy()) {
                updateStackBoundsToMultiWindowTaskSize(activity);
            } else {
                mSourceStackBounds.set(mHomeStackBounds);
            }
        }
        final TransformedRect tempRectT = new TransformedRect();

        // Compute the target insets before we scale the view matrix
        dragLayer.getDescendantRectRelativeToSelf(target, tempRectT.getRect());
        // The thumbnail's rect in drag-layer coordinates becomes the target.
        updateTargetRect(tempRectT.getRect(), recentsView);
        if (runningTaskTarget == null) {
            // If there is no runningTaskTarget then child is not transformed server side
            final float scale = mTargetRect.width() / mSourceRect.width();
            mSourceWindowClipInsets.left *= scale;
            mSourceWindowClipInsets.top *= scale;
            mSourceWindowClipInsets.right *= scale;
            mSourceWindowClipInsets.bottom *= scale;
        }
    }

    /**
     * Prefers the split secondary bounds from the system UI proxy; when the proxy answers it
     * returns even if the bounds are null, so the computed fallback below runs only if there is no
     * proxy or the call throws.
     */
    private void updateStackBoundsToMultiWindowTaskSize(BaseActivity activity) {
        ISystemUiProxy systemUiProxy = RecentsModel.INSTANCE.get(activity).getSystemUiProxy();
        if (systemUiProxy != null) {
            try {
                Rect bounds = systemUiProxy.getNonMinimizedSplitScreenSecondaryBounds();
                if (bounds != null) {
                    this.mSourceStackBounds.set(bounds);
                }
                return;
            } catch (RemoteException e) {
                Logger.warn(TAG, " updateStackBoundsToMultiWindowTaskSize exception.");
            }
        }

        // Fallback example: screen 1080x2340, divider 20, not vertical dock: each half is 2340 / 2
        // - 10 = 1160 tall and the rect is placed at the bottom, top = insets.top + 1180.
        int dividerSize = activity.getResources().
                getDimensionPixelSize(R.dimen.multi_window_task_divider_size);
        int dividerWindowWidth = dividerSize / 2;

        Rect insets = new Rect();
        WindowManagerWrapper.getInstance().getStableInsets(insets);

        final Point screenSize = CellNumCalculator.getScreenSize(activity, false);
        int taskWidth = screenSize.x;
        int taskHeight = screenSize.y;
        if (Utilities.isVerticalDock(activity)) {
            taskWidth = screenSize.x / 2 - dividerWindowWidth;
        } else {
            taskHeight = screenSize.y / 2 - dividerWindowWidth;
        }
        int left;
        // In seascape the task sits at the left inset; otherwise it is pushed to the right edge.
        if (isSeascape(activity)) {
            left = insets.left;
        } else {
            left = insets.left + screenSize.x - taskWidth;
        }

        this.mSourceStackBounds.set(0, 0, taskWidth, taskHeight);

        this.mSourceStackBounds.offset(left, insets.top + screenSize.y - taskHeight);
    }

    /**
     * Seascape here means vertical dock with the display rotated to 270 degrees.
     */
    private boolean isSeascape(BaseActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        boolean isReverseLandscape = DisplayRotationListener.changeRotation(display.getRotation())
                == Surface.ROTATION_270;
        return Utilities.isVerticalDock(activity) && isReverseLandscape;
    }

    /**
     * Fills params.mCurrentRect only when it is null, so later calls with the same params reuse it
     * until setProgress clears it. The rect uses the raw progress and the crop uses progress
     * clamped to 1. The returned progress is unchanged when the rect already existed.
     */
    private float refreshCurrentRect(TransformParams params, float rectProgress,
            RemoteAnimationTargetSet remoteAnimationTargetSet) {
        float progress = rectProgress;
        if (params.mCurrentRect == null) {
            mTmpRectF.set(mTargetRect);
            // Target is scaled by the params' offset scale and then shifted by offsetX after
            // interpolation.
            GraphicUtil.scaleRectAboutCenter(mTmpRectF, params.offsetScale);
            if (mIsInMiddleGroundMode) {
                refreshTemRectForMiddleGround(remoteAnimationTargetSet);
            }
            RectF manualRect = mRectFEvaluator.evaluate(progress, mSourceRect, mTmpRectF);
            manualRect.offset(params.offsetX, 0);
            progress = Math.min(1.0F, progress);
            mClipRectF.left = mSourceWindowClipInsets.left * progress;
            mClipRectF.top = mSourceWindowClipInsets.top * progress;
            mClipRectF.right = mSourceStackBounds.width() - mSourceWindowClipInsets.right * progress;
            mClipRectF.bottom = mSourceStackBounds.height() - mSourceWindowClipInsets.bottom * progress;

            processForAppClipRect(remoteAnimationTargetSet.getApps(), mClipRectF,
                    remoteAnimationTargetSet.getTargetMode());
            float targetAlpha = 0.99F;
            // Rect and alpha 0.99 are stored together into the params.
            params.setCurrentRectAndTargetAlpha(manualRect, targetAlpha);
        }

        return progress;
    }

    /**
     * Scales the temp target about its left-top by 0.75 divided by the running container's height
     * over the source rect height; a container of 1755 over a source of 2340 gives 0.75 / 0.75 =
     * 1.
     */
    private void refreshTemRectForMiddleGround(RemoteAnimationTargetSet remoteAnimationTargetSet) {
        RemoteAnimationTargetCompat runningTaskTarget = Arrays.stream(remoteAnimationTargetSet.getUnfilteredApps())
                .filter(app -> app != null && app.mode == remoteAnimationTargetSet.getTargetMode())
                .findAny().orElse(null);
        if (runningTaskTarget != null) {
            float baseCompressRatio = 0.75F
                    / (runningTaskTarget.sourceContainerBounds.height() / mSourceRect.height());
            GraphicUtil.scaleRectAboutLeftTop(mTmpRectF, baseCompressRatio);
        }
    }

    /**
     * The split crop depends on whether the split is top and bottom and whether this task is the
     * primary one.
     */
    private void cropRoundCorner(RemoteAnimationTargetCompat targetCompat, float radius) {
        boolean isTopWindow = targetCompat.taskId == mPrimaryTaskId;
        MultiWindow.setOverrideRect(!isLeftAndRightSplitMode(), isTopWindow, mClipRectF,
                radius);
    }

    /**
     * One entry per unfiltered app; the clip top is restored before each since multi-window
     * handling rewrites it. The recents scale and progress are passed on as progress and endAlpha.
     */
    private SurfaceParams[] getSurfaceParamsForRecentsAnim(RemoteAnimationTargetSet targetSet,
        TransformParams transformParams, float top, float recentsTargetScale, float endAlpha) {
        SurfaceParams[] surfaceParams = new SurfaceParams[targetSet.getUnfilteredApps().length];
        for (int i = 0; i < surfaceParams.length; i++) {
            // Restore the clip top for each target
            mClipRectF.top = top;
            surfaceParams[i] =
                getSurfaceParamForRecentsAnim(targetSet, targetSet.getUnfilteredApps()[i], transformParams,
                    recentsTargetScale, endAlpha);
        }
        return surfaceParams;
    }

    /**
     * Non-target apps get only their position and full container crop. Target apps other than
     * activity type 2 get the source-to-current-rect mapping, radius and adjusted crop; activity
     * type 2 with recents fades as 1 - endAlpha times alpha; mode 100 is moved between bounds.
     */
    private SurfaceParams getSurfaceParamForRecentsAnim(RemoteAnimationTargetSet targetSet,
        RemoteAnimationTargetCompat app, TransformParams params, float progress, float endAlpha) {
        // Aliases the shared matrix and crop, so the returned params hold values from this call.
        Matrix matrix = mTmpMatrix;
        matrix.setTranslate(app.position.x, app.position.y);
        Rect windowCrop = mTmpRect;
        windowCrop.set(app.sourceContainerBounds);
        windowCrop.offsetTo(0, 0);

        float alpha = 1.0F;
        float radius = 0.0F;

        if (app.mode == targetSet.getTargetMode()) {
            alpha = mTaskAlphaCallback.apply(app, params.mCurAlpha);
            if (app.activityType != 2) {
                matrix.setRectToRect(mSourceRect, params.mCurrentRect, ScaleToFit.FILL);

                radius = mWindowCornerRadius;
                if (params.mRadius > 0) {
                    radius = params.mRadius;
                }
                if (GestureUtil.isCompressionTarget(app)) {
                    // Compression targets keep the full radius at endAlpha 1 and 70% at 0.
                    radius *= 1.0F - (1.0F - endAlpha) * 0.3F;
                }

                if (mIsMultiWindows) {
                    // Multi-window returns a new matrix copy and rewrites mClipRectF.
                    matrix = dealWithMultiWindowsOpeningMode(app, progress, endAlpha, radius);
                } else {
                    matrix.postTranslate(app.position.x, app.position.y);
                }
                mClipRectF.roundOut(windowCrop);
            } else if (targetSet.isHasRecents()) {
                alpha = 1.0F - endAlpha * params.mCurAlpha;
            }
        } else if (app.mode == 100) {
            dealWithMovingMode(app, endAlpha, matrix);
        }
        return new SurfaceParams.Builder(app.leash)
                .withAlpha(alpha)
                .withMatrix(matrix)
                .withWindowCrop(windowCrop)
                .withCornerRadius(radius)
                .build();
    }

    // Opening mode for multi windows
    private Matrix dealWithMultiWindowsOpeningMode(RemoteAnimationTargetCompat app, float progress, float endAlpha,
            float cornerRadius) {
        float appX = app.position.x;
        float appY = app.position.y * (1.0F - (1.0F - progress * mScale) * endAlpha);
        Matrix matrix = new Matrix(mTmpMatrix);
        matrix.postTranslate(appX * (1.0F - (1.0F - progress * mScale) * endAlpha), appY);
        final float screenScale = getScreenScale();
        // Non-primary windows in a top and bottom split take their own content inset as the clip
        // top.
        mClipRectF.top = (app.taskId == mPrimaryTaskId || isLeftAndRightSplitMode()) ? mClipRectF.top :
                app.contentInsets.top;
        mClipRectF.top *= screenScale;
        mClipRectF.left = 0;
        mClipRectF.right = app.sourceContainerBounds.right * screenScale;
        mClipRectF.bottom = app.sourceContainerBounds.bottom * screenScale;
        cropRoundCorner(app, cornerRadius);
        return matrix;
    }

    /**
     * Skips the move and logs if either bound is missing, leaving the matrix as the caller set it.
     */
    private void dealWithMovingMode(final RemoteAnimationTargetCompat app, float endAlpha, Matrix matrix) {
        Rect startBounds = app.startBounds;
        Rect target = app.getBounds();
        if (target == null || startBounds == null) {
            Logger.warn(TAG, "dealWithMovingMode getBounds() or startBounds is null.");
            return;
        }
        processMovingModeTranslate(endAlpha, matrix, target, startBounds);
    }

    /**
     * At endAlpha 1 the translation is the start bounds' corner; at 0 it is the target's. Example:
     * start left 0, target left 100, endAlpha 0.25 gives 75.
     */
    private static void processMovingModeTranslate(float endAlpha, Matrix matrix, Rect target, Rect startBounds) {
        final float leftDiff = target.left - startBounds.left;
        final float topDiff = target.top - startBounds.top;
        matrix.setTranslate(startBounds.left + leftDiff * (1.0F - endAlpha),
                startBounds.top + topDiff * (1.0F - endAlpha));
    }

    /**
     * @param targetSet Array containing the apps to be animated.
     */
    public RectF applyTransformForRecentsWinAim(RemoteAnimationTargetSet targetSet, TransformParams transformParams) {
        if (targetSet == null || transformParams == null) {
            return new RectF();
        }
        float progress = transformParams.mProgress;

        // refresh current rect
        progress = refreshCurrentRect(transformParams, progress, targetSet);

        applySurfaceParams(null, getSurfaceParamsForRecentsAnim(targetSet, transformParams, mClipRectF.top,
                LayoutUtils.getRecentScale(), progress));
        return transformParams.mCurrentRect;
    }

    /**
     * A task id must be positive to count as the focused middle task.
     */
    private boolean isFocusedMiddleTask(TaskView taskView, RemoteAnimationTargetCompat app) {
        if ((taskView == null) || (app == null)) {
            return false;
        }
        int samWindowTaskId = app.taskId;
        return samWindowTaskId > 0 && samWindowTaskId == taskView.getFocusedMiddleTaskId();
    }

    /**
     * Each middle-ground window gets its own alpha written into the shared params before its
     * surface is built, so after the loop the params hold the last window's alpha.
     */
    public void applyTransformForMidGroundRecentsWinAim(TaskView taskView, RemoteAnimationTargetSet targetSet,
            List<RemoteAnimationTargetCompat> appsForMidGroundWin, TransformParams transformParams,
            float otherMidWinAlphaToRecent) {
        if (null == targetSet || null == transformParams || CollectionUtil.isListEmpty(appsForMidGroundWin)) {
            return;
        }

        float progress = transformParams.mProgress;
        progress = refreshCurrentRect(transformParams, progress, targetSet);

        SurfaceParams[] surfaceParams = new SurfaceParams[appsForMidGroundWin.size()];
        for (int i = 0; i < appsForMidGroundWin.size(); i++) {
            RemoteAnimationTargetCompat app = appsForMidGroundWin.get(i);
            if (isFocusedMiddleTask(taskView, app)) {
                // Focused middle task keeps full alpha
                transformParams.setCurAlpha(1.0F);
            } else {
                transformParams.setCurAlpha(otherMidWinAlphaToRecent);
            }
            surfaceParams[i] = getSurfaceParamForMidGroundRecentsAnim(targetSet, app, transformParams, progress);
        }

        applySurfaceParams(null, surfaceParams);
    }

    /**
     * Only target-mode apps with a positive task id, and not activity type 2, are mapped and
     * cropped; others keep origin translation and full container crop.
     */
    private SurfaceParams getSurfaceParamForMidGroundRecentsAnim(RemoteAnimationTargetSet targetSet,
            RemoteAnimationTargetCompat app, TransformParams params, float progress) {
        Matrix matrix = mTmpMatrix;
        matrix.setTranslate(0, 0);
        Rect windowCrop = mTmpRect;
        windowCrop.set(app.sourceContainerBounds);
        windowCrop.offsetTo(0, 0);

        float alpha = 1.0F;
        float radius = 0.0F;

        if (app.mode == targetSet.getTargetMode()) {
            alpha = mTaskAlphaCallback.apply(app, params.mCurAlpha);
            // In middle-ground mode the crop is the whole container scaled by the screen scale,
            // trimmed by cropRoundCorner.
            if (app.activityType != 2 && app.taskId > 0) {
                matrix.setRectToRect(mSourceRect, params.mCurrentRect, ScaleToFit.FILL);

                radius = mWindowCornerRadius;
                if (params.mRadius > 0) {
                    radius = params.mRadius;
                }
                if (GestureUtil.isCompressionTarget(app)) {
                    radius *= 1.0F - (1.0F - progress) * 0.3F;
                }

                if (mIsInMiddleGroundMode) {
                    matrix = calculateMidWindowMatrix(app, progress, matrix);
                    final float screenScale = getScreenScale();
                    mClipRectF.top = 0;
                    mClipRectF.left = 0;
                    mClipRectF.right = app.sourceContainerBounds.width() * screenScale;
                    mClipRectF.bottom = app.sourceContainerBounds.height() * screenScale;
                    cropRoundCorner(app, radius);
                }

                mClipRectF.roundOut(windowCrop);
            }
        }
        return new SurfaceParams.Builder(app.leash)
                .withAlpha(alpha)
                .withMatrix(matrix)
                .withWindowCrop(windowCrop)
                .withCornerRadius(radius)
                .build();
    }

    /**
     * (1 - (1 - r * s)) equals r * s, so at progress 1 appX reduces to appRect.left * mScale: the
     * window lands on its middle-ground rect. Y adds the source top scaled by the matrix's
     * vertical scale and mScale. Without a rect for this task both offsets are 0 and the window
     * only shrinks toward the origin.
     */
    private Matrix calculateMidWindowMatrix(RemoteAnimationTargetCompat app, float progress, Matrix matrix) {
        float recentScale = LayoutUtils.getRecentScale();
        float offsetX = 0;
        float offsetY = 0;
        Rect appRect = mTargetMiddleAppRectMap.get(app.taskId);
        if (appRect != null) {
            offsetX = appRect.left * mScale
                    - app.position.x
                            * (1.0F - (1.0F - recentScale * mScale));
            float[] matrixValue = new float[9];
            matrix.getValues(matrixValue);
            offsetY = appRect.top * mScale
                    - app.position.y
                            * (1.0F - (1.0F - recentScale * mScale))
                    + (mSourceRect.top * matrixValue[Matrix.MSCALE_Y] * mScale);
        }
        float appX = app.position.x * (1.0F - (1.0F - recentScale * mScale) * progress) + offsetX * progress;
        float appY = app.position.y * (1.0F - (1.0F - recentScale * mScale) * progress) + offsetY * progress;
        Matrix newMatrix = new Matrix(mTmpMatrix);
        newMatrix.postTranslate(appX, appY);
        return newMatrix;
    }

    /**
     * @param targetSet Array containing the apps to be animated.
     */
    public RectF applyTransform(RemoteAnimationTargetSet targetSet, float progress) {
        if (targetSet == null) {
            return new RectF();
        }

        // NaN source size falls back to a full-screen source shifted by the status bar height and
        // a target from the launcher task size.
        if (Float.isNaN(mSourceRect.width()) || Float.isNaN(mSourceRect.height())) {
            Rect rect = new Rect();
            final Point screenSize = LayoutUtil.getScreenRealSize(LauncherApplication.getActiveInstance());
            mSourceRect.set(0, BaseActivity.getStatusBarHeight(), screenSize.x, screenSize.y + BaseActivity
                    .getStatusBarHeight());
            LayoutUtils.calculateLauncherTaskSize(rect);
            mTargetRect.set(rect);
            Logger.warn(TAG, " applyTransform mSourceRect :" + mSourceRect + " mTargetRect : " + mTargetRect);
        }


        mTmpRectF.set(mTargetRect);

        GraphicUtil.scaleRectAboutCenter(mTmpRectF, mTargetScale);
        // The y progress is taken from the raw progress before progress is replaced by the main
        // interpolator's value.
        final float progressY = mOffsetInterpolatorY.getInterpolation(progress);
        progress = mInterpolator.getInterpolation(progress);
        RectF manualRect = mRectFEvaluator.evaluate(progress, mSourceRect, mTmpRectF);
        synchronized (mTargetOffset) {
            manualRect.offset(mTargetOffset.x * mOffsetScale * progress, mTargetOffset.y * progressY);
        }
        // Clip edges are truncated to ints.
        mClipRect.left = (int) (mSourceWindowClipInsets.left * progress);
        mClipRect.top = (int) (mSourceWindowClipInsets.top * progress);
        mClipRect.right = (int) (mSourceStackBounds.width() - mSourceWindowClipInsets.right * progress);
        mClipRect.bottom = (int) (mSourceStackBounds.height() - mSourceWindowClipInsets.bottom * progress);

        TransactionCompat mTarAnim = new TransactionCompat();
        if (mIsFirstFrame) {
            RemoteAnimationProvider.prepareTargetsForFirstFrame(targetSet.getUnfilteredApps(), mTarAnim,
                    mBoostModeTargetLayers);
            mIsFirstFrame = false;
        }
        applyTransformForRemoteTarget(targetSet, manualRect, mTarAnim, progress);
        mTarAnim.apply();
        return manualRect;
    }

    /**
     * Writes matrix, crop and alpha for each app into the given transaction without applying it;
     * any null argument makes it return.
     */
    public void applyTransformForRemoteTarget(RemoteAnimationTargetSet targetSet, RectF manualRect,
            TransactionCompat mTarAnim, float progress) {
        if (null == targetSet || null == targetSet.getApps() || null == manualRect || null == mTarAnim) {
            return;
        }
        for (final RemoteAnimationTargetCompat app : targetSet.getApps()) {
            if (app.activityType != 2) {
                // The matrix is rebuilt per app because the previous app's translation was posted
                // onto the same object.
                mTmpMatrix.setRectToRect(mSourceRect, manualRect, ScaleToFit.FILL);
                final Matrix matrix = mTmpMatrix;
                matrix.postTranslate(app.position.x, app.position.y);
                mTarAnim.setMatrix(app.leash, mTmpMatrix).setWindowCrop(app.leash, mClipRect);
            }
            // Apps not in recents, and activity type 2, fade out as 1 - progress.
            if (app.isNotInRecents || app.activityType == 2) {
                mTarAnim.setAlpha(app.leash, 1 - progress);
            }
            mTaskTransformCallback.accept(mTarAnim, app);
        }
    }

    /**
     * mTmpMatrix -- m00 m01 m02 m10 m11 m12 m20 m21 m22 ScaleToFillX, 0, translateX 0, ScaleToFillY, translateY 0, 0, 1
     */
    public RectF applyTransform(RemoteAnimationTargetCompat[] targets, TransformParams transformParams) {
        if (transformParams == null) {
            return new RectF();
        }

        final float progress = transformParams.mProgress;
        boolean isTaskToDesktopAnimation = false;
        // This flag is true only when the controller's gesture end target is RECENTS.
        if (mLauncherTransitionController != null
                && mLauncherTransitionController.getCurrentGestureEndTarget() == GestureEndTarget.RECENTS) {
            isTaskToDesktopAnimation = true;
        }
        RectF currentRect = transformParams.mCurrentRect;
        mClipSourceRectF.set(mSourceRect);

        // The rect is computed once per progress value and stored in params, so setProgress must
        // be called before a new rect is computed.
        if (currentRect == null) {
            currentRect = calculatorCurrentRectF(transformParams, targets);
            float clipMax = Math.min(1.0F, progress);
            mClipRectF.top = mSourceWindowClipInsets.top * clipMax;
            mClipRectF.bottom = mSourceStackBounds.height() - mSourceWindowClipInsets.bottom * clipMax;
            mClipRectF.left = mSourceWindowClipInsets.left * clipMax;
            mClipRectF.right = mSourceStackBounds.width() - mSourceWindowClipInsets.right * clipMax;

            if (isTaskToDesktopAnimation) {
                // The spring path runs only on the last recents page with the spring switch on.
                if (HwSpringAnimationManager.isRecentSpringAnimSwitchOn() && this.isLastPage()) {
                    processCurrentRectForSpringAnim(currentRect, transformParams);
                } else {
                    processCurrentRectForRecentsApply(currentRect, transformParams);
                }
            }
            transformParams.setCurrentRect(currentRect);
            // Before ending the animation, save the current rect's location for setting the task view to
            // the correct place. After ending the animation, the task view and the window will be further
            // transformed and may cause jump.
            recordCurrentRect(isTaskToDesktopAnimation, currentRect);
        }

        mTmpMatrix.setRectToRect(mClipSourceRectF, currentRect, ScaleToFit.FILL);
        mTmpMatrix.postTranslate(0, 0);

        mImageMatrix.set(mTmpMatrix);
        setWindowRect(currentRect, transformParams.mProgress);
        if (mLauncherTransitionController != null) {
            mLauncherTransitionController.setWinMatrix(mTmpMatrix);
        }
        // The flag above implies a non-null controller, so reading its fraction is guarded.
        float finishProgress = 0.0F;
        if (isTaskToDesktopAnimation) {
            finishProgress = mLauncherTransitionController.getProgressFraction();
        }

        refreshClipRectBottom(isTaskToDesktopAnimation, finishProgress);
        processForAppClipRect(targets, mClipRectF, 1);

        String fromType = "gesture_up";
        if (isTaskToDesktopAnimation) {
            fromType = "back_recent";
        }
        applyTransformWinImageView(finishProgress, fromType);

        // Indices 0 and 4 are MSCALE_X and MSCALE_Y.
        if (!isTaskToDesktopAnimation) {
            // notify Window size change
            final float[] mTmpMatrixValue = new float[9];
            mTmpMatrix.getValues(mTmpMatrixValue);
            notifyWindowSizeChanged(mTmpMatrixValue[0], mTmpMatrixValue[4]);
        }
        if (!mIsNeedWindowAnim || transformParams.mIsWindowHide || targets == null || targets.length <= 0) {
            return currentRect;
        }

        doWindowTransAnim(targets, isTaskToDesktopAnimation, transformParams);
        return currentRect;
    }

    /**
     * False when recents is not available.
     */
    private boolean isLastPage() {
        RecentsView recentsView = Launcher.getRecentsView();
        boolean lastPage = false;
        if (null != recentsView) {
            lastPage = recentsView.isLastPage();
        }
        Logger.dbg(TAG, "current page is last page: " + lastPage);
        return lastPage;
    }

    /**
     * Springs the window from mCurrentRect toward mTargetAppRect: x, y and width each follow their
     * own spring curve and the width is applied by scaling about the centre. Unless on the last
     * page with a second full-screen task, the target takes mTargetRect's horizontal edges plus
     * offsetX.
     */
    private void processCurrentRectForSpringAnim(RectF currentRect, TransformParams transformParams) {
        ViewGroup recentsView = Launcher.getRecentsView();
        boolean isLastTwo = (null != recentsView)
                ? recentsView.getChildCount() != 1 : transformParams.mIsAttachedWindow;
        boolean hasSecondFullScreen = isLastTwo || transformParams.mIsAttachedWindow;
        if (!transformParams.mIsLastPage && hasSecondFullScreen) {
            mTargetAppRect.set(mTargetRect.left, mTargetAppRect.top, mTargetRect.right, mTargetAppRect.bottom);
            mTargetAppRect.offset(transformParams.offsetX, 0);
        }
        // A zero-width start rect would divide by zero below, so the frame is left unchanged.
        if (Float.compare(mCurrentRect.width(), 0.0F) == 0) {
            Logger.warn(TAG, "mCurrentRect is invalid");
            return;
        }
        HwSpringInterpolator translateSpring = LauncherAnimUtils.getSpringInterpolator(0, 0, 0);
        HwSpringInterpolator translateInterpolator = LauncherAnimUtils.getSpringInterpolator(0, 2, 0);
        HwSpringInterpolator scaleInterpolator = LauncherAnimUtils.getSpringInterpolator(0, 1, 0);
        float translateDistanceX = mTargetAppRect.centerX() - mCurrentRect.centerX();
        float translateDistanceY = mTargetAppRect.centerY() - mCurrentRect.centerY();
        float translateProgress = translateSpring.getInterpolation(transformParams.mFraction);
        float translateProgressY = translateInterpolator.getInterpolation(transformParams.mFraction);
        float scaleProgress = scaleInterpolator.getInterpolation(transformParams.mFraction);
        float top = mCurrentRect.top + translateDistanceY * translateProgressY;
        float bottom = mCurrentRect.bottom + translateDistanceY * translateProgressY;

        float left = mCurrentRect.left + translateDistanceX * translateProgress;
        float right = mCurrentRect.right + translateDistanceX * translateProgress;
        // Example: width 1080 toward 540 with scale progress 0.5 gives 810, so scaleX is 0.75.
        float parameter = mCurrentRect.width() - (mCurrentRect.width() - mTargetAppRect.width()) * scaleProgress;
        float scaleX = parameter / mCurrentRect.width();
        currentRect.set(left, top, right, bottom);

        GraphicUtil.scaleRectAboutCenter(currentRect, scaleX);
        PerfTestUtils.beginTraceForBeta(String
                .format(Locale.ENGLISH, "processCurrentRectForSpringAnim " + "fraction= %f,currentRect= %s",
                        transformParams.getFraction(), currentRect));
        PerfTestUtils.endTraceForBeta();
    }

    /**
     * A final rect from TaskViewUtils for this progress takes priority over the computed one.
     */
    private void setWindowRect(RectF currentRect, float progress) {
        RectF finalRect = TaskViewUtils.getFinalRectF(progress).orElse(null);
        if (finalRect != null) {
            Logger.warn(TAG, "animator error, set final rect top");
            Utilities.setWinCurrentRect(finalRect);
        } else {
            Utilities.setWinCurrentRect(currentRect);
        }
    }

    /**
     * Shrinks the window to three-quarter size in the lower corner for the chosen hand. Example:
     * screen 1080x2340 with side width w, right hand: left 270 - w, right 1080 - w, top 585 plus
     * 0.75 of the status bar height, bottom 2340 plus the same. A null screen size returns the
     * start rect.
     */
    public RectF getSingleHandUpdateRect(float progress, boolean isRightHand, RectF startRect, Point screenSize,
            boolean isOverviewInSplitScreen) {
        if (screenSize == null) {
            Logger.err(TAG, "getSingleHandUpdateRect screenSize is null");
            return startRect;
        }
        // The top crop fades out with progress unless lazy clip animation was turned off.
        if (mIsNeedClipRectAnimForLazy) {
            mClipRectF.top *= (1.0F - progress);
        } else {
            mClipRectF.top = 0;
        }
        // In split overview the end rect is widened by 0.75 of the side width on both sides.
        if (isOverviewInSplitScreen) {
            float safeMargin = mSafeWidth * LAZY_SCALE;
            float leftMargin = isRightHand ? (float) screenSize.x * 0.25F - mSafeWidth : mSafeWidth;
            mEndSingleHandRect.left = leftMargin - safeMargin;
            mEndSingleHandRect.right = (isRightHand ? (float) screenSize.x - mSafeWidth
                    : (float) screenSize.x * 0.75F + mSafeWidth) + safeMargin;
        } else {
            mEndSingleHandRect.left = isRightHand ? (float) screenSize.x * 0.25F - mSafeWidth : mSafeWidth;
            mEndSingleHandRect.right = isRightHand ? (float) screenSize.x - mSafeWidth
                    : (float) screenSize.x * 0.75F + mSafeWidth;
        }
        float offsetY = LAZY_SCALE * BaseActivity.getStatusBarHeight();
        mEndSingleHandRect.top = (float) screenSize.y * 0.25F + offsetY;
        mEndSingleHandRect.bottom = (float) screenSize.y + offsetY;
        return mRectFEvaluator.evaluate(progress, startRect, mEndSingleHandRect);
    }

    /**
     * Landscape or full display mode counts as a left and right split.
     */
    private boolean isLeftAndRightSplitMode() {
        return DisplayRotationListener.isLandscape() || FoldDeviceManager.isFullDisplayMode();
    }

    /**
     * Transform the windows while returning home: mTmpMatrix -- mSourceRect to mTargetRect
     */
    public void applyTransformReturnHome(
        RemoteAnimationTargetCompat[] targets,
        TransformParams transformParams,
        boolean fadeIn,
        boolean isLauncherBack,
        boolean needHide
    ) {
        if (targets == null || targets.length <= 0 || transformParams == null) {
            Logger.warn(TAG, " applyTransformReturnHome targets or params is empty.");
            return;
        }

        // Starts from identity so nothing from the previous path leaks in.
        mTmpMatrix.reset();

        List<SurfaceParams> listParams = new ArrayList<>();
        int[] window = new int[0];
        if (mIsMultiWindows) {
            window = getWindowPosition(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            final RemoteAnimationTargetCompat app = targets[i];
            // With needHide, mode 0 targets stay fully visible with no matrix, cropped to their
            // container.
            if (app.mode == 0 && needHide) {
                // Keep the window fully visible, cropped to its source bounds
                listParams.add(
                    new SurfaceParams.Builder(app.leash)
                        .withAlpha(1.0F)
                        .withMatrix(null)
                        .withWindowCrop(app.sourceContainerBounds)
                        .withCornerRadius(0.0F)
                        .build());
            } else if (app.mode == 1) {
                transMatrixReturnHome(window, i, transformParams, app);

                SurfaceParams param = processSurface(app, transformParams);

                // Turbo: launching back uses damping 1.1 and stiffness 20000; otherwise damping
                // 1.0 and stiffness 1e10.
                if (RecentsAnimUtils.getAnimationTurboSwitch() && app.activityType != 2
                        && !needHide) {
                    //Turbo anim
                    param.asyncAnimation();
                    if (isLauncherBack) {
                        param.setAnimateParam(1.1F, 20000.0F, 0.0F);
                    } else {
                        param.setAnimateParam(1.0F, 1E10F, 0.0F);
                    }

                    // fadeIn hides the surface and switches it back to synchronous animation.
                    if (fadeIn) {
                        param.hide();
                        param.syncAnimation();
                    }
                }
                listParams.add(param);
            }
        }

        final SurfaceParams[] params = listParams.toArray(new SurfaceParams[0]);
        applySurfaceParams(transformParams.mSyncTransactionApplier, params);
    }

    /**
     * Builds a scale about the pivot followed by a translation. Example: scale 0.5 about (540,
     * 1170) leaves the pivot fixed and sends (0, 0) to (270, 585) before transX plus transOffsetX
     * and transY are added. Split and middle-ground cases also pre-shift by the window position
     * and write a radius of at least 8 dp and a new crop back into the params.
     */
    private void transMatrixReturnHome(int[] window, int index, TransformParams transformParams,
            RemoteAnimationTargetCompat app) {
        mTmpMatrix.setScale(transformParams.mScaleX, transformParams.mScaleY);
        mTmpMatrix.preTranslate(-transformParams.mPivotX, -transformParams.mPivotY);
        mTmpMatrix.postTranslate(transformParams.mPivotX, transformParams.mPivotY);
        mTmpMatrix.postTranslate(transformParams.mTransX + transformParams.mTransOffsetX, transformParams.mTransY);

        if (MagicWindowUtils.isSupportMagicWindowOfRotation()) {
            if (app.position.x > 0) {
                mTmpMatrix.preTranslate(app.position.x, 0);
            }
        }
        // For split screen CLOSE.
        if (mIsMultiWindows) {
            if (app.position.y > 0) {
                mTmpMatrix.preTranslate(Math.min(app.sourceContainerBounds.left, 0), app.position.y);
            }
            // The raised radius is stored in the caller's params, so later frames and
            // processSurface see it.
            transformParams.mRadius = Math
                    .max(LayoutUtil.dpToPx(Launcher.getLauncher(), 8.0F),
                            transformParams.mRadius);
            if (transformParams.mCropRect != null) {
                getMultiWindowRectF(window[index], transformParams.mRadius, app, transformParams.mCropRect)
                        .roundOut(transformParams.mCropRect);
            }
        }

        if (!mIsMultiWindows && mIsInMiddleGroundMode) {
            if (app.position.y > 0) {
                mTmpMatrix.preTranslate(0, app.position.y);
            }
            transformParams.mRadius = Math
                    .max(LayoutUtil.dpToPx(Launcher.getLauncher(), 8.0F),
                            transformParams.mRadius);
            if (transformParams.mCropRect != null) {
                getMultiWindowRectF(POSITION_MULTI_WINDOW_SPLIT_LEFT, transformParams.mRadius, app,
                        transformParams.mCropRect).roundOut(transformParams.mCropRect);
            }
        }
    }

    /**
     * Latches the start scale (the first scaleX seen while it is still 1.0, kept only if below 1)
     * and the first positive radius. In middle-ground mode, task id -1 fades by scale: alpha = 2 *
     * scale / start - 1, so start 0.8 and scale 0.6 give 0.5, and half the start scale gives 0.
     * Other tasks use the params' alpha.
     */
    private SurfaceParams processSurface(RemoteAnimationTargetCompat app, TransformParams transformParams) {
        if (Float.compare(mReturnHomeFromScale, 1.0F) == 0) {
            mReturnHomeFromScale = Math.min(mReturnHomeFromScale, transformParams.mScaleX);
        }

        if (Float.compare(mReturnHomeFromRadius, 0.0F) == 0) {
            mReturnHomeFromRadius = Math.max(mReturnHomeFromRadius, transformParams.mRadius);
        }

        if (mIsInMiddleGroundMode) {
            float[] matrixValue = new float[9];
            mTmpMatrix.getValues(matrixValue);
            float newScale = matrixValue[Matrix.MSCALE_X];
            float factor = (newScale / mReturnHomeFromScale) * 2.0F;
            float alpha = factor - 1.0F;
            float finalAlpha = (app.taskId != -1) ? transformParams.mCurAlpha : alpha;
            return new SurfaceParams.Builder(app.leash)
                    .withAlpha(finalAlpha)
                    .withMatrix(mTmpMatrix)
                    .withWindowCrop(transformParams.mCropRect)
                    .withCornerRadius(mReturnHomeFromRadius)
                    .build();
        } else {
            return new SurfaceParams.Builder(app.leash)
                    .withAlpha(transformParams.mCurAlpha)
                    .withMatrix(mTmpMatrix)
                    .withWindowCrop(transformParams.mCropRect)
                    .withCornerRadius(transformParams.mRadius)
                    .build();
        }
    }

    /**
     * Scale about the pivot with no translation, alpha and show for each target with mode 1, all
     * in one transaction; a failing target is logged and skipped.
     */
    public void applyTransformReturnHomeNoIcon(RemoteAnimationTargetCompat[] targets, TransformParams transformParams) {
        if (targets == null || targets.length == 0 || transformParams == null) {
            Logger.warn(TAG, " applyTransformReturnHome targets or params is null");
            return;
        }
        mTmpMatrix.reset();
        mTmpMatrix.setScale(transformParams.mScaleX, transformParams.mScaleY);
        mTmpMatrix.preTranslate(-transformParams.mPivotX, -transformParams.mPivotY);
        mTmpMatrix.postTranslate(transformParams.mPivotX, transformParams.mPivotY);

        TransactionCompat transaction = new TransactionCompat();
        for (final RemoteAnimationTargetCompat app : targets) {
            if (app.mode != 1) {
                continue;
            }
            try {
                transaction.setMatrix(app.leash, mTmpMatrix);
                transaction.setAlpha(app.leash, transformParams.mCurAlpha);
                transaction.show(app.leash);
            } catch (Exception exception) {
                Logger.warn(TAG, " applyTransformReturnHome exception.");
            }
        }
        transaction.apply();
    }

    /**
     * @param closingTargets Array containing the apps to be animated.
     * @param closingParams  Params of the transform animation (alpha, matrix, crop, corner radius, etc.)
     *
     * @param passThroughTp  Whether to apply the params through the sync transaction applier of closingParams.
     */
    public void applyTransform(RemoteAnimationTargetCompat[] closingTargets, TransformParams closingParams,
            boolean passThroughTp) {
        if (closingTargets == null || closingTargets.length == 0 || closingParams == null) {
            Logger.warn(TAG, "applyTransformWithoutSync, params are not valid");
            return;
        }

        List<SurfaceParams> listParams = new ArrayList<>();
        for (RemoteAnimationTargetCompat app : closingTargets) {
            if (app.mode != 1) {
                continue;
            }
            // Every target gets the same transform, rebuilt from the params each iteration.
            mTmpMatrix.setScale(closingParams.mScaleX, closingParams.mScaleY);
            mTmpMatrix.preTranslate(-closingParams.mPivotX, -closingParams.mPivotY);
            mTmpMatrix.postTranslate(closingParams.mPivotX, closingParams.mPivotY);
            mTmpMatrix.postTranslate(closingParams.mTransX, closingParams.mTransY);

            Logger.dbg(TAG, "applyTransformWithoutSync, mTmpMatrix = " + mTmpMatrix);
            listParams.add(
                    new SurfaceParams.Builder(app.leash)
                            .withAlpha(closingParams.mCurAlpha)
                            .withMatrix(mTmpMatrix)
                            .withWindowCrop(closingParams.mCropRect)
                            .withCornerRadius(closingParams.mRadius)
                            .build());
        }

        final SurfaceParams[] params = listParams.toArray(new SurfaceParams[0]);
        applySurfaceParams(passThroughTp ? closingParams.mSyncTransactionApplier : null, params);
    }

    /**
     * Interpolates the clip-adjusted source toward the scaled target and shifts it by offsetX;
     * null params return mSourceRect itself, not a copy.
     */
    public RectF calculatorCurrentRectF(final TransformParams parseParams,
            final RemoteAnimationTargetCompat[] targetList) {
        if (parseParams == null) {
            return mSourceRect;
        }

        // A zero-width clip source is refilled from the source rect.
        if (Float.compare(mClipSourceRectF.width(), 0.0F) <= 0) {
            mClipSourceRectF.set(mSourceRect);
        }

        final float progress = parseParams.mProgress;
        mTmpRectF.set(mTargetRect);

        // Linear top position, used as the reference for setMoveDown below.
        final float clipSourceRectF = mClipSourceRectF.top + (mTmpRectF.top - mClipSourceRectF.top) * progress;

        // With middle ground enabled on a pad-like display the target moves down by its own top
        // while keeping its height: top 200 becomes 400 and the bottom grows by 200.
        if (MiddleGroundUtils.isMiddleGroundModeEnabled() && FoldDeviceManager.isDisplayLikePad()) {
            final float targetTop = mTmpRectF.top;
            mTmpRectF.top = targetTop + targetTop;
            mTmpRectF.bottom += targetTop;
        }

        GraphicUtil.scaleRectAboutCenter(mTmpRectF, parseParams.offsetScale);

        processForAppClipRect(targetList, mClipSourceRectF, 1);

        final RectF payloadTagetRectF = mRectFEvaluator.evaluate(progress, mClipSourceRectF, mTmpRectF);
        payloadTagetRectF.offset(parseParams.offsetX, 0);
        // Reports how far the interpolated top has moved below the linear reference.
        Utilities.setMoveDown(payloadTagetRectF.top - clipSourceRectF);
        return payloadTagetRectF;
    }

    /**
     * Matrix for a given fraction with the rect progress reversed: fraction 0 gives the target
     * rect, fraction 1 or more gives the source. Returns an identity matrix for null inputs.
     */
    public Matrix calculateWinMatrixByFraction(RemoteAnimationTargetSet targetCompats,
            RemoteAnimationTargetCompat app,
            TransformParams transformParams, float progress) {
        if (targetCompats == null || app == null || transformParams == null) {
            Logger.warn(TAG, "Cannot calculate the matrix of the Window, cause inputs are NULL.");
            return new Matrix();
        }

        float rectProgress = 1.0F - Math.min(progress, 1.0F);
        RectF targetRect = new RectF(mTargetRect);
        GraphicUtil.scaleRectAboutCenter(targetRect, transformParams.offsetScale);
        RectF manualRect = mRectFEvaluator.evaluate(rectProgress, mSourceRect, targetRect);
        manualRect.offset(transformParams.offsetX, 0);
        Matrix newMatrix = new Matrix(mTmpMatrix);
        newMatrix.setTranslate(app.position.x, app.position.y);

        if (app.mode == targetCompats.getTargetMode()) {
            if (app.activityType != 2) {
                newMatrix.setRectToRect(mSourceRect, manualRect, ScaleToFit.FILL);
                newMatrix.postTranslate(app.position.x, app.position.y);
            } else if (app.mode == 100) {
                dealWithMovingMode(app, progress, newMatrix);
            }
        }
        return newMatrix;
    }

    /**
     * @param targets Array containing the apps to be animated.
     * @param outRectF Out rect of the frame.
     * @param targetMode App target mode.
     */
    private void processForAppClipRect(RemoteAnimationTargetCompat[] targets, RectF outRectF, int targetMode) {
        if (targets == null || targets.length <= 0 || mIsMultiWindows) {
            return;
        }

        final int defPaddingSize = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        for (final RemoteAnimationTargetCompat app : targets) {
            if (app.mode != targetMode) {
                continue;
            }
            if (DisplayRotationListener.isPortrait() && app.clipRect.width() == app.sourceContainerBounds.width()
                    - defPaddingSize * 2 && Float.compare(outRectF.left, 0) == 0) {
                outRectF.inset(defPaddingSize, 0);
            }
            if (DisplayRotationListener.isLandscape() && app.clipRect.height() == app.sourceContainerBounds.height()
                    - defPaddingSize * 2 && Float.compare(outRectF.top, 0) == 0) {
                outRectF.inset(0, defPaddingSize);
            }
            processRect4NotchOpen(app, outRectF);
            return;
        }
    }

    /**
     * Only in landscape with the notch display switch on; otherwise the rect is untouched.
     */
    private void processRect4NotchOpen(RemoteAnimationTargetCompat app, RectF outRectF) {
        if (!HwNotchUtils.getInstance(Launcher.getLauncher()).isDisplayNotchSwitchOpen()
                || !DisplayRotationListener.isLandscape()) {
            return;
        }
        // The app's clip rect excludes the notch, so adjust the out rect on the notch side
        int notchHeight = HwNotchUtils.getInstance(Launcher.getLauncher()).getNotchHeight();
        if (app.clipRect.width() == app.sourceContainerBounds.width() - notchHeight) {
            // in this case Rotate 90 left
            if (DisplayRotationListener.getCurrentActivityInfoOrientation() == SCREEN_ORIENTATION_LANDSCAPE) {
                outRectF.left = notchHeight;
                // in this case Rotate 90 right
            } else if (DisplayRotationListener.getCurrentActivityInfoOrientation()
                    == SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                outRectF.right = mSourceStackBounds.width() - notchHeight;
            }
        }
    }

    /**
     * Difference between the top content inset and the last integer clip top.
     */
    public float getResetCurrentRectHeight() {
        synchronized (mTargetAppRect) {
            float calculateTop = mClipRect.top;
            return mSourceInsets.top - calculateTop;
        }
    }

    /**
     * A sync applier schedules the params with the next frame; without one they go into a new
     * transaction applied at once. Exceptions drop the frame.
     */
    private void applySurfaceParams(SyncRtSurfaceTransactionApplierCompat syncTransactionApplier,
            SurfaceParams[] params) {
        try {
            if (syncTransactionApplier != null) {
                Logger.dbg(TAG, "syncTransactionApplier.scheduleApply");
                syncTransactionApplier.scheduleApply(params);
            } else {
                final TransactionCompat tc = new TransactionCompat();
                for (SurfaceParams p : params) {
                    SyncRtSurfaceTransactionApplierCompat.applyParams(tc, p);
                }
                tc.apply();
            }
        } catch (Exception exception) {
            Logger.warn(TAG, " applySurfaceParams exception, ignore this time.");
        }
    }

    /**
     * Before ending the animation, save the current rect's location for setting the task view to the correct place.
     * After ending the animation, the task view and the window will be further transformed and may cause jump.
     *
     * @param isTaskToDesktopAnimation whether the window is animating to recents; nothing is recorded then
     * @param currentRect the target rect
     */
    private void recordCurrentRect(boolean isTaskToDesktopAnimation, RectF currentRect) {
        if (isTaskToDesktopAnimation) {
            return;
        }

        // Zero-size rects are ignored so the saved start rect stays usable.
        if (Float.compare(currentRect.width(), 0.0F) > 0 && Float.compare(currentRect.height(), 0.0F) > 0) {
            synchronized (mTargetAppRect) {
                mCurrentRect.set(currentRect);
                mIsCurrentRectHasInit = true;
            }
        }
    }

    /**
     * Process the calculation for the current rect, when returning desktop from recents.
     */
    private void processCurrentRectForRecentsApply(RectF currentRect, TransformParams transformParams) {
        ViewGroup recentsView = Launcher.getRecentsView();
        // Without a recents view, the attached-window flag stands in for having more than one
        // task.
        boolean isLastTwo = (null != recentsView)
                ? recentsView.getChildCount() != 1 : transformParams.mIsAttachedWindow;
        boolean hasSecondFullScreen = isLastTwo || transformParams.mIsAttachedWindow;
        boolean needProcessOffset = !transformParams.mIsLastPage && hasSecondFullScreen;

        if (needProcessOffset) {
            mTargetAppRect.set(mTargetRect.left, mTargetAppRect.top, mTargetRect.right, mTargetAppRect.bottom);
            mTargetAppRect.offset(transformParams.offsetX, 0);
        }
        // Top and bottom move with a decelerating curve of the animation progress from
        // mCurrentRect toward mTargetAppRect.
        final float factor = Interpolators.DEACCEL_1_5.getInterpolation(transformParams.mAnimProgress);
        float top = mCurrentRect.top + (mTargetAppRect.top - mCurrentRect.top) * factor;
        float bottom = mCurrentRect.bottom + (mTargetAppRect.bottom - mCurrentRect.bottom) * factor;

        if (transformParams.mIsLastPage
                && (!DisplayRotationListener.isLandscape() || !RecentsOrientedState.isRecentsFakeRotateEnable())
        ) {
            // Only the top and bottom of the current rect are updated on the last page.
            currentRect.top = top;
            currentRect.bottom = bottom;
            return;
        }

        float left = mCurrentRect.left + (mTargetAppRect.left - mCurrentRect.left) * factor;
        float right = mCurrentRect.right + (mTargetAppRect.right - mCurrentRect.right) * factor;
        currentRect.set(left, top, right, bottom);
    }

    /**
     * Sends the window transform for each target with mode 1, unless a spring or extreme animator
     * takes over; both consume mTmpMatrix and mSwipeWinCrop, which calculateSurfaceParams has just
     * written, so the order matters.
     */
    private void doWindowTransAnim(RemoteAnimationTargetCompat[] targets, boolean isTaskToDesktopAnimation,
            TransformParams transformParams) {
        Launcher launcher = Launcher.getLauncher();
        if (null == launcher) {
            return;
        }
        // In landscape the clip top and bottom are inset by the side width.
        int minClipY = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        if (minClipY > 0 && DisplayRotationListener.isLandscape()) {
            mClipRectF.top = minClipY;
            mClipRectF.bottom = mSourceStackBounds.bottom - minClipY;
        }

        final List<SurfaceParams> surfaceParamsList =
            calculateSurfaceParams(targets, isTaskToDesktopAnimation, transformParams, launcher);

        Logger.dbg(TAG, " updateFinalShift, doWindowTransAnim mTmpMatrix= " + mTmpMatrix);
        // Returns here when the spring surface animation has started.
        if (!checkAndStartSwipeSurfaceAnimation(targets, transformParams)) {
            return;
        }
        if (canStartExtremeAnimation(targets)) {
            return;
        }
        final SurfaceParams[] params = new SurfaceParams[surfaceParamsList.size()];
        surfaceParamsList.toArray(params);

        // Register a frame callback when the gesture ends on a new task
        if (mIsGestureEnd && LauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.NEW_TASK) {
            registerCallbackForQuickSwipe(launcher);
        }

        applySurfaceParams(transformParams.mSyncTransactionApplier, params);

        // Reports the first frame once per instance.
        setFirstFrameDataForReport(transformParams.getCurrentRect());
    }

    /**
     * One entry per target with mode 1. Task id -1 in middle-ground mode gets the split-left crop,
     * other split windows their computed position, and single windows none.
     */
    private List<SurfaceParams> calculateSurfaceParams(RemoteAnimationTargetCompat[] targets,
            boolean isTaskToDesktopAnimation, TransformParams transformParams, Launcher launcher) {
        List<SurfaceParams> surfaceParamsList = new ArrayList<>(INIT_SURFACE_SIZE);

        int[] window = new int[0];
        if (mIsMultiWindows) {
            window = getWindowPosition(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            final RemoteAnimationTargetCompat app = targets[i];
            if (app.mode != 1) {
                continue;
            }
            if (app.taskId == -1 && mIsInMiddleGroundMode) {
                surfaceParamsList.add(calculateWindowTrans(
                        launcher, app, isTaskToDesktopAnimation, transformParams,
                        POSITION_MULTI_WINDOW_SPLIT_LEFT));
            } else {
                surfaceParamsList.add(mIsMultiWindows ? calculateWindowTrans(
                        launcher, app, isTaskToDesktopAnimation, transformParams,
                        window[i]) : calculateWindowTrans(
                        launcher, app, isTaskToDesktopAnimation, transformParams,
                        POSITION_MULTI_WINDOW_INVALID));
            }
        }
        return surfaceParamsList;
    }

    /**
     * Registers a render-thread callback while at most one frame has been counted. The first new
     * frame number only counts; a later different frame number while the count is 1 triggers
     * finishSwipeAnimation, and each further new frame is counted.
     */
    private void registerCallbackForQuickSwipe(Launcher launcher) {
        if (mCallbackCount.get() > 1) {
            return;
        }

        ViewRootImplCompat viewRootImpl = new ViewRootImplCompat(launcher.getDragLayer());
        viewRootImpl.registerRtFrameCallback(
                (frameNum) -> {
                    if (mCallbackCount.get() == 1 && mFrameNum != frameNum) {
                        Logger.info(TAG, "registerCallbackForQuickSwipe finish all anims");
                        finishSwipeAnimation();
                    }

                    if (mFrameNum != frameNum) {
                        Logger.info(TAG, "registerCallbackForQuickSwipe increase and setFrameNum to " + frameNum);
                        mFrameNum = frameNum;
                        mCallbackCount.incrementAndGet();
                    }
                });
    }

    /**
     * Runs on the main executor: ends spring animations only for an app swipe event, then the
     * swipe animator if it is running.
     */
    private void finishSwipeAnimation() {
        Executors.MAIN_EXECUTOR.post(
                () -> {
                    if (HwSpringAnimationManager.getInstance().getAnimationEvent() ==
                            HwSpringAnimationManager.AnimationEvent.APP_SWIPE_EVENT) {
                        HwSpringAnimationManager.getInstance().finishAllAnimations();
                    }
                    // Cancel Extreme animator
                    if (mQuickSwipeAnimator != null && mQuickSwipeAnimator.isRunning()) {
                        mQuickSwipeAnimator.end();
                        mQuickSwipeAnimator = null;
                    }
                });
    }

    /**
     * Returns false after starting spring surface and float view animations, telling the caller to
     * skip its own surface update; returns true if the switch is off or no surface was found.
     */
    private boolean checkAndStartSwipeSurfaceAnimation(RemoteAnimationTargetCompat[] targets,
            TransformParams transformParams) {
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            final HwSpringAnimationManager hwSpringAnimationManager =
                    HwSpringAnimationManager.getInstance();
            if (HwSpringAnimationUtils.getInstance().isNeedDoSpringAnimation(targets)) {
                Optional<SurfaceControl> surfaceControlOptional =
                        HwSpringAnimationUtils.getSurfaceControl(targets);
                if (surfaceControlOptional.isPresent()) {
                    HwSpringAnimationUtils
                            .createSwipeSurfaceAnimation(
                                    mTmpMatrix, surfaceControlOptional.get(), mSwipeWinCrop);
                    HwSpringAnimationUtils
                            .createSwipeFloatViewAnimation(mTmpMatrix, mSwipeWinCrop);
                    hwSpringAnimationManager.startFloatViewAnimation();
                    hwSpringAnimationManager.startSurfaceAnimation();

                    PerfTestUtils.traceOnceForPerfModel("windowTransAnim firstFrame:"
                            + transformParams.getCurrentRect());
                    setFirstFrameDataForReport(transformParams.getCurrentRect());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when the extreme animator was created and started; off switches, the recents
     * scene, multi-layer targets or a missing surface give false.
     */
    private boolean canStartExtremeAnimation(RemoteAnimationTargetCompat[] targets) {
        boolean isEaUnavailable = !ExtremeAnimationEx.isEaOn() || !RecentsAnimUtils.isSupportAnimationTurbo();
        if (isEaUnavailable || HwEaHelper.getInstance().isInRecentScene()
                || HwEaHelper.getInstance().isMultiLayerScene(targets)) {
            return false;
        }
        Optional<SurfaceControl> surfaceControlOptional = HwEaHelper.getSurfaceControl(targets);
        if (!surfaceControlOptional.isPresent()) {
            return false;
        }
        Animator extremeAnimator = HwEaHelper.getInstance()
                .getSwipeAnimator(mTmpMatrix, mSwipeWinCrop, surfaceControlOptional.get());
        if (extremeAnimator != null) {
            mQuickSwipeAnimator = extremeAnimator;
            mQuickSwipeAnimator.start();
            return true;
        }
        return false;
    }

    /**
     * Sorts targets with mode 1 into the split-screen special (task id -1), the middle full-screen
     * task and up to two regular windows; a third regular window overwrites the second. The middle
     * full-screen task then gets the split-left position.
     */
    private int[] getWindowPosition(final RemoteAnimationTargetCompat[] targets) {
        Rect appOnePos = new Rect();
        Rect appTwoPos = new Rect();
        int orderOne = -1;
        int orderTwo = -1;
        int orderSplit = -1;
        int orderThree = -1;
        for (int i = 0; i < targets.length; i++) {
            RemoteAnimationTargetCompat app = targets[i];
            if (app.mode != 1) {
                continue;
            }
            if (app.taskId == -1) {
                orderSplit = i;
            } else if (app.taskId == mMiddleFullScreenTaskId) {
                orderThree = i;
            } else {
                // The first regular window is identified by its still-empty rect.
                if (appOnePos.width() == 0) {
                    appOnePos = app.sourceContainerBounds;
                    orderOne = i;
                } else {
                    appTwoPos = app.sourceContainerBounds;
                    orderTwo = i;
                }
            }
        }

        int[] window = calculatePosition(new Rect[] {appOnePos, appTwoPos}, targets.length, orderOne, orderTwo,
                orderSplit);
        if (orderThree != -1 && orderThree < window.length) {
            window[orderThree] = POSITION_MULTI_WINDOW_SPLIT_LEFT;
        }
        return window;
    }

    //For OPENING animation.
    private int[] calculatePosition(Rect[] multiRects, int targetLength, int orderOne, int orderTwo, int orderSpecial) {
        // More than five targets give five zero slots. Example: equal tops, first window left 0
        // and second left 540: first gets 1 (left), second gets 2 (right) and the special slot
        // gets 3.
        if (targetLength > MAX_MULTI_WINDOW_SIZE) {
            return new int[MAX_MULTI_WINDOW_SIZE];
        }
        int[] window = new int[targetLength];
        // Either regular window missing leaves every slot at 0.
        if (checkIndexInValid(orderOne, targetLength) || checkIndexInValid(orderTwo, targetLength)) {
            return window;
        }
        if (multiRects == null || multiRects.length != DEFAULT_MULTI_WINDOW_SIZE) {
            Logger.warn(TAG, "calculatePosition multiRects invalid");
            return window;
        }
        if (multiRects[0].top == multiRects[1].top) {
            if (multiRects[0].left < multiRects[1].left) {
                window[orderOne] = POSITION_MULTI_WINDOW_LEFT;
                window[orderTwo] = POSITION_MULTI_WINDOW_RIGHT;
            } else {
                window[orderOne] = POSITION_MULTI_WINDOW_RIGHT;
                window[orderTwo] = POSITION_MULTI_WINDOW_LEFT;
            }
            if (orderSpecial != -1) {
                window[orderSpecial] = POSITION_MULTI_WINDOW_SPLIT_LEFT;
            }
        } else {
            if (multiRects[0].top < multiRects[1].top) {
                window[orderOne] = POSITION_MULTI_WINDOW_TOP;
                window[orderTwo] = POSITION_MULTI_WINDOW_BOTTOM;
            } else {
                window[orderOne] = POSITION_MULTI_WINDOW_BOTTOM;
                window[orderTwo] = POSITION_MULTI_WINDOW_TOP;
            }
            if (orderSpecial != -1) {
                window[orderSpecial] = POSITION_MULTI_WINDOW_SPLIT_TOP;
            }
        }
        return window;
    }

    /**
     * Returns true, and logs, for an order outside 0 to length - 1.
     */
    private boolean checkIndexInValid(int order, int targetLength) {
        if (order >= 0 && order < targetLength) {
            return false;
        }
        Logger.warn(TAG, "calculatePosition invalid index:" + order + " invalid length:" + targetLength);
        return true;
    }

    /**
     * Crop in window-local coordinates by position. The edge facing the neighbour is pushed out by
     * 1.1 times the radius, so those corners fall outside the window: a left window of width 540
     * with radius 24 gets right = 566.4. Top edges use content insets in middle-ground mode and
     * the given clip top otherwise.
     */
    private RectF getMultiWindowRectF(int appPosition, float cornerRadius, RemoteAnimationTargetCompat app,
            Rect clipRectF) {
        RectF rectf = new RectF();
        final float radiusDistance = cornerRadius * BUFFER_CORNER_RADIUS_WINDOW;
        switch (appPosition) {
            // the left window
            case POSITION_MULTI_WINDOW_LEFT:
                rectf.right = app.sourceContainerBounds.width() + radiusDistance;
                rectf.top = mIsInMiddleGroundMode ? app.contentInsets.top : clipRectF.top;
                rectf.bottom = app.sourceContainerBounds.height();
                // A middle-ground split window starting left of the screen has its left edge moved
                // right by that overhang.
                rectf.left = (mIsMultiWindows && mIsInMiddleGroundMode
                            && app.sourceContainerBounds.left < 0)
                        ? app.contentInsets.left - app.sourceContainerBounds.left : app.contentInsets.left;
                break;
            // the right window
            case POSITION_MULTI_WINDOW_RIGHT:
                rectf.left = app.contentInsets.left - radiusDistance;
                // In middle-ground split the right edge is clamped to the screen: min(width,
                // screen width - left).
                rectf.right = mIsMultiWindows && mIsInMiddleGroundMode
                        ? Math.min(app.sourceContainerBounds.width(),
                        LayoutUtil.getCacheScreenSize(Launcher.getLauncher()).x - app.sourceContainerBounds.left)
                        : app.sourceContainerBounds.width();
                rectf.top = mIsInMiddleGroundMode ? app.contentInsets.top : clipRectF.top;
                rectf.bottom = app.sourceContainerBounds.height();
                break;
            case POSITION_MULTI_WINDOW_SPLIT_LEFT:
                rectf.top = mIsInMiddleGroundMode ? app.contentInsets.top : clipRectF.top;
                rectf.right = app.sourceContainerBounds.width();
                rectf.left = 0;
                rectf.bottom = app.sourceContainerBounds.height();
                break;
            // top window
            case POSITION_MULTI_WINDOW_TOP:
                rectf.bottom = app.sourceContainerBounds.bottom + radiusDistance;
                rectf.right = app.sourceContainerBounds.width();
                rectf.top = app.contentInsets.top;
                rectf.left = app.contentInsets.left;
                break;
            // the bottom window
            case POSITION_MULTI_WINDOW_BOTTOM:
                rectf.top = app.contentInsets.top - radiusDistance;
                rectf.bottom = app.sourceContainerBounds.height();
                rectf.right = app.sourceContainerBounds.width();
                rectf.left = app.contentInsets.left;
                break;
            default:
                break;
        }
        return rectf;
    }

    //For OPENING animation.
    private SurfaceParams calculateWindowTrans(final Launcher launcher,
            final RemoteAnimationTargetCompat app,
            boolean isTaskToDesktopAnimation, TransformParams transformParams, int appPosition) {
        // Trims the crop and may adjust mTmpMatrix for compression before the values are read.
        updateClipRectAndMatrix(app, mClipRectF, mTmpMatrix, isTaskToDesktopAnimation);
        mClipRectF.roundOut(mTmpRect);
        float[] windowPos = new float[9];
        mTmpMatrix.getValues(windowPos);
        // Support invalid parameters like 'sourceContainerBounds.left = -1'
        if (app.sourceContainerBounds != null && (app.sourceContainerBounds.left >= 0 || mIsInMiddleGroundMode)) {
            // The container's left and top offsets are added to the translation after scaling, so
            // a window at left 540 with scale 0.5 moves right by 270.
            windowPos[Matrix.MTRANS_X] += app.sourceContainerBounds.left * windowPos[Matrix.MSCALE_X];
        }
        // Window position MTRANS_Y
        if ((mIsMultiWindows || mIsInMiddleGroundMode) && app.sourceContainerBounds != null
                && app.sourceContainerBounds.top >= 0) {
            windowPos[Matrix.MTRANS_Y] += app.sourceContainerBounds.top * windowPos[Matrix.MSCALE_Y];
        }
        Matrix animMatrix = new Matrix(mTmpMatrix);
        animMatrix.setValues(windowPos);

        if (PerfTestUtils.isPerfModel()) {
            PerfTestUtils.traceOnceForPerfModel(
                "launcher:gesture_move:0:[" + windowPos[Matrix.MSCALE_X] + "," + windowPos[Matrix.MSCALE_Y] + ","
                    + windowPos[Matrix.MTRANS_X] + "," + windowPos[Matrix.MTRANS_Y] + "]");
        }
        // The radius is scaled to the crop and smoothed through the scale threshold.
        float cornerRadius = getCornerRadius(getCornerRadiusForWinTransAnim(app, transformParams.mAnimProgress,
                isTaskToDesktopAnimation));
        if (mIsMultiWindows || (mIsInMiddleGroundMode && app.taskId == -1)) {
            cornerRadius = Math.max(LayoutUtil.dpToPx(Launcher.getLauncher(),
                    8.0F), cornerRadius);
            getMultiWindowRectF(appPosition, cornerRadius, app, mTmpRect).roundOut(mTmpRect);
        }

        // The crop is copied for either animator, so later writes to mTmpRect do not change it.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            mSwipeWinCrop = new RectF(mTmpRect);
        }
        if (ExtremeAnimationEx.isEaOn()) {
            mSwipeWinCrop = new RectF(mTmpRect);
        }

        return processNotAniInterruptSwitch(app, animMatrix, cornerRadius, transformParams, isTaskToDesktopAnimation);
    }

    /**
     * Builds the window params; the window is hidden with alpha 0 when the recents animation has
     * finished. Async animation uses damping 0.7 and stiffness 2000 while the gesture moves, else
     * 1.1 and 70000, at the unified speed unless interrupted.
     */
    private SurfaceParams processNotAniInterruptSwitch(RemoteAnimationTargetCompat app, Matrix animMatrix,
            float cornerRadius, TransformParams transformParams, boolean isTaskToDesktopAnimation) {
        float windowAlpha = 1.0F;
        if (HwSpringAnimationManager.getInstance().isRecentFinish()) {
            Logger.info(TAG, "processNotAniInterruptSwitch set window Alpha 0");
            windowAlpha = 0;
        }
        float[] windowPos1 = new float[9];
        mTmpMatrix.getValues(windowPos1);
        SurfaceParams params = new SurfaceParams.Builder(app.leash)
                .withAlpha(windowAlpha)
                .withMatrix(animMatrix)
                .withWindowCrop(mTmpRect)
                .withCornerRadius(cornerRadius)
                .build();

        boolean isNeedAsyncAnimation = isNeedAsyncAnimation(app, isTaskToDesktopAnimation);
        if (isNeedAsyncAnimation) {
            float speed = 0.0F;
            if (!transformParams.getIsInterrupt()) {
                speed = transformParams.getUnifySpeed();
            }
            float ratio;
            float stiffness;
            if (LauncherAnimUtils.isGestureMoving()) {
                ratio = 0.7F;
                stiffness = 2000.0F;
            } else {
                ratio = 1.1F;
                stiffness = 70000.0F;
            }
            // Turbo anim
            params.asyncAnimation();
            params.setAnimateParam(ratio, stiffness, speed);
        }

        return params;
    }

    /**
     * Async only for non-type-2 activities outside magic window, outside the recents move and not
     * ending on a new task, with the turbo switch on.
     */
    private boolean isNeedAsyncAnimation(RemoteAnimationTargetCompat app, boolean isTaskToDesktopAnimation) {
        boolean isNewTask = LauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.NEW_TASK;
        return app.activityType != 2
                && !mIsMagicWindow && !isTaskToDesktopAnimation && !isNewTask
                && RecentsAnimUtils.getAnimationTurboSwitch();
    }

    /**
     * Below scale 0.5 the radius is last recorded radius times (scale + 0.5), never below 30:
     * scale 0.4 with a last radius of 40 gives 36. Otherwise the radius is recorded for later
     * frames.
     */
    private float getCornerRadius(float cornerRadius) {
        float[] windowPos = new float[9];
        mTmpMatrix.getValues(windowPos);
        if (Float.compare(windowPos[Matrix.MSCALE_X], SCALE_THRESHOLD) < 0) {
            cornerRadius = mLastThresholdCornerRadius * (windowPos[Matrix.MSCALE_X] + 0.5F);
            if (Float.compare(cornerRadius, MIN_CORNER_RADIUS) < 0) {
                cornerRadius = MIN_CORNER_RADIUS;
            }
        } else {
            mLastThresholdCornerRadius = cornerRadius;
        }

        mLastCornerRadius = cornerRadius;
        return cornerRadius;
    }

    /**
     * Records the first frame's bottom minus the status bar height, if a rect is given, and the
     * time.
     */
    private void setFirstFrameDataForReport(RectF rectF) {
        if (mIsFirstFrameForReport) {
            if (rectF != null) {
                float windowBottomMax = rectF.bottom - BaseActivity.getStatusBarHeight();
                TouchInterationManager.getGestureReporter().setFirstFrameBottom(windowBottomMax);
            }
            TouchInterationManager.getGestureReporter().setFirstFrameDelayTime(System.currentTimeMillis());
            mIsFirstFrameForReport = false;
        }
    }

    private float getCornerRadiusForWinTransAnim(RemoteAnimationTargetCompat app, float progress,
            final boolean isTaskToDesktopAnimation) {
        float[] windowPos1 = new float[9];
        mTmpMatrix.getValues(windowPos1);
        // Base radius; for a scale between 0 and the recents scale it is multiplied by recent
        // scale over scale so the visible radius stays constant. Recent scale 0.5, scale 0.25 and
        // base 20 give 40, which draws as 10 on screen.
        float cornerRadius1 = RoundImageView.getInitRadius();
        if (mIsInMiddleGroundMode) {
            cornerRadius1 = MiddleGroundUtils.getMiddleWindowCornerRadius();
        }

        // Scaled to crop window.
        float cornerRadius = RoundCornerProcessUtil.getMinCornerRadius(
                (Float.compare(windowPos1[Matrix.MSCALE_X], LayoutUtils.getRecentScale()) < 0
                        && Float.compare(windowPos1[Matrix.MSCALE_X], 0.0F) > 0)
                        ? cornerRadius1 * LayoutUtils.getRecentScale() / windowPos1[Matrix.MSCALE_X]
                        : cornerRadius1);

        // Compression targets go from 70% to 100% of the radius over the recents move, and stay at
        // 70% otherwise unless a one-handed animation is running.
        if (GestureUtil.isCompressionTarget(app)) {
            if (isTaskToDesktopAnimation) {
                float radiusForTaskToRecents = 0.7F + progress * 0.3F;
                cornerRadius *= radiusForTaskToRecents;
            } else {
                if (LauncherAnimUtils.isSingleHandAnimDoing()) {
                    return cornerRadius;
                }
                cornerRadius *= 0.7F;
            }
        }
        return cornerRadius;
    }

    /**
     * Portrait adjustments run before notch trimming; a null target is ignored.
     */
    private void updateClipRectAndMatrix(RemoteAnimationTargetCompat app, RectF clipRectF, Matrix appTransform,
            boolean isAnimationRunning) {
        if (app == null) {
            return;
        }

        updateClipRectAndMatrixForPortrait(app, clipRectF, appTransform, isAnimationRunning);

        updateClipRectAndMatrixForLandscape(app, clipRectF);
    }

    /**
     * Portrait only. Compression targets get side padding cut from the crop and, while animating,
     * a scale remapped so the padded window ends at the recents card width. Non-split opaque
     * windows shortened from the top move the clip top down and turn off lazy top-clip animation.
     */
    private void updateClipRectAndMatrixForPortrait(RemoteAnimationTargetCompat app, RectF clipRectF,
                                                    Matrix appTransform, boolean isAnimationRunning) {
        if (DisplayRotationListener.isLandscape()) {
            return;
        }
        if (GestureUtil.isCompressionTarget(app)) {
            int minCompressionPadding = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
            // A left edge already at the padding means the trim was applied, which prevents a
            // second trim.
            if (Float.compare(clipRectF.left, minCompressionPadding) == 0) {
                return;
            }
            clipRectF.left += minCompressionPadding;
            clipRectF.right -= minCompressionPadding;

            if (isAnimationRunning) {
                float[] values = new float[9];
                appTransform.getValues(values);
                if (Float.compare(mFirstScale, 0.0F) <= 0) {
                    mFirstScale = values[Matrix.MSCALE_X];
                }
                float lastX = values[Matrix.MSCALE_X];
                // Example: width 1080, padding 24, recents scale 0.5 give 540 / 1032, about 0.523.
                float targetScaleX = app.sourceContainerBounds.width() * LayoutUtils.getRecentScale()
                        / (app.sourceContainerBounds.width() - minCompressionPadding * 2);
                // Linear remap: the first scale maps to itself and the recents scale maps to the
                // target scale.
                values[Matrix.MSCALE_X] = (lastX - LayoutUtils.getRecentScale())
                        * (mFirstScale - targetScaleX) / (mFirstScale - LayoutUtils.getRecentScale())
                        + targetScaleX;

                // Shifts left by half the extra width so the window grows about its center.
                float advancePosDeviation = (values[Matrix.MSCALE_X] - lastX)
                        * (app.sourceContainerBounds.width() - minCompressionPadding * 2.0F) / 2;
                values[Matrix.MTRANS_X] -= advancePosDeviation;
                appTransform.setValues(values);
            }
        }

        // Lazy mode clipRect modify
        if (mIsMultiWindows || app.isTranslucent) {
            return;
        }
        // Only an app clip that is shorter than the container and shares its bottom counts as lazy
        // mode.
        if (app.clipRect.height() < app.sourceContainerBounds.height()
                && app.clipRect.bottom == app.sourceContainerBounds.bottom) {
            mIsNeedClipRectAnimForLazy = false;
            clipRectF.top += app.sourceContainerBounds.height() - app.clipRect.height();
        }
    }

    /**
     * In landscape with the notch shown, a clip narrower by the notch height is trimmed on the
     * notch side for the current orientation.
     */
    private void updateClipRectAndMatrixForLandscape(RemoteAnimationTargetCompat app, RectF clipRectF) {
        if (DisplayRotationListener.isLandscape()
                && HwNotchUtils.getInstance(Launcher.getLauncher()).isDisplayNotchSwitchOpen()) {
            // If notch is Open, update clipRect as need
            int notchHeight = HwNotchUtils.getInstance(Launcher.getLauncher()).getNotchHeight();
            if (app.clipRect.width() == app.sourceContainerBounds.width() - notchHeight) {
                // in this case Rotate 90 left
                if (DisplayRotationListener.getCurrentActivityInfoOrientation() == SCREEN_ORIENTATION_LANDSCAPE) {
                    clipRectF.left = notchHeight;
                } else if (DisplayRotationListener.getCurrentActivityInfoOrientation()
                        == SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    // in this case Rotate 90 right
                    clipRectF.right = mSourceStackBounds.width() - notchHeight;
                }
            }
        }
    }

    /**
     * Uses the task's thumbnail as the target, then replaces it with the recents task size shifted
     * for quick switch.
     */
    public ClipAnimationHelper updateForFullscreenOverview(TaskView taskView) {
        if (taskView == null) {
            return this;
        }
        RecentsView recentsView = taskView.getRecentsView();
        if (recentsView != null) {
            fromTaskThumbnailView(taskView, recentsView);
            Rect outRect = new Rect();
            recentsView.getTaskSize(outRect);
            updateTargetRectForQuickSwitch(outRect, recentsView);
        }
        return this;
    }

    /**
     * Scale and vertical shift that map the target onto the source; distY is half the source
     * height minus the target center. A non-positive scale falls back to 1 over the recents scale;
     * a zero-width target gives identity.
     */
    public LauncherState.ScaleAndTranslation getScaleAndTranslation() {
        if (Float.compare(mTargetRect.width(), 0.0F) == 0) {
            Logger.warn(TAG, "mTargetRect data error:" + mTargetRect);
            return new LauncherState.ScaleAndTranslation(1.0F, 0.0F, 0.0F);
        }
        final float scale = mSourceRect.width() / mTargetRect.width();
        final float distX = 0F;
        final float distY = mSourceRect.centerY() - mSourceRect.top - mTargetRect.centerY();
        final float toScale = Float.compare(scale, 0.0F) <= 0 ? (1.0F / LayoutUtils.getRecentScale()) : scale;
        return new LauncherState.ScaleAndTranslation(toScale, distX, distY);
    }

    /**
     * Replaces the map contents; insertion order of the given map decides which task the recents
     * pass treats as last.
     */
    public void setTargetMiddleAppRect(Map<Integer, Rect> targetMiddleAppRectMap) {
        mTargetMiddleAppRectMap.clear();
        mTargetMiddleAppRectMap.putAll(targetMiddleAppRectMap);
    }

    /**
     * These getters return the live shared objects, which change on the next frame.
     */
    public Rect getClipRect() {
        return mClipRect;
    }

    public Rect getCropRect() {
        return mTmpRect;
    }

    public float getLastCornerRadius() {
        return mLastCornerRadius;
    }

    public RectF getSourceRect() {
        return mSourceRect;
    }

    public RectF getTargetRect() {
        return mTargetRect;
    }

    public BiConsumer<TransactionCompat, RemoteAnimationTargetCompat> getTaskTransformCallback() {
        return mTaskTransformCallback;
    }

    public Matrix getTmpMatrix() {
        return mTmpMatrix;
    }

    public boolean isCurrentRectHasInit() {
        return mIsCurrentRectHasInit;
    }

    public boolean isNeedWindowAnim() {
        return mIsNeedWindowAnim;
    }

    /**
     * Must be called before a new animation so the next frame prepares layers again.
     */
    public void prepareAnimation(boolean isOpening) {
        mIsFirstFrame = true;
        mBoostModeTargetLayers = isOpening ? 0 : 1;
    }

    public void setGestureEnd(boolean isGestureEnd) {
        mIsGestureEnd = isGestureEnd;
    }

    public void setIsCurrentRectHasInit(boolean isCurRectHasInit) {
        mIsCurrentRectHasInit = isCurRectHasInit;
    }

    public void setIsInMiddleGroundMode(boolean isInMiddleGroundMode) {
        mIsInMiddleGroundMode = isInMiddleGroundMode;
    }

    public void setIsNeedWindowAnim(boolean isNeedAnim) {
        mIsNeedWindowAnim = isNeedAnim;
    }

    public void setLauncherTransitionController(AnimatorPlaybackController controller) {
        mLauncherTransitionController = controller;
    }

    public void setMagicWindowInfo(boolean isMagicWindow) {
        mIsMagicWindow = isMagicWindow;
    }

    public void setMiddleFullScreenTaskId(int middleFullScreenTaskId) {
        mMiddleFullScreenTaskId = middleFullScreenTaskId;
    }

    public void setOtherMidWinAlphaToRecent(float otherMidWinAlphaToRecent) {
        mOtherMidWinAlphaToRecent = otherMidWinAlphaToRecent;
    }

    public void setTaskTransformCallback(BiConsumer<TransactionCompat, RemoteAnimationTargetCompat> taskTransformCallback) {
        this.mTaskTransformCallback = taskTransformCallback;
    }

    /**
     * Progress values for applyTransformToRecents: mProgress and mProgressEx mix into the crop
     * progress, mProgressEx alone drives the window rect, and mAnimatorProgress drives the
     * snapshot and bottom crop.
     */
    public static final class AnimationProgress {
        private float mProgress;

        private float mProgressEx;

        private float mAnimatorProgress;

        public AnimationProgress(float progress, float progressEx, float animatorProgress) {
            this.mProgress = progress;
            this.mProgressEx = progressEx;
            this.mAnimatorProgress = animatorProgress;
        }
    }

    /**
     * Per-frame inputs and cached outputs. The rect methods cache mCurrentRect here, and
     * return-home paths write the radius and crop back, so one instance is shared across frames.
     */
    public static class TransformParams {
        private float mAnimProgress;

        private Rect mCropRect;

        private float mCurAlpha;

        private float mFraction;

        private boolean mIsAttachedWindow;

        private boolean mIsLastPage;

        private boolean mIsWindowHide;

        private float mPivotX;

        private float mPivotY;

        private float mRadius;

        private float mScaleX;

        private float mScaleY;

        /**
         * Package-private so the helper can read it directly; null means direct transactions.
         */
        SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;

        private float mTransOffsetX;

        private float mTransX;

        private float mTransY;

        // The current progress of the animation, used when mCurrentRect is not set.
        float mProgress = 0.0F;

        private float offsetX = 0.0F;

        private float offsetScale = 1.0F;

        // If this is set, then the target app windows will be transformed to this rect.
        RectF mCurrentRect = null;

        /**
         * -1 until set; passed as the spring speed unless interrupted.
         */
        private float mUnifySpeed = -1.0F;

        private boolean mIsInterrupt = false;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(128);
            sb.append(getClass().getName()).append('{')
                    .append(Integer.toHexString(System.identityHashCode(this)))
                    .append(' ').append("mProgress = ").append(mProgress)
                    .append(',').append("mCurrentRect = ").append(mCurrentRect)
                    .append(',').append("mSyncTransactionApplier = ").append(mSyncTransactionApplier)
                    .append(',').append("offsetX = ").append(offsetX)
                    .append(',').append("offsetScale = ").append(offsetScale)
                    .append(',').append("mCurAlpha = ").append(mCurAlpha)
                    .append(',').append("mRadius = ").append(mRadius)
                    .append(',').append("mScaleX = ").append(mScaleX)
                    .append(',').append("mScaleY = ").append(mScaleY)
                    .append(',').append("mTransX = ").append(mTransX)
                    .append(',').append("mTransY = ").append(mTransY)
                    .append(',').append("mPivotX = ").append(mPivotX)
                    .append(',').append("mPivotY = ").append(mPivotY)
                    .append(',').append("mCropRect = ").append(mCropRect)
                    .append('}');
            return sb.toString();
        }

        public float getCurAlpha() {
            return mCurAlpha;
        }

        public RectF getCurrentRect() {
            return mCurrentRect;
        }

        public float getFraction() {
            return mFraction;
        }

        public boolean getIsInterrupt() {
            return mIsInterrupt;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getProgress() {
            return mProgress;
        }

        public float getScaleX() {
            return mScaleX;
        }

        public float getScaleY() {
            return mScaleY;
        }

        public SyncRtSurfaceTransactionApplierCompat getSyncTransactionApplier() {
            return mSyncTransactionApplier;
        }

        public float getTransX() {
            return mTransX;
        }

        public float getUnifySpeed() {
            return mUnifySpeed;
        }

        public TransformParams setAnimProgress(float animProgress) {
            this.mAnimProgress = animProgress;
            return this;
        }

        public TransformParams setCropRect(Rect crop) {
            mCropRect = crop;
            return this;
        }

        public TransformParams setCurAlpha(float curAlpha) {
            mCurAlpha = curAlpha;
            return this;
        }

        public TransformParams setCurrentRect(RectF currentRect) {
            mCurrentRect = currentRect;
            return this;
        }

        /**
         * Sets rect and alpha together as refreshCurrentRect needs.
         */
        public TransformParams setCurrentRectAndTargetAlpha(RectF currentRect, float targetAlpha) {
            mCurrentRect = currentRect;
            mCurAlpha = targetAlpha;
            return this;
        }

        public void setFraction(float fraction) {
            mFraction = fraction;
        }

        public TransformParams setInterruptAnimation(boolean isInterrupt) {
            mIsInterrupt = isInterrupt;
            return this;
        }

        public void setIsAttachedWindow(boolean isFullScreen) {
            mIsAttachedWindow = isFullScreen;
        }

        public TransformParams setIsLastPage(boolean isLastPage) {
            mIsLastPage = isLastPage;
            return this;
        }

        public TransformParams setIsWindowHide(boolean isWindowHide) {
            mIsWindowHide = isWindowHide;
            return this;
        }

        public TransformParams setOffsetScale(float scale) {
            offsetScale = scale;
            return this;
        }

        public TransformParams setOffsetX(float offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public TransformParams setPivotX(float pivotX) {
            this.mPivotX = pivotX;
            return this;
        }

        public TransformParams setPivotY(float pivotY) {
            this.mPivotY = pivotY;
            return this;
        }

        /**
         * Clearing the rect makes the next frame recompute it for the new progress.
         */
        public TransformParams setProgress(float progress) {
            mProgress = progress;
            mCurrentRect = null;
            return this;
        }

        public TransformParams setRadius(float radius) {
            this.mRadius = radius;
            return this;
        }

        public TransformParams setScaleX(float scaleX) {
            this.mScaleX = scaleX;
            return this;
        }

        public TransformParams setScaleY(float scaleY) {
            this.mScaleY = scaleY;
            return this;
        }

        public TransformParams setSyncTransactionApplier(SyncRtSurfaceTransactionApplierCompat applier) {
            this.mSyncTransactionApplier = applier;
            return this;
        }

        public TransformParams setTransOffsetX(float transOffsetX) {
            this.mTransOffsetX = transOffsetX;
            return this;
        }

        public TransformParams setTransX(float transX) {
            this.mTransX = transX;
            return this;
        }

        public TransformParams setTransY(float transY) {
            this.mTransY = transY;
            return this;
        }

        public TransformParams setUnifySpeed(float unifySpeed) {
            mUnifySpeed = unifySpeed;
            return this;
        }
    }
}
