/*
 * Computes and applies the surface transforms (position matrix, window crop, alpha, corner radius
 * and layer) that move app windows between their full-screen stack bounds and a task thumbnail in
 * recents. fromTaskThumbnailView fills the home and source stack bounds and then calls
 * updateTargetRect, which derives the source rect, target rect and per-edge clip insets. On each
 * animation frame, applyTransformForRecentsWinAim interpolates between those rects through
 * refreshCurrentRect, builds one SurfaceParams per target in getSurfaceParamsForRecentsAnim, and
 * applies them in a single transaction. The helper keeps all of this as mutable member state and
 * reuses scratch rects and matrices, so calls must come from one thread in that order.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.recents.utilities.RectFEvaluator;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TransactionCompat;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.productive.PcDisplayRotationListener;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.PcFoldDeviceManager;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationProvider;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.TransformedRect;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.views.BaseDragLayer;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/**
 * Manages clip, alpha and bounds transforms for recents window animations.
 */
public class PcClipAnimationHelper {
    private static final String TAG = "PcClipAnimationHelper ";

    /**
     * Targets whose activityType equals this value take the home alpha branch in
     * getSurfaceParamsForRecentsAnim instead of being scaled and cropped.
     */
    private static final int ACTIVITY_TYPE_HOME = 2;

    /**
     * Display mode value compared against PcFoldDeviceManager.getCurrentDisPlayMode(); it selects
     * the 0.75 screen scale and skips the home-to-source offset in updateTargetRect.
     */
    private static final int FOLD_DISPLAY_MODE_SMALL = 4;

    /**
     * Screen-space bounds of the animating app stack; its width and height are the reference size
     * for every clip computation.
     */
    private final Rect mSourceStackBounds = new Rect();

    /**
     * Content insets of the source target, normalized for the current orientation, which define
     * the visible content area inside mSourceStackBounds.
     */
    private final Rect mSourceInsets = new Rect();

    /**
     * Drag layer bounds in screen coordinates, used to shift a target rect measured in the drag
     * layer into source-stack coordinates.
     */
    private final Rect mHomeStackBounds = new Rect();

    private final Rect mTmpRect = new Rect();

    /**
     * Rect the window starts from; after updateTargetRect it is the target rect scaled up to
     * source size and moved to the inset origin.
     */
    private final RectF mPcSourceRect = new RectF();

    /**
     * Thumbnail rect expressed in source-stack coordinates; the end point of the rect
     * interpolation.
     */
    private final RectF mPcTargetRect = new RectF();

    /**
     * Initial target rect
     */
    private final RectF mInitialTargetRect = new RectF();

    private final float mWindowCornerRadius;

    /**
     * Amounts cropped from each edge of the window at progress 1; refreshCurrentRect scales them
     * linearly by progress.
     */
    private final RectF mSourceWindowClipInsets = new RectF();

    /**
     * Shared crop rect rewritten by refreshCurrentRect and again per target in
     * getSurfaceParamsForRecentsAnim, so its contents depend on call order.
     */
    private final RectF mClipRectF = new RectF();

    private final RectF mTargetRect = new RectF();

    private final RectF mTmpSourceRectF = new RectF();

    private final RectF mTmpTargetRectF = new RectF();

    private final RectF mTmpRectF = new RectF();

    private final RectFEvaluator mRectFEvaluator = new RectFEvaluator();

    private final Matrix mPcTmpMatrix = new Matrix();

    private final Matrix mTmpMatrix = new Matrix();

    private final PointF mTmpPoint = new PointF();

    /**
     * Task id of the primary split window; 0 when not in multi-window mode.
     */
    private int mPrimaryTaskId;

    private boolean mIsMultiWindows;

    /**
     * Multi-window scale factor; reset to 1 whenever multi-window mode is off.
     */
    private float mScale = 1f;

    /**
     * Default returns the requested alpha unchanged for every target.
     */
    private BiFunction<RemoteAnimationTargetCompat, Float, Float> mTaskAlphaCallback =
        (t, a) -> a;

    private final RectF mThumbnailStartRect = new RectF();

    private final RectF mIconEndRect = new RectF();

    /**
     * Passed to RemoteAnimationProvider.getLayer; stays -1 until prepareAnimation sets it to 0 or
     * 1.
     */
    private int mBoostModeTargetLayers = -1;

    private final Interpolator mClipAnimationInterpolator = new LinearInterpolator();

