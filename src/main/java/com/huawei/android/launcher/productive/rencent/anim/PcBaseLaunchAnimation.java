/*
 * Drives the animation that grows a launcher card into an app window, or shrinks it back. One
 * 0-to-1 linear ValueAnimator feeds every frame through onAnimationUpdate to three steps in order:
 * applyToLauncher scales (and, with magic window, fades) the background view, applyToView lets a
 * subclass move the floating view, and applyToApp builds one SurfaceParams per remote target and
 * schedules them all through the sync applier. Each frame, getProgressParams recomputes the
 * card-to-window geometry into a LaunchProgressParams. setRemoteAnimationTargetSet has to run
 * before the first frame, because applyToApp reads mTargets and the applier without null checks.
 * Subclasses supply the interpolation curves, the card corner and the rect insets.
 */
package com.huawei.android.launcher.productive.rencent.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.productive.PcFolder;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationProvider;
import com.huawei.android.launcher.quickstep.util.RemoteAnimationTargetSet;
import com.huawei.android.launcher.quickstep.util.RoundCornerProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;

/**
 * This abstract class is used 2d card windows handle animation.
 *
 */
public abstract class PcBaseLaunchAnimation extends AnimatorListenerAdapter
        implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Keeps the card rect as passed in; unlike mViewRect, updateViewRectInset never shrinks it.
     */
    protected RectF mViewOuterRect = new RectF();
    protected PcHomeLauncher mLauncher;
    /**
     * A copy of the array the system passes in; null until setRemoteAnimationTargetSet runs.
     */
    protected RemoteAnimationTargetCompat[] mTargets;
    protected Rect mWindowRect = new Rect();
    protected RectF mViewRect = new RectF();
    /**
     * The card corner radius in pixels from the subclass getCorner, computed once in
     * onAnimationInit.
     */
    protected float mViewCorner = 0;
    /**
     * If this view implements Animator.AnimatorListener, crateValueAnimator also registers it on
     * the animator.
     */
    protected View mFloatingView;
    /**
     * Supplies the resources and context for the corner radii and is the view the surface
     * transaction applier is bound to.
     */
    private View mOriginView;
    private ValueAnimator mValueAnimator;
    private SyncRtSurfaceTransactionApplierCompat mSyncRtTransactionApplier;
    private RemoteAnimationTargetSet mRemoteAnimationTargetSet;
    private BackgroundScaleAnimator mBackgroundScaleAnimator;
    /**
     * Uses the same curve as mBackgroundInterpolator but is a separate instance.
     */
    private final PathInterpolator mWindowCornerInterpolator = new PathInterpolator(0.2f, 0, 0.2f, 1f);
    private final PathInterpolator mBackgroundInterpolator = new PathInterpolator(0.2f, 0, 0.2f, 1f);
    /**
     * The corner radius the opening window reaches at the end of the corner phase: the system
     * window radius, or 16dp when that is zero.
     */
    private float mWindowCorner = 0;

    /**
     * Constructor function
     *
     * @param launcher desktop PcHomeLauncher activity class
     * @param originView startAnimationRemote function View
     * @param floatingView shell window rectangle view
     * @param window open 2d App window rect
     * @param view card view real rect, no add empty part
     */
    public PcBaseLaunchAnimation(PcHomeLauncher launcher, View originView, View floatingView,
                                 Rect window, RectF view) {
        mLauncher = launcher;
        mOriginView = originView;
        // set copies the coordinates, so later insets on these fields leave the caller's rects
        // untouched.
        mWindowRect.set(window);
        mViewRect.set(view);
        mViewOuterRect.set(view);
        mFloatingView = floatingView;
        // This calls the subclass overrides getCorner and updateRectInset from the base
        // constructor, before subclass field initializers run, so those overrides may only use
        // base fields that are already assigned above.
        onAnimationInit();
    }

    /**
     * Init function
     */
    private void onAnimationInit() {
        // Reads the width before updateRectInset at the end of this method gets a chance to inset
        // mViewRect.
        mViewCorner = getCorner(mViewRect.width());
        mWindowCorner = getWindowCorner();
        if (mLauncher != null) {
            // Without a launcher the animator stays null, and applyToLauncher then logs and skips
            // every frame.
            mBackgroundScaleAnimator = new BackgroundScaleAnimator(mLauncher);
        }
        updateRectInset(mFloatingView);
    }

    /**
     * System interface, onAnimationStart callback when animator start.
     *
     * @param animator Animator object.
     */
    @Override
    public void onAnimationStart(Animator animator) {
        // Sets the background pivot to its center before the first update scales it.
        if (mBackgroundScaleAnimator != null) {
            mBackgroundScaleAnimator.onAnimationStart(animator);
        }
        super.onAnimationStart(animator);
    }

    /**
     * Create ValueAnimator when launch and close 2D Window, must bind card view and windows for example, mFloatingView
     *
     * @return ValueAnimator
     */
    public ValueAnimator crateValueAnimator() {
        // Created lazily, so repeated calls return the same animator and add the listeners only
        // once.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0, 1);
            mValueAnimator.addListener(this);
            // A linear curve makes the fraction equal elapsed time; each phase applies its own
            // curve through the abstract interpolation hooks.
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addUpdateListener(this);
            if (mFloatingView instanceof Animator.AnimatorListener) {
                mValueAnimator.addListener((Animator.AnimatorListener) mFloatingView);
            }
        }
        return mValueAnimator;
    }

    /**
     * System interface，onAnimationUpdate callback when animator update.
     *
     * @param animator ValueAnimator object.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if (animator == null) {
            Logger.warn("PcBaseLaunchAnimation ", "onAnimationUpdate input param is null.");
            return;
        }
        // An empty window or card rect skips the whole frame, so neither the launcher, the
        // floating view nor the app surface is touched.
        if (mWindowRect.isEmpty() || mViewRect.isEmpty()) {
            return;
        }
        float fraction = animator.getAnimatedFraction();
        boolean enableTracer = SystemTraceHelper.IS_TRACER_ENABLED;
        if (enableTracer) {
            StringBuilder sb = new StringBuilder("fraction ");
            sb.append(fraction);
            TraceController.traceBegin(sb.toString());
        }
        // Order within the frame: background first, then the floating view, then the app surfaces.
        applyToLauncher(fraction);
        applyToView(fraction);
        applyToApp(fraction);
        if (enableTracer) {
            TraceController.traceEnd();
            Logger.info("PcBaseLaunchAnimation onAnimationUpdate end");
        }
    }

    /**
     * System interface, onAnimationEnd callback when animator end.
     *
     * @param animator Animator object.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        // ValueAnimator.cancel also calls onAnimationEnd, so the background reset and the target
        // release happen on cancel too, even though onAnimationCancel is empty.
        if (mBackgroundScaleAnimator != null) {
            mBackgroundScaleAnimator.onAnimationEnd(animator);
        }
        if (mRemoteAnimationTargetSet != null) {
            mRemoteAnimationTargetSet.release();
        }
    }

    /***{@inheritDoc} */
    @Override
    public void onAnimationCancel(Animator animator) {
    }

    /**
     * System interface, setRemoteAnimationTargetSet function
     *
     * @param targets value from system.
     */
    public void setRemoteAnimationTargetSet(RemoteAnimationTargetCompat[] targets) {
        // A null array keeps whatever targets and applier were set before.
        if (targets == null) {
            return;
        }
        // clone copies the array only, not the target objects it holds.
        mTargets = targets.clone();
        mRemoteAnimationTargetSet = new RemoteAnimationTargetSet(mTargets, 0);
        // The applier is bound to mOriginView, so surface changes are applied in step with that
        // view's drawing.
        mSyncRtTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(mOriginView);
        mRemoteAnimationTargetSet.addDependentTransactionApplier(mSyncRtTransactionApplier);
    }

    /**
     * Insets the card rect on every side by the transparent border width measured from the bitmap,
     * so its width and height each shrink by twice that amount; mViewOuterRect keeps the original
     * size.
     */
    protected void updateViewRectInset(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.warn("PcBaseLaunchAnimation ", "updateIconRectInset, Bitmap is null!");
            return;
        }
        int space = PcLauncherAnimUtils.getIconHyalineWidth(bitmap);
        mViewRect.inset(space, space);
    }

    /**
     * Maps progress into the origin..target window with convertPercent, then shapes the result
     * with the curve if one is given; for example, fraction 0.15 with window 0.05..0.25 gives 0.5
     * before the curve is applied.
     */
    protected float convertInterpolatorPercent(float progress, float origin, float target, final BaseInterpolator calculator) {
        if (calculator != null) {
            return calculator.getInterpolation(convertPercent(progress, origin, target));
        } else {
            return convertPercent(progress, origin, target);
        }
    }

    /**
     * This is abstract function, init the corners of Window.
     *
     * @param width corner param.
     * @return the corners value need change.
     */
    abstract float getCorner(float width);

    /**
     * This is a abstract function, update view of rect.
     *
     * @param target the floating view.
     */
    abstract void updateRectInset(View target);

    /**
     * This is a abstract function, apply to view.
     *
     * @param fraction value, from 0 to 1.
     */
    protected abstract void applyToView(float fraction);

    /**
     * Maps progress between origin and target to a percent from 0 to 1.
     *
     */
    float convertPercent(float progress, float origin, float target) {
        // Returns 0 before the window starts and also for an empty or reversed window (origin at
        // or past target); for example, origin 0.2, target 0.5, progress 0.35 gives
        // (0.35-0.2)/(0.5-0.2) = 0.5.
        if (origin >= progress || origin >= target) {
            return 0;
        }
        if (progress >= target) {
            return 1;
        }
        return (progress - origin) / (target - origin);
    }

    private float getDefaultScreenCorner() {
        if (mOriginView == null) {
            return 0.0f;
        }
        // 16dp in pixels; for example, density 3 gives 48.
        return mOriginView.getResources().getDisplayMetrics().density * 16.0f;
    }

    private float getWindowCorner() {
        if (mOriginView == null) {
            return getDefaultScreenCorner();
        }

        float corner = RoundCornerProcessUtil.getWindowCornerRadius(mOriginView.getContext());
        // A radius of exactly zero from the system falls back to the 16dp default.
        if (Float.compare(corner, 0.0f) == 0) {
            return getDefaultScreenCorner();
        }
        return corner;
    }

    private void applyToApp(float fraction) {
        LaunchProgressParams params = getProgressParams(fraction);
        if (params == null) {
            return;
        }
        // The full window rect is the reference whose center the surface matrix scales around.
        RectF baseRect = new RectF(mWindowRect);
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams =
                new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[mTargets.length];
        for (int i = mTargets.length - 1; i >= 0; i--) {
            surfaceParams[i] = applyToOneAppTarget(mTargets[i], params, baseRect, fraction);
        }
        // All targets' params for this frame go out in a single scheduleApply call.
        mSyncRtTransactionApplier.scheduleApply(surfaceParams);
    }

    private void applyToLauncher(float fraction) {
        if (mBackgroundScaleAnimator == null) {
            Logger.warn("PcBaseLaunchAnimation ", "applyToLauncher mBackgroundScaleAnimator is null.");
            return;
        }
        // The scale factor runs from 1 at fraction 0 down to 0.9 at fraction 1, following
        // mBackgroundInterpolator in between.
        float factor = 1 - mBackgroundInterpolator.getInterpolation(fraction) * (1 - 0.9f);
        mBackgroundScaleAnimator.updateScale(factor, factor);
        if (MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE) {
            // Works out to 1 - 9.999998 * (1 - factor): factor 1 gives alpha 1, factor 0.95 about
            // 0.5, and factor 0.9 about 0.0000002, so the background fades almost fully as it
            // reaches 90% scale.
            mBackgroundScaleAnimator.updateAlpha(factor * 9.999998f + 1.0f - 9.999998f);
        }
    }

    private SyncRtSurfaceTransactionApplierCompat.SurfaceParams applyToOneAppTarget(RemoteAnimationTargetCompat target,
            LaunchProgressParams params, RectF rect, float fraction) {
        Rect crop = new Rect(mWindowRect);
        // The crop starts as the full window rect and is narrowed toward the card's aspect ratio
        // at the start of the animation.
        calculateWindowCrop(crop, params, target, rect);

        float alpha;
        float cornerRadius;
        Matrix matrix = new Matrix();
        float scale = getWindowCropScale(params);
        cornerRadius = getWindowCorner(target, fraction, params, scale);
        // Mode 0 is the opening mode of RemoteAnimationTarget; only those targets get the animated
        // matrix, crop, alpha and corner, while others sit at their own position with full bounds
        // and alpha 0.99.
        if (target.mode == 0) {
            // Together with the next two lines this maps a point p to (p - window center) * scale
            // + animated center, so the scaled surface stays centered on the moving card center.
            matrix.preScale(scale, scale);
            matrix.preTranslate(-rect.centerX(), -rect.centerY());
            matrix.postTranslate(params.mCenterX, params.mCenterY);
            if (MagicWindowUtils.isSupportMagicWindowOfRotation()) {
                final int dx = target.position.x;
                // When the target is offset to the right, the surface is shifted by that offset
                // times the scale, and the crop switches to the container bounds with left and
                // right recomputed from the earlier crop left.
                if (dx > 0) {
                    int left = crop.left;
                    matrix.postTranslate((float) dx * scale, 0);
                    crop.set(target.sourceContainerBounds);
                    crop.left = left - target.position.x;
                    crop.right = target.sourceContainerBounds.right - left;
                }
            }
            alpha = getWindowAlphaInterpolation(fraction);
            // An alpha of exactly 1.0 is lowered to 0.99, the same value the non-opening branch
            // uses.
            if (Float.compare(alpha, 1.0f) == 0) {
                alpha -= 0.01f;
            }
            openAppAnimTrace(matrix, alpha);
        } else {
            matrix.setTranslate(target.position.x, target.position.y);
            crop = target.sourceContainerBounds;
            alpha = 0.99f;
        }

        return new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(target.leash)
                .withAlpha(alpha)
                .withMatrix(matrix)
                .withWindowCrop(crop)
                .withLayer(RemoteAnimationProvider.getLayer(target, 0))
                .withCornerRadius(RoPropConstant.IS_ENABLE_APP_LAUNCH_ANIM_RIGHT_ANGLE ? 0 : cornerRadius)
                .build();
    }

    /**
     * Corner radius in surface units, which is why results are divided by scale: the matrix
     * multiplies them back to on-screen size. Up to fraction 0.2 the radius grows with the card:
     * view base width 300, window base width 1000 and progress 0.5 give cornerScale 700*0.5/300+1
     * ≈ 2.17. After 0.2 it blends from the card corner at the fraction-0.2 size to mWindowCorner
     * over the 0.2 to 0.5 window. Non-opening targets get 0.
     */
    private float getWindowCorner(RemoteAnimationTargetCompat target, float fraction,
            LaunchProgressParams params, float scale) {
        float cornerRadius = 0.0f;
        float percent = 0.0f;
        if (target.mode == 0) {
            percent = convertInterpolatorPercent(fraction, 0.2f, 0.5f, mWindowCornerInterpolator);

            if (fraction > 0.2f) {
                // Always uses the width axis and the view curve at fraction 0.2, whichever axis is
                // aligned.
                float viewScale =
                        1.0f + (params.mWindowBaseWidth - params.mViewBaseWidth)
                                * getViewInterpolation(0.2f) / params.mViewBaseWidth;
                final float originCorner = mViewCorner * viewScale;
                cornerRadius = (originCorner + (mWindowCorner - originCorner) * percent) / scale;
                if (GestureUtil.isCompressionTarget(target)) {
                    // Compression targets get 70% of the computed radius.
                    cornerRadius *= 0.7f;
                }
            } else {
                float cornerScale = 0.0f;
                if (params.mIsWidthAligned) {
                    cornerScale = (params.mWindowBaseWidth - params.mViewBaseWidth) * params.mProgress
                            / params.mViewBaseWidth + 1;
                } else {
                    cornerScale = (params.mWindowBaseHeight - params.mViewBaseHeight) * params.mProgress
                            / params.mViewBaseHeight + 1;
                }

                cornerRadius = mViewCorner * cornerScale / scale;
            }
        }
        return cornerRadius;
    }

    /**
     * Surface scale that makes the aligned window dimension match the card at progress 0 and reach
     * full size at progress 1; for example, width aligned, view width 300 and window width 1000
     * give 0.3 at progress 0, 0.65 at 0.5, and 1 at 1.
     */
    protected float getWindowCropScale(LaunchProgressParams params) {
        float scale;
        float width = params.mWindowBaseWidth;
        float viewWidth = params.mViewBaseWidth;
        float progress = params.mProgress;
        float height = params.mWindowBaseHeight;
        float viewHeight = params.mViewBaseHeight;
        if (params.mIsWidthAligned) {
            scale = (viewWidth + (width - viewWidth) * progress) / width;
        } else {
            scale = (viewHeight + (height - viewHeight) * progress) / height;
        }
        return scale;
    }

    /**
     * get card position about some info  , e.g mViewRect  mViewRect progress and so on
     *
     *
     * @param  timeFraction animator fraction
     * @return LaunchProgressParams
     */
    public LaunchProgressParams getProgressParams(float timeFraction) {
        // The params carry both the raw fraction, used for the crop, and this curved progress,
        // used for centers, scale and corners.
        float progress = getViewInterpolation(timeFraction);
        if (mViewRect == null || mWindowRect == null) {
            Logger.warn("PcBaseLaunchAnimation ",
                    "getProgressParams failed! viewRect or windowRect is null, can't calculate!");
            return null;
        }
        // Copies keep the params independent of later changes to the fields.
        RectF viewRect = new RectF(mViewRect);
        RectF windowRect = new RectF(mWindowRect);
        return new LaunchProgressParams(timeFraction, progress, viewRect, windowRect);
    }

    /**
     * calculateWindowCrop function
     *
     *
     * @param  windowRect  can open AppWindow rect
     * @param  params compute card view animation params
     * @param  target system openAppss param, windows real info
     * @param  baseRect card real rect
     */
    protected void calculateWindowCrop(Rect windowRect, LaunchProgressParams params,
            RemoteAnimationTargetCompat target, RectF baseRect) {
        // On null input the crop rect is left unchanged, so the full window rect is used.
        if (windowRect == null || params == null || target == null || baseRect == null) {
            Logger.warn("PcBaseLaunchAnimation ", "calculateWindowCrop input param is null.");
            return;

        }

        int shadowLeftRight = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        // In portrait, when the target's clip rect is narrower than its container by exactly two
        // side widths, those side strips are trimmed from the crop.
        if (params.mIsPortrait && shadowLeftRight > 0 && target.clipRect.width() == target.sourceContainerBounds
                .width() - (shadowLeftRight * 2)) {
            windowRect.left += shadowLeftRight;
            windowRect.right -= shadowLeftRight;
        }

        // The crop follows its own curve of the raw fraction, not the view progress.
        float percent = getWindowCropInterpolation(params.mPercent);

        float aspectRatio = params.mViewBaseWidth / params.mViewBaseHeight;
        // Window sizes that share the card's aspect ratio, in the orientation-normalized axes of
        // LaunchProgressParams.
        float adjustWidth = params.mWindowBaseHeight * aspectRatio;
        float adjustHeight = params.mWindowBaseWidth / aspectRatio;
        if (params.mIsPortrait) {
            if (params.mIsWidthAligned) {
                // Example: card 300x200 (aspect 1.5), window 1000x2000 in portrait, width aligned:
                // adjustHeight ≈ 666, so at percent 0 each side is inset (2000-666)/2 = 667 and
                // the crop is 1000x666, the card's ratio; at percent 1 insetY is 2000 and there is
                // no inset.
                int insetY = (int) (adjustHeight + (baseRect.height() - adjustHeight) * percent);
                // The inset is measured from mWindowRect rather than the possibly trimmed crop, so
                // the shadow trim above does not change the height kept.
                windowRect.inset(0, (mWindowRect.height() - insetY) / 2);
            } else {
                int insetX = (int) (adjustWidth + (baseRect.width() - adjustWidth) * percent);
                windowRect.inset((mWindowRect.width() - insetX) / 2, 0);
            }
        } else {
            if (params.mIsWidthAligned) {
                // In landscape the base width and height are swapped, so here the aligned case
                // narrows the crop along X instead of Y.
                int insetX = (int) (adjustHeight + (baseRect.width() - adjustHeight) * percent);
                windowRect.inset((mWindowRect.width() - insetX) / 2, 0);
            } else {
                int insetY = (int) (adjustWidth + (baseRect.height() - adjustWidth) * percent);
                windowRect.inset(0, (mWindowRect.height() - insetY) / 2);
            }
        }
    }

    /**
     * The trace records the matrix scale and translation together with the alpha that is sent to
     * the surface.
     */
    private void openAppAnimTrace(Matrix matrix, float alpha) {
        if (SystemTraceHelper.IS_TRACER_ENABLED) {
            float[] temp = new float[9];
            matrix.getValues(temp);
            SystemTraceHelper.traceOnceOnUiThread("launcher:app_open:1:[" + temp[Matrix.MSCALE_X]
                    + ", " + temp[Matrix.MSCALE_Y] + ", " + temp[Matrix.MTRANS_X] + ", " + temp[Matrix.MTRANS_Y]
                    + ", " + alpha + "]");
        }
    }

    /**
     * Curve for the crop, applied to the raw animator fraction.
     */
    protected abstract float getWindowCropInterpolation(float fraction);

    /**
     * Curve for the opening window's alpha, applied to the raw fraction.
     */
    abstract float getWindowAlphaInterpolation(float fraction);

    /**
     * Curve that turns the raw fraction into the progress used for card centers, surface scale and
     * corner growth.
     */
    abstract float getViewInterpolation(float fraction);

    /**
     * Picks the open folder, or else the drag layer, once at construction, and scales that view
     * around its center for the whole animation.
     */
    static class BackgroundScaleAnimator extends AnimatorListenerAdapter {
        View mBackgroundView;
        PcHomeLauncher mLauncher;

        BackgroundScaleAnimator(PcHomeLauncher launcher) {
            mLauncher = launcher;
            PcWorkspace pcWorkspace = mLauncher.getWorkspace();
            PcFolder folder = null;
            if (pcWorkspace != null) {
                folder = pcWorkspace.getOpenFolder();
            } else {
                Logger.warn("PcBaseLaunchAnimation  BackgroundScaleAnimator pcWorkspace is null");
            }
            if (folder != null) {
                mBackgroundView = folder;
            } else {
                mBackgroundView = mLauncher.getDragLayer();
            }
        }

        /**
         * Restores the pivot and unit scale; alpha is reset only under the same magic window flag
         * that allows updateAlpha to change it.
         */
        private void resetLauncher() {
            if (mBackgroundView == null) {
                return;
            }
            mBackgroundView.resetPivot();
            mBackgroundView.setScaleY(1.0f);
            mBackgroundView.setScaleX(1.0f);
            if (MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE) {
                mBackgroundView.setAlpha(1.0f);
            }
        }

        private void updateAlpha(float factor) {
            if (mBackgroundView == null) {
                return;
            }
            mBackgroundView.setAlpha(factor);
        }

        private void updateScale(float factorX, float factorY) {
            if (mBackgroundView == null) {
                return;
            }
            mBackgroundView.setScaleX(factorX);
            mBackgroundView.setScaleY(factorY);
        }

        /**
         * Centers the pivot so the background shrinks toward its middle rather than toward its
         * top-left corner.
         */
        @Override
        public void onAnimationStart(Animator animator) {
            if (mBackgroundView == null) {
                return;
            }
            /* mBackgroundView X aixs scale pivot X */
            mBackgroundView.setPivotX((float) mBackgroundView.getWidth() / 2);
            /* mBackgroundView  Y aixs scale pivot Y */
            mBackgroundView.setPivotY((float) mBackgroundView.getHeight() / 2);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            resetLauncher();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }
    }

    /**
     * This LaunchProgressParams class, used for card view position info.
     *
     */
    public static class LaunchProgressParams {
        /**
         * The raw animator fraction, while mProgress is the same moment after the view curve.
         */
        final float mPercent;
        final float mProgress;
        final float mWindowBaseWidth;
        final float mWindowBaseHeight;
        final float mViewBaseWidth;
        final float mViewBaseHeight;
        final boolean mIsPortrait;
        final boolean mIsWidthAligned;
        final float mCenterX;
        final float mCenterY;

        LaunchProgressParams(float percent, float progress, RectF viewRect, RectF windowRect) {
            this.mPercent = percent;
            this.mProgress = progress;
            // In landscape the window and view width and height are swapped, so all later math
            // treats the window's short side as its width.
            mIsPortrait = windowRect.width() < windowRect.height();
            mWindowBaseWidth = mIsPortrait ? windowRect.width() : windowRect.height();
            mWindowBaseHeight = mIsPortrait ? windowRect.height() : windowRect.width();
            mViewBaseWidth = mIsPortrait ? viewRect.width() : viewRect.height();
            mViewBaseHeight = mIsPortrait ? viewRect.height() : viewRect.width();
            // True when the card is relatively wider than the window, i.e. viewW/viewH >
            // winW/winH; for example, card 300x200 and window 1000x2000 give 300*2000 > 200*1000,
            // so width is aligned.
            mIsWidthAligned = mViewBaseWidth * mWindowBaseHeight > mViewBaseHeight * mWindowBaseWidth;
            // The center moves in a straight line from the card center to the window center,
            // following the curved progress.
            mCenterX = viewRect.centerX() + (windowRect.centerX() - viewRect.centerX()) * progress;
            mCenterY = viewRect.centerY() + (windowRect.centerY() - viewRect.centerY()) * progress;
        }
    }
}