    private final Interpolator mWindowAnimationInterpolator = new LinearInterpolator();

    /**
     * Defaults to a no-op consumer.
     */
    private BiConsumer<TransactionCompat,
        RemoteAnimationTargetCompat> transactionCallback = (t, tV) -> { };

    private View mWinImageView;

    /**
     * Visible window area, clipped by processForAppClipRect and handed to a RoundImageView window
     * image when one is set.
     */
    private RectF mDisplayRectF = new RectF();

    private final RectF mContentInsets = new RectF();

    /**
     * constructor
     *
     * @param context context
     */
    public PcClipAnimationHelper(Context context) {
        // The constructor reads only static configuration; the context argument is not used.
        mWindowCornerRadius = PcRecentsAnimUtils.getRecentRadius();
        mClipInsets.set(0, LayoutConfigFactory.getMaterial().getRoConfSideWidth(), 0, 0);
    }

    /**
     * setMultiWindowsInfo
     *
     * @param taskId taskId
     * @param scale scale
     * @param isMultiWindows isMultiWindows
     */
    public void setMultiWindowsInfo(int taskId, float scale, boolean isMultiWindows) {
        // Outside multi-window mode the task id and scale are reset so later offset and crop math
        // treats the window as a single full task.
        if (isMultiWindows) {
            mPrimaryTaskId = taskId;
            mScale = scale;
        } else {
            mPrimaryTaskId = 0;
            mScale = 1.0f;
        }
        mIsMultiWindows = isMultiWindows;
    }

    /**
     * updateSourceStack
     *
     * @param bounds bounds
     * @param target target
     * @param isMultiWindow isMultiWindow
     */
    private void updateSourceStack(Rect bounds, RemoteAnimationTargetCompat target, boolean isMultiWindow) {
        if (bounds == null || target == null) {
            Logger.warn(TAG, "bounds or target is null.");
            return;
        }
        // isTopOrLeft tells the inset normalizer which split half the window occupies, so the
        // right edges are counted as insets.
        boolean isTopOrLeft = !PcLayoutUtils.isSecondaryOfTopAndBottom(bounds, isMultiWindow);
        Rect insets = PcLayoutUtils.getNormalizedInsets(target.contentInsets,
            PcDisplayRotationListener.getCurrentOrientation(), 1.0f, isTopOrLeft);
        mSourceInsets.set(insets);

        // In multi-window the caller's bounds are used directly; otherwise the target's container
        // size is placed at the target's screen position.
        if (isMultiWindow) {
            mSourceStackBounds.set(bounds);
        } else {
            mSourceStackBounds.set(target.sourceContainerBounds);
            mSourceStackBounds.offsetTo(target.position.x, target.position.y);
        }
        // Clip the display rect to the visible area of the app window
        mDisplayRectF.set(mSourceStackBounds);
        // The display rect is clipped as for a closing target, so the side-width and notch rules
        // only apply when this target's mode is MODE_CLOSING.
        processForAppClipRect(new RemoteAnimationTargetCompat[]{target}, mDisplayRectF, RemoteAnimationTargetCompat
            .MODE_CLOSING);
        if (mWinImageView instanceof RoundImageView) {
            ((RoundImageView) mWinImageView).setDisplayRectF(mDisplayRectF);
        }
    }

    /**
     * updateTargetRect
     *
     * @param targetRect targetRect
     */
    public void updateTargetRect(Rect targetRect) {
        if (targetRect == null) {
            Logger.warn(TAG, "updateTargetRect input param targetRect is null.");
            return;
        }
        // Content area of the source inside its stack, e.g. stack 1080x2340 with insets top 80,
        // others 0, gives (0, 80, 1080, 2340).
        mPcSourceRect.set(mSourceInsets.left, mSourceInsets.top,
            mSourceStackBounds.width() - mSourceInsets.right,
            mSourceStackBounds.height() - mSourceInsets.bottom);
        mPcTargetRect.set(targetRect);
        // Outside small mode, express the target relative to the source stack bounds
        if (PcFoldDeviceManager.getCurrentDisPlayMode() != FOLD_DISPLAY_MODE_SMALL) {
            mPcTargetRect.offset(mHomeStackBounds.left - mSourceStackBounds.left,
                mHomeStackBounds.top - mSourceStackBounds.top);
        }

        // Make copies of the initial target rect
        mInitialTargetRect.set(mPcTargetRect);
        RectF startRectF = new RectF(mPcTargetRect);
        // In left/right split with multiple windows, the start rect is scaled by height, since
        // split halves differ from the thumbnail in aspect; a zero-height target skips this
        // branch.
        if (isLeftAndRightSplitMode() && mIsMultiWindows && Float.compare(mPcTargetRect.height(), 0f) > 0) {
            // Full stack height divided by thumbnail height, e.g. (2260 + 80 + 0) / 585 = 4.0.
            float scale = (mPcSourceRect.height() + mSourceInsets.top + mSourceInsets.bottom)
                / mPcTargetRect.height();
            GraphicUtil.scaleRectAboutCenter(startRectF, scale);
        } else {
            if (Float.compare(mPcTargetRect.width(), 0f) > 0) {
                // Width ratio, e.g. 1080 / 270 = 4, so a 270x585 thumbnail becomes 1080x2340 about
                // its center; a zero-width target leaves startRectF unscaled and only logs.
                float scale = mPcSourceRect.width() / mPcTargetRect.width();
                GraphicUtil.scaleRectAboutCenter(startRectF, scale);
            } else {
                Logger.warn(TAG, "mTargetRect data error:" + mPcTargetRect);
            }
        }

        // Anchors the scaled rect at the content origin, e.g. (0, 80, 1080, 2420).
        startRectF.offsetTo(mPcSourceRect.left, mPcSourceRect.top);
        // Insets are clamped at zero: with stack height 2340 and start bottom 2420 the bottom
        // inset is max(2340 - 2420, 0) = 0, while top becomes 80.
        mSourceWindowClipInsets.set(
                Math.max(startRectF.left, 0),
                Math.max(startRectF.top, 0),
                Math.max(mSourceStackBounds.width() - startRectF.right, 0),
                Math.max(mSourceStackBounds.height() - startRectF.bottom, 0));
        // The source rect now has the thumbnail's aspect ratio, so interpolating it to
        // mPcTargetRect changes only scale and position.
        mPcSourceRect.set(startRectF);
    }

    private float getScreenScale() {
        // In small mode multi-window crops are shrunk to three quarters of the container size.
        return isSmallMode() ? 0.75f : 1.0f;
    }

    private boolean isSmallMode() {
        return PcFoldDeviceManager.getCurrentDisPlayMode() == FOLD_DISPLAY_MODE_SMALL;
    }

    /**
     * Initializes the launching task view in recents.
     *
     * @param taskView         taskView
     * @param recentsView      recentsView
     * @param recentsAnimationTargets recentsAnimationTargets
     */
    public void fromTaskThumbnailView(PcTaskView taskView, PcRecentsView recentsView,
        RemoteAnimationTargetCompat recentsAnimationTargets) {
        if (taskView == null || taskView.getThumbnail() == null) {
            Logger.warn("PcClipAnimationHelper view is null");
            return;
        }
        View view = taskView.getThumbnail();
        BaseActivity baseActivity = BaseActivity.fromContext(view.getContext());
        BaseDragLayer dragLayer = baseActivity.getDragLayer();

        // Locate the drag layer on screen
        int[] launcherLocation = new int[2];
        // Screen position of the drag layer, used to convert its cached screen size into
        // screen-space home bounds.
        dragLayer.getLocationOnScreen(launcherLocation);

        Point launcherCurrentScreen = PcLayoutUtil.getCacheScreenSize(baseActivity);
        Rect accurateStackBounds = new Rect(0, 0, launcherCurrentScreen.x, launcherCurrentScreen.y);
        mHomeStackBounds.set(accurateStackBounds);
        mHomeStackBounds.offset(launcherLocation[0], launcherLocation[1]);

        // With a live animation target, the source stack comes from that target; otherwise from
        // split-screen bounds when the recents view asks for that, or the home bounds.
        if (recentsAnimationTargets != null) {
            updateSourceStack(accurateStackBounds, recentsAnimationTargets, taskView.isMultiWindows());
        } else if (recentsView != null && recentsView.shouldUseMultiWindowTaskSizeStrategy()) {
            updateStackBoundsToMultiWindowTaskSize(baseActivity);
        } else {
            mSourceStackBounds.set(mHomeStackBounds);
        }

        TransformedRect targetRect = new TransformedRect();
        dragLayer.getDescendantRectRelativeToSelf(view, targetRect.getRect());

        updateTargetRect(targetRect.getRect());
        // Without a live target, the clip insets computed at source size are scaled down to
        // thumbnail size by targetWidth / sourceWidth, e.g. insets of 80 with a 270 / 1080 ratio
        // become 20.
        if (recentsAnimationTargets == null) {
            float scale = mPcTargetRect.width() / mPcSourceRect.width();
            mSourceWindowClipInsets.left *= scale;
            mSourceWindowClipInsets.top *= scale;
            mSourceWindowClipInsets.right *= scale;
            mSourceWindowClipInsets.bottom *= scale;
        }
    }

    private void updateStackBoundsToMultiWindowTaskSize(BaseActivity baseActivity) {
        PcRecentsModel model = PcRecentsModel.INSTANCE.get(baseActivity);
        ISystemUiProxy proxy = model.getSystemUiProxy();
        // The proxy answer wins when the call succeeds; a null answer keeps the previous source
        // bounds and still returns, and only a RemoteException falls through to the local
        // estimate.
        if (proxy != null) {
            try {
                Rect bounds = proxy.getNonMinimizedSplitScreenSecondaryBounds();
                if (bounds != null) {
                    mSourceStackBounds.set(bounds);
                }
                return;
            } catch (RemoteException e) {
                Logger.warn(TAG + " updateStackBoundsToMultiWindowTaskSize exception.");
            }
        }
        Activity activity = (Activity) baseActivity;
        // Half the divider bar width is removed from the task size, e.g. a 20 px bar removes 10
        // px.
        int dividerSize = activity.getResources().getDimensionPixelSize(R.dimen.split_divider_bar_width) / 2;
        Rect stableInsets = new Rect();
        WindowManagerWrapper.getInstance().getStableInsets(stableInsets);
        Point windowSize = CellNumCalculator.getScreenSize(baseActivity, false);
        int taskPanelHeight = windowSize.y;
        int primaryTaskWidth = windowSize.x;
        boolean isSeascape = false;
        // Vertical dock splits the width, e.g. 2000 px wide becomes 2000 / 2 - 10 = 990; otherwise
        // the height is split the same way.
        if (Utilities.isVerticalDock(activity)) {
            primaryTaskWidth = primaryTaskWidth / 2 - dividerSize;
            isSeascape = isSeascape(baseActivity);
        } else {
            taskPanelHeight = taskPanelHeight / 2 - dividerSize;
        }
        // The task sits on the far side of the screen unless seascape: with width 2000 and task
        // width 990 it starts at stableInsets.left + 1010.
        int userX = isSeascape ? stableInsets.left : stableInsets.left + windowSize.x - primaryTaskWidth;
        int userY = stableInsets.top + windowSize.y - taskPanelHeight;

        mSourceStackBounds.set(0, 0, primaryTaskWidth, taskPanelHeight);
        mSourceStackBounds.offset(userX, userY);
    }

    /**
     * Prepares the animation from an app to recents.
     */
    public void prepareAnimation(boolean isLaunchingRecent) {
        // Launching recents selects layer mode 0, any other animation mode 1.
        mBoostModeTargetLayers = isLaunchingRecent ? 0 : 1;
    }

    private boolean isSeascape(BaseActivity baseActivity) {
        Activity activity = (Activity) baseActivity;
        boolean isSeascape = activity.getWindowManager().getDefaultDisplay().getRotation()
            == Surface.ROTATION_270;
        return Utilities.isVerticalDock(baseActivity) && isSeascape;
    }

    /**
     * Class to encapsulate values that the target surface transforms should match to.
     */
    public static class TransformParams {

        private float mScaleY;

        private float mTransX;

        private float mTransY;

        private float mPivotX;

        private float mPivotY;

        private float mCurAlpha;

        private Rect mCropRect;

        private float mRadius;

        /**
         * Animation progress; refreshCurrentRect uses it unclamped for the rect and clamped to 1
         * for the crop.
         */
        float mProgress = 0;

        /**
         * Horizontal shift added to the interpolated rect.
         */
        private float offsetX = 0;

        /**
         * Scale applied to the target rect about its center before interpolation.
         */
        private float offsetScale = 1;

        SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;

        /**
         * Null means refreshCurrentRect must recompute the rect and crop on the next apply.
         */
        RectF mCurrentRect = null;

        /**
         * setProgress
         *
         * @param progress progress
         * @return TransformParams
         */
        public TransformParams setProgress(float progress) {
            // A new progress clears the cached rect so the next apply recomputes rect and crop for
            // it.
            mProgress = progress;
            mCurrentRect = null;
            return this;
        }

        /**
         * setSyncTransactionApplier
         *
         * @param applier applier
         * @return TransformParams
         */
        public TransformParams setSyncTransactionApplier(SyncRtSurfaceTransactionApplierCompat applier) {
            mSyncTransactionApplier = applier;
            return this;
        }

        /**
         * Setting a rect directly makes refreshCurrentRect skip its work, so mClipRectF keeps
         * whatever values the previous frame left.
         */
        public TransformParams setCurrentRectAndTargetAlpha(RectF currentRect, float currentAlpha) {
            mCurrentRect = currentRect;
            mCurAlpha = currentAlpha;
            return this;
        }

        @Override
        public String toString() {
            return new StringBuilder(
                128).append(TransformParams.class.getName()).append('{')
                .append(Integer.toHexString(System.identityHashCode(this))).append(' ').append(
                    "mProgress = ").append(mProgress).append(',').append(
                    "mCurrentRect = ").append(mCurrentRect).append(',').append(
                    "mSyncTransactionApplier = ").append(mSyncTransactionApplier).append(',').append(
                    "offsetX = ").append(offsetX).append(',').append(
                    "offsetScale = ").append(offsetScale).append(',').append(
                    "mCurAlpha = ").append(mCurAlpha).append(',').append(
                    "mRadius = ").append(mRadius).append(',').append(
                    "mRadius = ").append(mRadius).append(',').append(
                    "mScaleY = ").append(mScaleY).append(',').append(
                    "mTransX = ").append(mTransX).append(',').append(
                    "mTransY = ").append(mTransY).append(',').append(
                    "mPivotX = ").append(mPivotX).append(',').append(
                    "mPivotY = ").append(mPivotY).append(',').append(
                    "mCropRect = ").append(mCropRect).append('}').toString();
        }
    }

    private float refreshCurrentRect(TransformParams params, float progress, RemoteAnimationTargetSet targetSet) {
        // Only a cleared rect triggers work; a rect supplied by the caller is used as given.
        if (params.mCurrentRect == null) {
            mTmpRectF.set(mPcTargetRect);
            GraphicUtil.scaleRectAboutCenter(mTmpRectF, params.offsetScale);
            // Linear interpolation, e.g. progress 0.5 between source (0, 80, 1080, 2420) and
            // target (100, 200, 370, 785) gives (50, 140, 725, 1602.5).
            RectF currentRect = mRectFEvaluator.evaluate(progress, mPcSourceRect, mTmpRectF);
            // Shift horizontally by the requested offset.
            currentRect.offset(params.offsetX, 0);

            // Clamped after the rect is evaluated, so overshoot still moves the rect but the crop
            // never passes its progress-1 insets.
            progress = Math.min(1, progress);
            RectF insets = mSourceWindowClipInsets;
            // Crop grows with progress, e.g. top inset 80 at progress 0.5 crops 40.
            mClipRectF.left = insets.left * progress;
            mClipRectF.top = insets.top * progress;
            mClipRectF.right = mSourceStackBounds.width() - insets.right * progress;
            mClipRectF.bottom = mSourceStackBounds.height() - insets.bottom * progress;

            RemoteAnimationTargetCompat[] app = targetSet.getApps();
            // Adjusts the crop for side-width borders and the display notch of the first target in
            // the set's mode.
            processForAppClipRect(app, mClipRectF, targetSet.getTargetMode());
            // Target alpha is reset to 1, so the home target fades as 1 - progress when the set
            // has recents.
            params.setCurrentRectAndTargetAlpha(currentRect, 1.0f);
        }
        return progress;
    }

    private void cropRoundCorner(RemoteAnimationTargetCompat app, float cornerRadius) {
        // The primary task and the other split window receive different override crops.
        boolean isTaskWin = app.taskId == mPrimaryTaskId;
        MultiWindow.setOverrideRect(!isLeftAndRightSplitMode(), isTaskWin, mClipRectF, cornerRadius);
    }

    private SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] getSurfaceParamsForRecentsAnim(
        RemoteAnimationTargetSet targetSet, TransformParams params,
        float clipTop, float recentOffset, float progress) {
        // Unfiltered apps are used so every target, matching mode or not, gets its own
        // SurfaceParams entry.
        RemoteAnimationTargetCompat[] apps = targetSet.getUnfilteredApps();
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] changeParams =
            new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[apps.length];

        for (int i = 0; i < targetSet.getUnfilteredApps().length; i++) {
            // Reset for each target because the multi-window branch overwrites the top of the
            // shared crop rect.
            mClipRectF.top = clipTop;
            float finalWinCornerRadius = 0f;
            float alpha = 1f;

            RemoteAnimationTargetCompat app = apps[i];

            Matrix matrix = mPcTmpMatrix;
            matrix.setTranslate(app.position.x, app.position.y);
            mTmpRect.set(app.sourceContainerBounds);
            mTmpRect.offsetTo(0, 0);
            // Layer is derived from the target and the mode set by prepareAnimation.
            int layer = RemoteAnimationProvider.getLayer(app, mBoostModeTargetLayers);
            // Targets in another mode keep their position, uncropped container bounds and full
            // alpha.
            boolean matchTargetMode = app.mode == targetSet.getTargetMode();

            if (!matchTargetMode) {
                // Targets of another mode keep their position, full crop and full alpha
            } else if (app.activityType == ACTIVITY_TYPE_HOME) {
                if (targetSet.isHasRecents()) {
                    alpha = 1 - params.mCurAlpha * progress;
                } else {
                    alpha = mTaskAlphaCallback.apply(app, params.mCurAlpha);
                }
            } else {
                alpha = mTaskAlphaCallback.apply(app, params.mCurAlpha);
                // Maps the source rect onto the interpolated rect, replacing the translation set
                // above.
                matrix.setRectToRect(mPcSourceRect, params.mCurrentRect,
                        Matrix.ScaleToFit.FILL);
                if (params.mRadius > 0) {
                    finalWinCornerRadius = params.mRadius;
                } else {
                    finalWinCornerRadius = mWindowCornerRadius;
                }
                // Compression targets start with 70% of the radius and reach the full radius at
                // progress 1, e.g. progress 0.5 gives 1 - 0.5 * 0.3 = 0.85.
                if (GestureUtil.isCompressionTarget(app)) {
                    float percent = 1.0f - (1.0f - progress) * 0.3f;
                    finalWinCornerRadius = finalWinCornerRadius * percent;
                }
                if (mIsMultiWindows) {
                    float offsetX = app.position.x;
                    // The window position shrinks toward recentOffset * mScale of itself, e.g. x
                    // 540, offset 0.5, scale 0.8: 540 at progress 0, 216 at progress 1.
                    offsetX = offsetX * (1.0f - (1.0f - recentOffset * mScale) * progress);
                    float offsetY = app.position.y;
                    offsetY = offsetY * (1.0f - (1.0f - mScale * recentOffset) * progress);
                    matrix = new Matrix(mPcTmpMatrix);
                    matrix.postTranslate(offsetX, offsetY);
                    float expectScale = getScreenScale();
                    // The secondary window of a top/bottom split is cropped from its own content
                    // inset; otherwise the shared clip top is kept.
                    float baseTop = app.taskId != mPrimaryTaskId && !isLeftAndRightSplitMode()
                        ? app.contentInsets.top : mClipRectF.top;
                    mClipRectF.top = baseTop * expectScale;
                    mClipRectF.left = 0;
                    mClipRectF.right = app.sourceContainerBounds.right * expectScale;
                    mClipRectF.bottom = app.sourceContainerBounds.bottom * expectScale;
                    cropRoundCorner(app, finalWinCornerRadius);
                } else {
                    matrix.postTranslate(app.position.x, app.position.y);
                }
                // The float crop is rounded outward to whole pixels for the window crop.
                mClipRectF.roundOut(mTmpRect);
            }
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams surfaceParams =
                new SyncRtSurfaceTransactionApplierCompat.SurfaceParams
                    .Builder(app.leash)
                    .withAlpha(alpha)
                    .withMatrix(matrix)
                    .withWindowCrop(mTmpRect)
                    .withLayer(layer)
                    .withCornerRadius(finalWinCornerRadius)
                    .build();
            changeParams[i] = surfaceParams;
        }
        return changeParams;
    }

    /**
     * Utility method to apply the given transform to the target.
     *
     * @param targetSet targetSet
     * @param params params
     * @return the current rect of the transform
     */
    public RectF applyTransformForRecentsWinAim(RemoteAnimationTargetSet targetSet, TransformParams params) {
        // Missing arguments return an empty rect and apply nothing.
        if (targetSet == null || params == null) {
            return new RectF();
        }
        // Must run first, because it fills mClipRectF whose top is passed on as the base crop top.
        float progress = refreshCurrentRect(params, params.mProgress, targetSet);
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams =
            getSurfaceParamsForRecentsAnim(targetSet, params, mClipRectF.top,
                PcLayoutUtils.getRecentScale(), progress);
        applySurfaceParams(null, surfaceParams);
        return params.mCurrentRect;
    }

    private boolean isLeftAndRightSplitMode() {
        return PcDisplayRotationListener.isLandscape() || PcFoldDeviceManager.isFullDisplayMode();
    }

    private final Rect mClipInsets = new Rect();

    private void processForAppClipRect(RemoteAnimationTargetCompat[] targetList, RectF appRect, int targetMode) {
        // Nothing is adjusted for empty input or in multi-window mode.
        if (targetList == null || targetList.length <= 0 || mIsMultiWindows) {
            Logger.warn(TAG, "processForAppClipRect input param is invalid.");
            return;
        }
        // Side width of the border that may be cut from the app's clip rect.
        int inset = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        for (RemoteAnimationTargetCompat targetCompat : targetList) {
            if (targetCompat.mode != targetMode) {
                continue;
            }

            // In portrait, when the clip rect is exactly one side width narrower on each edge,
            // e.g. 1080 - 2 * 24 = 1032, and the rect starts at 0, both sides are inset by 24.
            if (PcDisplayRotationListener.isPortrait() && targetCompat.clipRect.width()
                == targetCompat.sourceContainerBounds.width() - inset * 2
                && Float.compare(appRect.left, 0f) == 0) {
                appRect.inset((float) inset, 0f);
            }
            processRect4NotchOpen(targetCompat, appRect);

            if (PcDisplayRotationListener.isLandscape()
                && targetCompat.clipRect.height()
                == targetCompat.sourceContainerBounds.height() - inset * 2
                && Float.compare(appRect.top, 0f) == 0) {
                appRect.inset(0f, inset);
            }
            // Only the first target in the requested mode is examined.
            break;
        }
    }

    private void processRect4NotchOpen(RemoteAnimationTargetCompat targetCompat, RectF appRect) {
        boolean notchOpen = HwNotchUtils.getInstance(PcHomeLauncher.getLauncher()).isDisplayNotchSwitchOpen();
        // Only applies in landscape with the notch display switch on.
        if (!notchOpen || !PcDisplayRotationListener.isLandscape()) {
            return;
        }

        int notHeight = HwNotchUtils.getInstance(PcHomeLauncher.getLauncher()).getNotchHeight();
        // A clip rect narrower by exactly the notch height means the notch edge is cut away.
        if (targetCompat.clipRect.width()
            == targetCompat.sourceContainerBounds.width()
                - notHeight) {
            // Normal landscape cuts the left edge, reverse landscape the right edge measured from
            // the stack width.
            if (PcDisplayRotationListener.getCurrentActivityInfoOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                appRect.left = notHeight;
            } else if (PcDisplayRotationListener.getCurrentActivityInfoOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                appRect.right = mSourceStackBounds.width() - notHeight;
            } else {
                Logger.info("PcClipAnimationHelper processRect4NotchOpen Invalid Case");
            }
        }
    }

    private void applySurfaceParams(SyncRtSurfaceTransactionApplierCompat applier,
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] changeParams) {
        try {
            // A given applier defers the change to its scheduled apply; without one the params go
            // into a fresh transaction applied at once.
            if (applier != null) {
                Logger.dbg(TAG, "syncTransactionApplier.scheduleApply");
                applier.scheduleApply(changeParams);
            } else {
                TransactionCompat transaction = new TransactionCompat();
                for (SyncRtSurfaceTransactionApplierCompat.SurfaceParams params : changeParams) {
                    SyncRtSurfaceTransactionApplierCompat.applyParams(transaction, params);
                }
                transaction.apply();
            }
        } catch (Exception e) {
            // Any failure drops this frame's update; the next frame recomputes and tries again.
            Logger.warn(TAG + " applySurfaceParams exception, ignore this time.");
        }
    }
}
