/*
 * Builds the animator set that shrinks an app window, together with a RoundImageView drawn over
 * it, back onto its home-screen icon, or onto a default point when there is no icon to return to.
 * createReturnToHomeAnim works out the icon and window start and end rects.
 * getReturn2HomeAnimatorSet then takes one of two paths: a surface spring driven through
 * HwSpringAnimationManager, or a group of spring-interpolated ValueAnimators for scale, crop ratio
 * and translation plus a redraw animator that pushes mTransformParams to the app surfaces each
 * frame. The scale listener reads mRatioInvBetween, which the crop animator writes. The
 * launcher-enter and wallpaper steps read the duration stored by getDurationMax, so the set
 * builder's call order matters. A listener on the whole set shows the real home icon again,
 * applies the last window transform and clears the exit state when the set ends.
 */
package com.huawei.android.launcher.exitapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherRootView;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.AnimatorListenerAdapterEx;
import com.huawei.android.launcher.animutils.HwEaHelper;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderIconHomeAnim;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
import com.huawei.android.launcher.quickstep.WorkspaceStateTransitionAnimation;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.RoundCornerProcessUtil;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewScale;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import huawei.android.hwanimation.ExtremeAnimationEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class ReturnToHomeAnim {
    /**
     * Fallback duration in ms, used when an interpolator is not a SpringInterpolator or its
     * computed duration is zero or negative. MIN_DURATION (0) is the floor that every duration is
     * clamped to after mReduceTime is subtracted.
     */
    private static final long DEFAULT_DURATION = 650L;
    private static final long MIN_DURATION = 0;
    private static final String TAG = "ReturnToHomeAnim";
    private ClipAnimationHelper mClipAnimationHelper;
    /**
     * Gesture displacement in pixels. It damps the start velocity through the e^(-1.848 ·
     * displacement / screenHeight) term in getVelocity and getCropSpringInterpolatorY, so a longer
     * swipe gives a smaller initial spring velocity.
     */
    private float mDisplacement;
    /**
     * Set when the window's start rect is empty. The per-frame update then moves only the icon
     * view and leaves the window transform untouched.
     */
    private boolean mIsFromEmpty = false;
    /**
     * Set to true in windowToHomeAnimStartCallback when a floating or split window is hot. While
     * true, both the set listener and the spring driver's start skip their capsule handling.
     */
    private boolean mIsOneStepWindowOrSplitWindow;
    private boolean mIsReturnToIcon = false;
    /**
     * Current height/width ratio of the shrinking window. The crop animator from getCropAnimatorY
     * writes it every frame, and getScaleAndFasterValue reads it to derive the second scale. It is
     * reset to the screen ratio each time the crop animator is built.
     */
    private float mRatioInvBetween;
    /**
     * Milliseconds cut from the scale and translation animators' spring durations, floored at
     * MIN_DURATION. For example, a 600 ms spring with 100 ms reduce time runs for 500 ms.
     */
    private long mReduceTime = 0;
    protected Point mScreenSize;
    protected WindowTransformSwipeHandler mSwipeHandler;
    private float mTransSpeedX;
    private float mTransSpeedY;
    protected ClipAnimationHelper.TransformParams mTransformParams;
    /**
     * Total return duration. It is 400 ms until getDurationMax replaces it with the longest spring
     * duration, and createLauncherEnterAnimation splits it into 24 %, 76 % and 32 % phases.
     */
    private long mTurnHomeAnimDuration = 400;
    /**
     * Driver animator returned by buildHwSpringAnim. It is kept so that mHandler can end it after
     * the back delay.
     */
    private ValueAnimator mValueAnimator;

    /**
     * The screen size is cached once here and feeds all rect-to-translation, scale and row math.
     * The provider context is the fallback when no active application instance exists.
     */
    public ReturnToHomeAnim() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            context = LauncherProvider.getProviderContext();
        }
        this.mScreenSize = LayoutUtil.getCacheScreenSize(context);
    }

    public ReturnToHomeAnim(float transSpeedX, float transSpeedY, float displacement,
        WindowTransformSwipeHandler windowTransformSwipeHandler, long reduceTime) {
        this();
        initParams(transSpeedX, transSpeedY, displacement, windowTransformSwipeHandler, reduceTime);
    }

    /**
     * With a swipe handler, the clip helper and transform params are shared with it, so this
     * animation writes into the same TransformParams the gesture used. Without one, a freshly
     * prepared helper is used and mTransformParams keeps its previous value, possibly null, until
     * createTransformParamsIfNeed builds one.
     */
    private void initParams(float transSpeedX, float transSpeedY, float displacement,
        WindowTransformSwipeHandler windowTransformSwipeHandler, long reduceTime) {
        this.mTransSpeedX = transSpeedX;
        this.mTransSpeedY = transSpeedY;
        this.mDisplacement = displacement;
        if (windowTransformSwipeHandler != null) {
            this.mClipAnimationHelper = windowTransformSwipeHandler.getClipAnimationHelper();
            this.mTransformParams = windowTransformSwipeHandler.getTransformParams();
        } else {
            this.mClipAnimationHelper = new ClipAnimationHelper();
            this.mClipAnimationHelper.prepareAnimation(false);
        }
        this.mSwipeHandler = windowTransformSwipeHandler;
        this.mReduceTime = reduceTime;
    }

    /**
     * Lets one instance be reused for another return. mTransformParams is not cleared here, so
     * params from an earlier run stay unless the new handler supplies its own.
     */
    public void setReturnHomeParams(float transSpeedX, float transSpeedY, float displacement,
        WindowTransformSwipeHandler windowTransformSwipeHandler, long reduceTime) {
        initParams(transSpeedX, transSpeedY, displacement, windowTransformSwipeHandler, reduceTime);
    }

    /**
     * Holds the four rects of one return. The icon pair drives the icon view's translation and the
     * window pair drives the surface translation, while the springs take their row-based stiffness
     * and damping from the end rects.
     */
    public static class StartAndEndPosition {
        private RectF mIconFromRectF;
        private final RectF mIconToRectF;
        private final RectF mWindowFromRectF;
        private final RectF mWindowToRectF;

        public StartAndEndPosition(RectF iconFromRectF, RectF iconToRectF, RectF windowFromRectF,
            RectF windowToRectF) {
            this.mIconFromRectF = iconFromRectF;
            this.mIconToRectF = iconToRectF;
            this.mWindowFromRectF = windowFromRectF;
            this.mWindowToRectF = windowToRectF;
        }

        public RectF getIconFromRectF() {
            return this.mIconFromRectF;
        }

        public RectF getIconToRectF() {
            return this.mIconToRectF;
        }

        public RectF getWindowFromRectF() {
            return this.mWindowFromRectF;
        }

        public RectF getWindowToRectF() {
            return this.mWindowToRectF;
        }
    }

    /**
     * Resolves the end rect itself. The icon size comes from the view in the current
     * ExitAnimationInfo when there is one, otherwise from the icon view's width. The icon end rect
     * is taken adjusted. The window end rect is either that rect mapped through the recents
     * orientation handler (fake rotation) or recomputed unadjusted, which runs the bitmap-rotation
     * mapping in getToRectF. Only a null icon view yields empty.
     */
    public Optional<AnimatorSet> createReturnToHomeAnim(RoundImageView iconView, RectF fromRectF, boolean isReturnToIcon,
        RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        if (iconView == null) {
            return Optional.empty();
        }
        ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        int iconSize;
        if (info != null) {
            iconSize = ExitAppAnimationManager.getInstance().getIconSizeByView(info.getView());
        } else {
            iconSize = (int) iconView.getIconWidth();
        }
        RectF iconToRectF = getToRectF(info, iconSize, isReturnToIcon, true);
        // When not returning to an icon, the end rect is the default zero-size point, so the icon
        // view starts hidden and only the window is seen shrinking.
        if (!isReturnToIcon) {
            iconView.setAlpha(0.0f);
        }
        dumpCreateReturnHomeAnim(fromRectF, iconToRectF, isReturnToIcon);
        this.mIsFromEmpty = fromRectF.isEmpty();
        RectF iconFromRectF = getTransitedToRectF(fromRectF, true);
        RectF windowToRectF = iconToRectF;
        if (isReturnToIcon) {
            if (RecentsOrientedState.isRecentsFakeRotateEnable()) {
                windowToRectF = getTransitedToRectF(iconToRectF, false);
            } else {
                windowToRectF = getToRectF(info, iconSize, true, false);
            }
        }
        StartAndEndPosition position = new StartAndEndPosition(iconFromRectF, iconToRectF, fromRectF, windowToRectF);
        // Must run before the set is built, because the window animators and the per-frame update
        // write into mTransformParams.
        createTransformParamsIfNeed(appSurfaceTargetCompats);
        iconView.setAnimationAttrs(this.mTransSpeedX, this.mTransSpeedY);
        return Optional.of(getReturn2HomeAnimatorSet(iconView, position, isReturnToIcon, appSurfaceTargetCompats));
    }

    /**
     * The caller supplies the end rect, and every argument must be non-null or the result is
     * empty. The window end rect is mapped through the orientation handler only when returning to
     * an icon; otherwise window and icon share toRectF.
     */
    public Optional<AnimatorSet> createReturnToHomeAnim(RoundImageView iconView, RectF fromRectF, RectF toRectF,
        boolean isReturnToIcon, RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        dumpCreateReturnHomeAnim(fromRectF, toRectF, isReturnToIcon);
        if (iconView == null || fromRectF == null || toRectF == null || appSurfaceTargetCompats == null) {
            return Optional.empty();
        }
        this.mIsFromEmpty = fromRectF.isEmpty();
        RectF iconFromRectF = getTransitedToRectF(fromRectF, true);
        RectF windowToRectF = toRectF;
        if (isReturnToIcon) {
            windowToRectF = getTransitedToRectF(toRectF, false);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "createReturnToHomeAnim iconFromRectF=%s,iconToRectF=%s,windowFromRectF=%s,windowToRectF=%s",
            iconFromRectF, toRectF, fromRectF, windowToRectF));
        StartAndEndPosition position = new StartAndEndPosition(iconFromRectF, toRectF, fromRectF, windowToRectF);
        createTransformParamsIfNeed(appSurfaceTargetCompats);
        iconView.setAnimationAttrs(this.mTransSpeedX, this.mTransSpeedY);
        return Optional.of(getReturn2HomeAnimatorSet(iconView, position, isReturnToIcon, appSurfaceTargetCompats));
    }

    /**
     * For an AbilityFormHostView target with the spring switch on, no icon view is passed, so the
     * alpha hook sees only the window. The window counts as needing animation when there is no
     * swipe handler. A null result marks the run as return-to-home in getReturn2HomeAnimatorSet.
     */
    private Animator createCustomAlphaAnim(RoundImageView iconView) {
        ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        View targetView = info == null ? null : info.getView();
        boolean isNeedWindowAnim = this.mSwipeHandler == null || this.mSwipeHandler.isNeedWindowAnim();
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && targetView instanceof AbilityFormHostView) {
            return customAlphaAnimation2Home(null, this.mIsReturnToIcon, this.mTransformParams, isNeedWindowAnim)
                .orElse(null);
        }
        return customAlphaAnimation2Home(iconView, this.mIsReturnToIcon, this.mTransformParams, isNeedWindowAnim)
            .orElse(null);
    }

    /**
     * Rounds to whole pixels first because the orientation handler works on an integer Rect, so
     * fractions are lost. For example, (10.4, 20.6, 170.5, 180.5) becomes (10, 21, 171, 181)
     * before the transition.
     */
    protected RectF getTransitedToRectF(RectF rectF, boolean isFrom) {
        Rect rect = new Rect();
        rectF.round(rect);
        RecentsAnimUtils.getRecentsOrientationHandler().transitionRect(rect, this.mScreenSize, isFrom);
        return new RectF(rect);
    }

    private void dumpCreateReturnHomeAnim(RectF fromRectF, RectF toRectF, boolean isReturnToIcon) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "createReturnToHomeAnim from=%s to=%s isReturnToIcon=%b mSwipeHandler=%s", fromRectF, toRectF,
            Boolean.valueOf(isReturnToIcon), this.mSwipeHandler));
    }

    /**
     * Builds params only once, and only when a launcher exists. The surface applier is tied to the
     * drag layer and the current rect comes from the first target's sourceContainerBounds, so the
     * target array must hold at least one element here.
     */
    private void createTransformParamsIfNeed(RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        if (this.mTransformParams == null) {
            if (Launcher.getLauncher() != null) {
                this.mTransformParams = new ClipAnimationHelper.TransformParams().setSyncTransactionApplier(
                    new SyncRtSurfaceTransactionApplierCompat(Launcher.getLauncher().getDragLayer()));
                this.mTransformParams.setCurrentRect(new RectF(appSurfaceTargetCompats[0].sourceContainerBounds));
            }
        }
    }

    /**
     * Hook for a separate alpha animator. Here it yields nothing, which makes
     * createCustomAlphaAnim return null.
     */
    protected Optional<Animator> customAlphaAnimation2Home(RoundImageView iconView, boolean isReturnToIcon,
        ClipAnimationHelper.TransformParams transformParams, boolean isNeedWindowAnim) {
        return Optional.empty();
    }

    /**
     * Orders the absolute scales so the larger one is X. When X exceeds 1, both are divided by it,
     * so X becomes 1 and the ratio is kept. Example: (0.5, 1.6) swaps to (1.6, 0.5) and then
     * becomes (1.0, 0.3125); (0.4, 0.2) stays (0.4, 0.2).
     */
    protected static ViewScale getScaleAndFasterValue(ViewScale scaleValue) {
        float scaleX = Math.abs(scaleValue.getScaleX());
        float scaleY = Math.abs(scaleValue.getScaleY());
        if (Float.compare(scaleY, scaleX) >= 0) {
            float tempValue = scaleX;
            scaleX = scaleY;
            scaleY = tempValue;
        }
        if (Float.compare(scaleX, 1.0f) > 0) {
            scaleY /= scaleX;
            scaleX = 1.0f;
        }
        return new ViewScale(scaleX, scaleY);
    }

    /**
     * Interpolates the window scale from its start size (scaleValueXTo, window-from over screen)
     * toward the icon (scaleValueYTo, icon-to over screen). It uses widths when ratioInvBetween,
     * the screen's height/width, exceeds 1, and heights otherwise. The second scale folds in the
     * live mRatioInvBetween from the crop animator. Example on 1080x2400 (ratio 2.22), from full
     * screen to a 160 px icon: at progress 0.5, scaleX = 1 + (0.148 − 1) · 0.5 ≈ 0.574. While
     * mRatioInvBetween is still 2.22, scaleY is also 0.574; once it reaches 1, scaleY is 0.574 /
     * 2.22 ≈ 0.258.
     */
    protected Optional<ViewScale> getScaleAndFasterValue(ViewScale scaleValue, float currentProgress,
        float ratioInvBetween, ViewScale scaleValueXTo, ViewScale scaleValueYTo) {
        if (scaleValueXTo == null || scaleValueYTo == null) {
            return Optional.empty();
        }
        float scaleValueXTo2 = scaleValueXTo.getScaleX();
        float scaleValueYTo2 = scaleValueXTo.getScaleY();
        float scaleValueXFrom = scaleValueYTo.getScaleX();
        float scaleValueYFrom = scaleValueYTo.getScaleY();
        float scaleX;
        float scaleY;
        if (Float.compare(ratioInvBetween, 1.0f) > 0) {
            scaleX = scaleValueXTo2 + ((scaleValueXFrom - scaleValueXTo2) * currentProgress);
            scaleY = ((Math.max(1.0f, this.mRatioInvBetween) * scaleX) / ratioInvBetween);
        } else {
            scaleX = scaleValueYTo2 + ((scaleValueYFrom - scaleValueYTo2) * currentProgress);
            scaleY = (scaleX / Math.min(1.0f, this.mRatioInvBetween) * ratioInvBetween);
        }
        return Optional.of(new ViewScale(scaleX, scaleY));
    }

    /**
     * Start scales, end scales and screen ratio are computed once, when the listener is built.
     * Each frame maps the linear animator fraction through the spring interpolator, so progress
     * can overshoot past 1, and passes both numbers to handleViewAndWindowAnimUpdate. A frame
     * where no scale can be derived is skipped there.
     */
    protected ValueAnimator.AnimatorUpdateListener getAnimatorUpdateListener(RoundImageView iconView,
        StartAndEndPosition position, Interpolator scaleInterpolator, boolean isReturnToHome,
        RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        RectF windowFromRectF = position.getWindowFromRectF();
        RectF iconToRectF = position.getIconToRectF();
        float ratioInvBetween = (this.mScreenSize.y * 1.0f) / this.mScreenSize.x;
        ViewScale scaleValueXTo = new ViewScale((1.0f * windowFromRectF.width()) / this.mScreenSize.x,
            (1.0f * windowFromRectF.height()) / this.mScreenSize.y);
        ViewScale scaleValueYTo = new ViewScale((1.0f * iconToRectF.width()) / this.mScreenSize.x,
            (1.0f * iconToRectF.height()) / this.mScreenSize.y);
        return animation -> {
            float currentFraction = animation.getAnimatedFraction();
            float currentProgress = scaleInterpolator.getInterpolation(currentFraction);
            ViewScale scaleValueTo = scaleValueYTo.evaluate(currentProgress, scaleValueXTo, scaleValueYTo);
            Optional<ViewScale> scaleValueOptional =
                getScaleAndFasterValue(scaleValueTo, currentProgress, ratioInvBetween, scaleValueXTo, scaleValueYTo);
            ViewScale scaleValue = scaleValueOptional.orElse(null);
            // Logging and the trace section happen only with tracing enabled; traceBegin and
            // traceEnd are paired under the same flag.
            boolean isTraceEnabled = SystemTraceHelper.IS_TRACER_ENABLED;
            if (isTraceEnabled) {
                Logger.info(TAG,
                    String.format(Locale.ENGLISH, "animation.Fraction=%.5f;progress=%.5f" + ";scaleValue%s",
                    Float.valueOf(currentFraction), Float.valueOf(currentProgress), scaleValue));
                TraceController.traceBegin("fraction " + currentFraction);
            }
            handleViewAndWindowAnimUpdate(iconView, isReturnToHome, new float[] {currentFraction, currentProgress},
                scaleValue, appSurfaceTargetCompats);
            if (isTraceEnabled) {
                Logger.info(TAG, "AnimationUpdate end");
                TraceController.traceEnd();
            }
        };
    }

    /**
     * Trace line format: 0 for the icon or 1 for the window, as in the app_open traces, then
     * [scale, scale, alpha]. The icon's update passes isWindow true and the window's false.
     */
    protected void traceAlpha4AnimUpdateIfNeed(float scale, boolean isWindow, float alpha) {
        if (!SystemTraceHelper.IS_TRACER_ENABLED) {
            return;
        }
        String msg = "launcher:app_return_home:"
            + ((!isWindow) ? 1 : 0) + ":[" + scale + ", " + scale + ", " + alpha + "]";
        SystemTraceHelper.traceOnceOnUiThread(msg);
        Logger.info(TAG, msg);
    }

    /**
     * In a card folder icon scene, alpha follows the scale argument instead of originAlpha. After
     * clamping to [0, 1], it is 1 up to 0.15, 0.5 at 0.475 and 0 from 0.8 on.
     * handleViewAndWindowAnimUpdate passes the raw animation fraction as that argument.
     */
    protected float getAlphaForReturnHome(float originAlpha, float scale) {
        float alpha = originAlpha;
        if (this.mSwipeHandler != null && this.mSwipeHandler.getIsCardFolderIconScene()) {
            alpha = (0.8f - scale) / 0.65f;
        }
        return AnimationUtil.boundToRange(alpha, 0.0f, 1.0f);
    }

    /**
     * Applies one frame: first the icon view, then, unless the start rect was empty,
     * mTransformParams for the window. floatArray holds [fraction, springProgress]. Both the view
     * and the window get the X scale on both axes. The view's radii replace the default window
     * corner radius, and a NaN X scale is treated as 0.
     */
    private void handleViewAndWindowAnimUpdate(RoundImageView iconView, boolean isReturnToHome, float[] floatArray,
        ViewScale scaleValue, RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        if (scaleValue == null) {
            return;
        }
        float currentFraction = floatArray[0];
        float currentProgress = floatArray[1];
        float alpha = 1.0f - currentProgress;
        Rect cropWindowRect = new Rect(0, 0, this.mScreenSize.x, this.mScreenSize.y);
        float roundCorner = RoundCornerProcessUtil.getWindowCornerRadius(
            LauncherApplication.getActiveInstance().getResources());
        float[] radius = new float[] {roundCorner, roundCorner};
        float scaleX = Float.isNaN(scaleValue.getScaleX()) ? 0.0f : scaleValue.getScaleX();
        if (iconView != null) {
            iconView.setProgressAndIconSy(currentProgress, currentFraction, scaleValue.getScaleY());
            iconView.setScaleX(scaleX);
            iconView.setScaleY(scaleX);
            // RectF.round fills the passed Rect, so the full-screen default is overwritten with
            // the icon view's rounded rect. The window is then cropped to that same rect.
            iconView.setRoundRect().round(cropWindowRect);
            // On return-to-home, the window alpha follows the view's snapshot alpha, and the view
            // itself is forced opaque while that alpha is below 1 and it returns to an icon.
            // Otherwise only the view's window alpha is set, to 0.99.
            if (isReturnToHome) {
                alpha = iconView.setSnapshotAlpha();
                if (Float.compare(alpha, 1.0f) < 0 && iconView.isReturnToIcon()) {
                    iconView.setAlpha(1.0f);
                }
            } else {
                iconView.setWindowAlpha(0.99f);
            }
            // Turbo alpha applies only when app surfaces exist. It receives the raw fraction, not
            // the spring progress.
            if (appSurfaceTargetCompats != null && appSurfaceTargetCompats.length > 0) {
                processAnimationTurboSetAlpha(iconView, currentFraction);
            }
            radius = iconView.setRadius();
            traceAlpha4AnimUpdateIfNeed(scaleX, true, iconView.getAlpha());
            iconView.invalidate();
        }
        // With an empty start rect there is no window frame to transform, so only the icon view
        // was updated.
        if (this.mIsFromEmpty) {
            return;
        }
        // Requires mTransformParams to be set. Multi-window icon views keep the snapshot alpha;
        // other cases go through getAlphaForReturnHome with the raw fraction. The result is passed
        // with 0.99 to getMinValue before reaching the window, and the stored value is mirrored
        // back to the view's window alpha.
        if (this.mSwipeHandler == null || this.mSwipeHandler.isNeedWindowAnim()) {
            if (isReturnToHome) {
                float curAlpha = alpha;
                if (iconView == null || !iconView.isMultiWindows()) {
                    curAlpha = getAlphaForReturnHome(curAlpha, currentFraction);
                }
                this.mTransformParams.setCurAlpha(DataProcessUtil.getMinValue(curAlpha, 0.99f));
                if (iconView != null) {
                    iconView.setWindowAlpha(this.mTransformParams.getCurAlpha());
                }
            }
            this.mTransformParams.setScaleX(scaleX);
            this.mTransformParams.setScaleY(scaleX);
            // Scaling about the screen center matches the translation math, which expresses
            // positions as offsets of a screen-sized window centered on the target rect.
            this.mTransformParams.setPivotX(this.mScreenSize.x / 2.0f);
            this.mTransformParams.setPivotY(this.mScreenSize.y / 2.0f);
            // The second radius is used in landscape and the first otherwise.
            float curRadius = DisplayRotationListener.isLandscape() ? radius[1] : radius[0];
            this.mTransformParams.setRadius(getScaledWinRadius(curRadius));
            this.mTransformParams.setCropRect(cropWindowRect);
            traceAlpha4AnimUpdateIfNeed(scaleX, false, this.mTransformParams.getCurAlpha());
        }
    }

    /**
     * With the spring switch on, the icon surface replaces the view only when returning to an
     * icon. With it off, it does so whenever the manager needs an icon surface.
     */
    protected void processAnimationTurboSetAlpha(RoundImageView iconView, float currentProgress) {
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            if (this.mIsReturnToIcon && ExitAppAnimationManager.getInstance().isNeedIconSurface()) {
                animationTurboSetAlphaIfNeed(iconView, currentProgress);
            }
        } else if (ExitAppAnimationManager.getInstance().isNeedIconSurface()) {
            animationTurboSetAlphaIfNeed(iconView, currentProgress);
        }
    }

    /**
     * Ability forms (positive form id) keep the window radius unchanged; other windows get 1.3
     * times it, so 20 px becomes 26 px.
     */
    protected float getScaledWinRadius(float curRadius) {
        if (ExitAppAnimationManager.getInstance().getAbilityFormId() > 0) {
            return curRadius;
        }
        return 1.3f * curRadius;
    }

    /**
     * Hides the icon view once the turbo switch or a parallel return is active and a swipe handler
     * exists. It leaves the view alone when the click came from a child icon inside a form, or
     * when progress is past 1 for a non-folder view.
     */
    private void animationTurboSetAlphaIfNeed(RoundImageView iconView, float currentProgress) {
        if ((RecentsAnimUtils.getAnimationTurboSwitch() || ReturnHomeParallelManager.getInstance().isAnimating())
            && this.mSwipeHandler != null) {
            if (LauncherFormChildAnimationProxyUtils.isClickChildIconInForm(ExitAppAnimationManager.getInstance().getCurrentAnimationInfo())) {
                return;
            }
            if ((Float.compare(currentProgress, 1.0f) > 0) && !iconView.isFolder()) {
                return;
            }
            iconView.setAlpha(0.0f);
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "AnimationTurbo home icon alpha0:%f", Float.valueOf(currentProgress)));
        }
    }

    /**
     * Ending the scale animator also ends the crop animator, so mRatioInvBetween lands on its
     * target ratio. The scale's update listeners are then dropped, so a late frame cannot move the
     * view or window after the end.
     */
    private void addScaleAnimListener(ValueAnimator scaleAnim, ValueAnimator cropAnimatorY) {
        AnimatorListenerAdapterEx.AnimatorListenerCallback callback = new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            @Override
            public void animEndCallback(Animator animation) {
                cropAnimatorY.end();
                scaleAnim.removeAllUpdateListeners();
                Logger.dbg(ReturnToHomeAnim.TAG,
                    String.format(Locale.ENGLISH, "scaleAnim-onAnimationEnd,dur=%d", Long.valueOf(scaleAnim.getDuration())));
            }
        };
        scaleAnim.addListener(new AnimatorListenerAdapterEx(callback));
    }

    /**
     * booleanArray is [isReturnToIcon, isReturnToHome]. The animator runs linearly from 0 to 1 and
     * the spring curve is applied inside the update listener, so its length must be the spring's
     * settle time minus mReduceTime, floored at 0. For example, 700 ms − 150 ms = 550 ms. The crop
     * animator gets the same length so both finish together.
     */
    private ValueAnimator getScaleAnim4ReturnHome(boolean[] booleanArray, RoundImageView iconView,
        ValueAnimator cropAnimatorY, StartAndEndPosition startEndPosition,
        RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        boolean isReturnToIcon = booleanArray[0];
        boolean isReturnToHome = booleanArray[1];
        RectF iconToRectF = startEndPosition.getIconToRectF();
        Interpolator scaleInterpolator =
            getScaleSpringInterpolatorX(iconToRectF, isReturnToIcon,
                    this.mScreenSize.x > this.mScreenSize.y);
        long maxDuration = getDurationOfInterpolator(scaleInterpolator);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = getAnimatorUpdateListener(iconView,
            startEndPosition, scaleInterpolator, isReturnToHome, appSurfaceTargetCompats);
        long maxDuration2 = DataProcessUtil.getMaxValue(MIN_DURATION, maxDuration - this.mReduceTime);
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setDuration(maxDuration2);
        scaleAnim.addUpdateListener(animatorUpdateListener);
        cropAnimatorY.setDuration(maxDuration2);
        addScaleAnimListener(scaleAnim, cropAnimatorY);
        return scaleAnim;
    }

    /**
     * With the spring switch on and a return to an icon, stiffness comes from the device response
     * through calcStiffness, and the damping ratio is 0.86 on pad-like displays or 0.845
     * elsewhere. Otherwise the damping ratio depends on the target row and stiffness is fixed at
     * 130.5. The last flag only changes the start velocity; callers pass screen width greater than
     * height.
     */
    protected Interpolator getScaleSpringInterpolatorX(RectF iconToRectF, boolean isReturnToIcon,
        boolean isFoldInLandscape) {
        float zeta;
        float omega;
        float scaleZetaByRowX = getScaleZetaByRowX(iconToRectF);
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && isReturnToIcon) {
            omega = calcStiffness(HwSpringAnimationUtils.getResponseBackIfFoldDevice2());
            if (FoldDeviceManager.isDisplayLikePad() || Utilities.isPad()) {
                zeta = 0.86f;
            } else {
                zeta = 0.845f;
            }
        } else {
            zeta = scaleZetaByRowX;
            omega = 130.5f;
        }
        return new SpringInterpolator(omega, getDamping(omega, zeta), 1.0f,
            getVelocity(isReturnToIcon, isFoldInLandscape), 0.001f);
    }

    /**
     * The vertical swipe speed is clamped to ±11000, damped by displacement and normalized by
     * screen height, then weighted per device and orientation: foldable 0.5/0.4, pad 0.5/0.2,
     * other 0.8/0.1 (portrait/landscape). Example: a phone in portrait, speed −5000, screen height
     * 2400, no displacement gives 1.848 · 5000 / 2400 ≈ 3.85, times 0.8 ≈ 3.08. With a 1200 px
     * displacement it is 3.85 · e^−0.924 ≈ 1.53, times 0.8 ≈ 1.22.
     */
    private float getVelocity(boolean isReturnToIcon, boolean isFoldInLandscape) {
        float minMaxSpeedY =
            AnimationUtil.boundToRange(getTransSpeed(isReturnToIcon, false), -11000.0f, 11000.0f);
        float ratio = FoldDeviceManager.isFoldable() ? (isFoldInLandscape ? 0.4f : 0.5f)
            : ((Utilities.isPad()) ? (isFoldInLandscape ? 0.2f : 0.5f)
            : (isFoldInLandscape ? 0.1f : 0.8f));
        return Math.abs((-1.848f * minMaxSpeedY
            * ((float) Math.pow(2.718281828459045d, (this.mDisplacement / this.mScreenSize.y) * -1.848f)))
            / this.mScreenSize.y) * ratio;
    }

    /**
     * Stiffness starts from the row response and is adjusted by 25 % (portrait) or 30 %
     * (landscape) of the vertical speed through getStiffnessByVx, with a 9000–15000 band and a
     * −0.3 boundary, so a fast swipe shortens the response and stiffens the spring. The
     * spring-switch return-to-icon case overrides it as in the scale spring; otherwise the damping
     * ratio is 1.1. The start velocity uses getVelocity's formula with ratio 0.8 in portrait or
     * 0.3 in landscape.
     */
    private SpringInterpolator getCropSpringInterpolatorY(RectF toRect, boolean isReturnToIcon) {
        boolean isLandscape = this.mScreenSize.x > this.mScreenSize.y;
        float rawSpeedY = getTransSpeed(isReturnToIcon, false) * (isLandscape ? 0.3f : 0.25f);
        float omega = getCropyResponseByRow(toRect);
        float minOmega = 9000.0f;
        float maxOmega = 15000.0f;
        float speedRatioBoundaryMin = -0.3f;
        float stiffness = getStiffnessByVx(rawSpeedY, minOmega, maxOmega, omega, speedRatioBoundaryMin);
        float zeta;
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && isReturnToIcon) {
            float stiffness2 = calcStiffness(HwSpringAnimationUtils.getResponseBackIfFoldDevice2());
            if (FoldDeviceManager.isDisplayLikePad() || Utilities.isPad()) {
                stiffness = stiffness2;
                zeta = 0.86f;
            } else {
                stiffness = stiffness2;
                zeta = 0.845f;
            }
        } else {
            zeta = 1.1f;
        }
        float damping = getDamping(stiffness, zeta);
        float minMaxSpeedY =
            AnimationUtil.boundToRange(getTransSpeed(isReturnToIcon, false), -11000.0f, 11000.0f);
        float speedScaleRatio = isLandscape ? 0.3f : 0.8f;
        float scaledSpeedY =
            Math.abs((-1.848f * minMaxSpeedY
            * ((float) Math.pow(2.718281828459045d, (this.mDisplacement / this.mScreenSize.y) * -1.848f)))
            / this.mScreenSize.y) * speedScaleRatio;
        Logger.dbg(TAG, String.format(Locale.ENGLISH,
            "speedY=%.2f;scaledSpeedY=%.2f;scaleV0=%.2f;stiffnessCropY=%.2f;damping=%.2f;cropSpdRatio=%.2f",
            Float.valueOf(minMaxSpeedY), Float.valueOf(rawSpeedY), Float.valueOf(scaledSpeedY),
            Float.valueOf(stiffness), Float.valueOf(damping), Float.valueOf(speedScaleRatio)));
        return new SpringInterpolator(stiffness, damping, 1.0f, scaledSpeedY, 0.0022f);
    }

    /**
     * Uses the spring's own settle time, falling back to DEFAULT_DURATION for a non-spring
     * interpolator or a duration that is not positive.
     */
    private long getDurationOfInterpolator(Interpolator interpolator) {
        long duration = DEFAULT_DURATION;
        if (interpolator instanceof SpringInterpolator) {
            duration = (long) ((SpringInterpolator) interpolator).getDuration();
            if (duration <= MIN_DURATION) {
                Logger.err(TAG,
                    String.format(Locale.ENGLISH,
                    "getDurationOfInterpolator: duration=%d, use defaultDuration=%d", Long.valueOf(duration),
                        Long.valueOf(DEFAULT_DURATION)));
                duration = DEFAULT_DURATION;
            }
        }
        return duration;
    }

    /**
     * Animates the window's height/width ratio from the screen's (2400/1080 ≈ 2.22) to the target
     * rect's (1.0 for a square icon). A zero-width target, such as the default point rect, uses 1
     * to avoid dividing by zero. The field is reset here before each run, so the scale listener
     * reads the live ratio from this animator.
     */
    private ValueAnimator getCropAnimatorY(RectF rectF, SpringInterpolator interpolator) {
        float toRatioInv;
        this.mRatioInvBetween = (this.mScreenSize.y * 1.0f) / this.mScreenSize.x;
        if (Float.compare(rectF.width(), 0.0f) == 0) {
            toRatioInv = 1.0f;
        } else {
            toRatioInv = rectF.height() / rectF.width();
        }
        ValueAnimator cropAnimator = ValueAnimator.ofFloat(this.mRatioInvBetween, toRatioInv);
        cropAnimator.setInterpolator(interpolator);
        cropAnimator.addUpdateListener(animation -> {
            this.mRatioInvBetween = ((Float) animation.getAnimatedValue()).floatValue();
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "mRatioInvBetween=%f", Float.valueOf(this.mRatioInvBetween)));
        });
        addCropAnimatorListener(cropAnimator);
        return cropAnimator;
    }

    /**
     * Dropping the update listeners at the end stops any later frame from writing
     * mRatioInvBetween.
     */
    private void addCropAnimatorListener(ValueAnimator cropAnimator) {
        AnimatorListenerAdapterEx.AnimatorListenerCallback callback = new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            @Override
            public void animStartCallback(Animator animator) {
                Logger.dbg(ReturnToHomeAnim.TAG, "cropYAnimator-onAnimationStart");
            }

            @Override
            public void animEndCallback(Animator animation) {
                cropAnimator.removeAllUpdateListeners();
                Logger.dbg(ReturnToHomeAnim.TAG,
                    String.format(Locale.ENGLISH, "cropYAnimator-onAnimationEnd,dur=%d", Long.valueOf(cropAnimator.getDuration())));
            }
        };
        cropAnimator.addListener(new AnimatorListenerAdapterEx(callback));
    }

    /**
     * mIsReturnToIcon is stored first because createCustomAlphaAnim, the turbo alpha and the
     * spring checks read it. getDurationMax must run before processBackgroundAnim, since it sets
     * mTurnHomeAnimDuration, which the launcher-enter animation splits into phases. On the spring
     * path the scale, crop and translation animators are built but not added to the set; only the
     * surface spring driver plays.
     */
    private AnimatorSet getReturn2HomeAnimatorSet(RoundImageView view, StartAndEndPosition startEndPosition,
        boolean isReturnToIcon, RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        this.mIsReturnToIcon = isReturnToIcon;
        Animator alphaAnim = createCustomAlphaAnim(view);
        RectF toRectF = startEndPosition.getIconToRectF();
        SpringInterpolator interpolatorX = getTransSpringInterpolator(startEndPosition, isReturnToIcon, true);
        SpringInterpolator interpolatorY = getTransSpringInterpolator(startEndPosition, isReturnToIcon, false);
        ValueAnimator cropAnimatorY = getCropAnimatorY(toRectF, getCropSpringInterpolatorY(toRectF, isReturnToIcon));
        ValueAnimator scaleAnim = getScaleAnim4ReturnHome(new boolean[] {isReturnToIcon, alphaAnim == null}, view,
            cropAnimatorY, startEndPosition, appSurfaceTargetCompats);
        long maxDuration = getDurationMax(interpolatorX, interpolatorY, scaleAnim.getDuration());
        AnimatorSet homeSet;
        // The spring path needs useSpringAnimation plus either an icon bitmap or no drawable on
        // the view. The two paths pass different flag values to createInterruptAnimSet, and both
        // end on interrupt.
        if (useSpringAnimation(appSurfaceTargetCompats, false)
            && (view.getIconBitmap() != null || view.getDrawable() == null)) {
            homeSet = AnimationManager.createInterruptAnimSet("gesture_to_home_anim",
                393216, AnimationManager.InterruptType.END);
            processBackSurfaceAnim(isReturnToIcon, appSurfaceTargetCompats, homeSet);
        } else {
            homeSet = AnimationManager.createInterruptAnimSet("gesture_to_home_anim",
                409604, AnimationManager.InterruptType.END);
            // The icon's X translation uses the orientation handler's primary choice between the
            // two springs, and its Y translation the secondary choice. The window animators always
            // take the X spring for X and the Y spring for Y.
            PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();
            ValueAnimator transPrimaryAnim = getTransAnimator(view, startEndPosition,
                orientationHandler.getPrimaryValue(interpolatorX, interpolatorY), true, true);
            ValueAnimator transXAnim = getTransAnimator(view, startEndPosition, interpolatorX, true, false);
            ValueAnimator transSecondAnim = getTransAnimator(view, startEndPosition,
                orientationHandler.getSecondaryValue(interpolatorX, interpolatorY), false, true);
            ValueAnimator transYAnim = getTransAnimator(view, startEndPosition, interpolatorY, false, false);
            ValueAnimator redrawAnim = getRedrawAnimator(appSurfaceTargetCompats, isReturnToIcon, maxDuration);
            // When the extreme layer animation can be used, only it is played and the parallel
            // consumer type becomes 1. Otherwise the whole group runs together with type 0, after
            // any stored EA animator info is cleared.
            if (!canUseExtremeAnimation(startEndPosition, appSurfaceTargetCompats, view, homeSet, maxDuration)) {
                if (ExtremeAnimationEx.isEaOn()) {
                    HwEaHelper.getInstance().clearAnimatorInfo();
                }
                homeSet.playTogether(scaleAnim, transPrimaryAnim, transXAnim, transSecondAnim, transYAnim, cropAnimatorY,
                    redrawAnim);
                ReturnHomeParallelManager.getInstance().setConsumerType(0, "getReturn2HomeAnimatorSet");
            }
        }
        // The end listener, the card folder icon animation and the background steps are added on
        // both paths.
        homeSet.addListener(addWindowAnimationToHomeListener(view, isReturnToIcon, appSurfaceTargetCompats));
        startCardFolderIconAnim(appSurfaceTargetCompats, view, startEndPosition.getIconToRectF(), maxDuration, homeSet);
        processBackgroundAnim(isReturnToIcon, appSurfaceTargetCompats, alphaAnim, maxDuration, homeSet);
        return homeSet;
    }

    /**
     * With overview blur, a return to an icon gets the launcher-enter animation, while a return to
     * the default point only signals the back event and starts the wallpaper animation for the
     * full duration. Without blur, every run gets the launcher-enter path. The end-all runnable is
     * registered in every case.
     */
    private void processBackgroundAnim(boolean isReturnToIcon, RemoteAnimationTargetCompat[] appSurfaceTargetCompats,
        Animator alphaAnim, long maxDuration, AnimatorSet homeSet) {
        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            if (isReturnToIcon) {
                processBackgroundAnim(appSurfaceTargetCompats, alphaAnim, homeSet, maxDuration);
            } else {
                HwSpringAnimationManager.getInstance()
                    .setAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT);
                if (this.mSwipeHandler != null) {
                    this.mSwipeHandler.startAppExitWallPaperAnimation((int) maxDuration);
                }
            }
        } else {
            processBackgroundAnim(appSurfaceTargetCompats, alphaAnim, homeSet, maxDuration);
        }
        setEndAllAnimationRunnable();
    }

    /**
     * A run that does not return to an icon clears the float view first. With overview blur, only
     * returns to an icon get the surface spring; the others just signal the back event.
     */
    private void processBackSurfaceAnim(boolean isReturnToIcon, RemoteAnimationTargetCompat[] appSurfaceTargetCompats,
        AnimatorSet homeSet) {
        if (!isReturnToIcon) {
            RtFloatViewManager.getInstance().clearFloatViewDirect();
        }
        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            if (isReturnToIcon) {
                processBackSurfaceAnim(homeSet, appSurfaceTargetCompats);
            } else {
                HwSpringAnimationManager.getInstance().setAnimationEvent(
                        HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT);
            }
        } else {
            processBackSurfaceAnim(homeSet, appSurfaceTargetCompats);
        }
    }

    /**
     * Applies only to returns to an icon on supported targets. With a swipe handler the layer
     * animation gets duration 0; otherwise it gets the full maxDuration. A null close animator
     * falls back to the view animators. On success the icon view is hidden and layer_animation_end
     * is sent when the layer animation ends.
     */
    private boolean canUseExtremeAnimation(StartAndEndPosition startEndPosition,
        RemoteAnimationTargetCompat[] appSurfaceTargetCompats, RoundImageView view, AnimatorSet homeSet, long maxDuration) {
        if (this.mIsReturnToIcon && HwEaHelper.getInstance().isSupportEa(appSurfaceTargetCompats, view)) {
            long duration = this.mSwipeHandler == null ? maxDuration : 0;
            Animator anim = getAppCloseAnimator(startEndPosition, appSurfaceTargetCompats, view,
                (int) duration);
            if (anim == null) {
                return false;
            }
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    GestureUtil.notifyLauncherAction("layer_animation_end", new Bundle());
                }
            });
            homeSet.playTogether(anim);
            ReturnHomeParallelManager.getInstance().setConsumerType(1, "canUseExtremeAnimation");
            view.setAlpha(0.0f);
            return true;
        }
        Logger.info(TAG, "is not use ExtremeAnimation");
        return false;
    }

    /**
     * Walks all targets and skips null ones. A mode 0 target gets the launcher open animation
     * composed on its leash, but only without a swipe handler. Each mode 1 target builds a close
     * animation, and the last one built is returned. With no mode 1 target the result is null.
     */
    private Animator getAppCloseAnimator(StartAndEndPosition startEndPosition,
                    RemoteAnimationTargetCompat[] appSurfaceTargetCompats, RoundImageView view, int duration) {
        Animator anim = null;
        int length = appSurfaceTargetCompats.length;
        for (int i = 0; i < length; i++) {
            RemoteAnimationTargetCompat targetCompat = appSurfaceTargetCompats[i];
            if (targetCompat != null) {
                if (targetCompat.mode == 0 && this.mSwipeHandler == null) {
                    HwEaHelper.getInstance()
                    .composeLauncherOpenAnimation(targetCompat.leash.getSurfaceControl(), duration);
                } else if (targetCompat.mode == 1) {
                    anim = HwEaHelper.getInstance().getCloseAnimation(targetCompat.leash.getSurfaceControl(),
                        startEndPosition, view, duration);
                }
            }
        }
        return anim;
    }

    /**
     * Adds the spring driver only when a surface control is found among the targets. Otherwise the
     * spring path plays nothing for the surface.
     */
    private void processBackSurfaceAnim(AnimatorSet homeSet, RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        Optional<SurfaceControl> surfaceControl = HwSpringAnimationUtils.getSurfaceControl(appSurfaceTargetCompats);
        if (surfaceControl.isPresent()) {
            homeSet.play(buildHwSpringAnim(surfaceControl.get()));
        }
    }

    /**
     * Stores a task that ends the swipe handler's running animations and its launcher transition
     * controller, for HwSpringAnimationManager to run later. Without a swipe handler the task does
     * nothing.
     */
    private void setEndAllAnimationRunnable() {
        TaskWrapper taskWrapper = new TaskWrapper(() -> {
            if (this.mSwipeHandler != null) {
                this.mSwipeHandler.endAllRunningAnim();
                this.mSwipeHandler.endLauncherTransitionController();
            }
            }, "ReturnToHomeAnim.setEndAllAnimationRunnable");
        HwSpringAnimationManager.getInstance().saveEndAllAnimationRunnable(taskWrapper);
    }

    /**
     * Marks the BACK stage before creating the surface spring, and adds the float background and
     * foreground springs only when a float view is needed.
     */
    private void composeSurfaceAndIconAnim(SurfaceControl sc) {
        RtFloatViewUtils.getInstance().setAnimationStage(RtFloatViewUtils.AnimationStage.BACK);
        HwSpringAnimationUtils.createBackSurfaceAnimation(sc, HwSpringAnimationManager.HwAnimatorType.SURFACE,
            this.mIsReturnToIcon);
        if (RtFloatViewManager.getInstance().isNeedFloatView()) {
            HwSpringAnimationUtils.createFloatBgBackAnimation();
            HwSpringAnimationUtils.createFloatFgBackAnimation();
        }
    }

    /**
     * Sets the back event for surface and icon, starts the background blur, composes the surface
     * and float-view springs, and returns the manager's driver animator. The background,
     * float-view and surface springs are started from the driver's onAnimationStart.
     */
    private Animator buildHwSpringAnim(SurfaceControl sc) {
        HwSpringAnimationManager manager = HwSpringAnimationManager.getInstance();
        manager.setAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT);
        manager.setIconAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT);
        UnifiedBlurUtils.startBackgroundBlurAnimation(false, "SpringAnim APP_BACK_EVENT");
        composeSurfaceAndIconAnim(sc);
        this.mValueAnimator = manager.createBackHwSpringAnimator();
        this.mValueAnimator.addUpdateListener(animation -> {
            // Rewinding to 0 whenever the fraction passes 0.5 keeps the driver from reaching its
            // natural end. It ends when mHandler's message 1 calls end() after the back delay, or
            // when the set is ended from outside.
            if (Float.compare(animation.getAnimatedFraction(), 0.5f) > 0) {
                animation.setCurrentFraction(0.0f);
            }
            });
        this.mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                HwSpringAnimationUtils.getInstance().doRemoveStartMessage();
                ReturnToHomeAnim.this.mHandler.sendEmptyMessageDelayed(1,
                    (long) HwSpringAnimationManager.getInstance().getBackDelayTime());
                HwSpringAnimationUtils.getInstance().doRemoveBackMessage();
                ReturnToHomeAnim.this.mRemoveBackMessageMap.put(1, "saveRemoveBackMessage");
                HwSpringAnimationUtils.getInstance().saveRemoveBackMessageRunnable(ReturnToHomeAnim.this.mRemoveBackMessageRunnable);
                ReturnToHomeAnim.this.processBackgroundAnim();
                manager.startFloatViewAnimation();
                manager.startSurfaceAnimation();
                if (ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim() && !ReturnToHomeAnim.this.mIsOneStepWindowOrSplitWindow) {
                    RtFloatViewUtils.getInstance().showOrHideIcon(true, "buildHwSpringAnim");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Listeners are told the layer animation ended whenever the driver ends, whether
                // from message 1 or from outside.
                GestureUtil.notifyLauncherAction("layer_animation_end", new Bundle());
                Logger.info(ReturnToHomeAnim.TAG, "hwspringanimation empty animator end");
            }
        });
        return this.mValueAnimator;
    }

    /**
     * Runs on the main looper. Message 1 always stops all surface springs, but it ends the driver
     * only while key 1 is still marked and the driver is running. Pending copies of the message
     * are removed after the end.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                HwSpringAnimationManager.getInstance().getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE).stopAllAnimation();
                if (ReturnToHomeAnim.this.mRemoveBackMessageMap.get(1) != null && ReturnToHomeAnim.this.mValueAnimator != null && ReturnToHomeAnim.this.mValueAnimator.isRunning()) {
                    Logger.info(ReturnToHomeAnim.TAG, "hwspringAnimation OtherActivityInputConsumer mValueAnimator end");
                    ReturnToHomeAnim.this.mValueAnimator.end();
                    ReturnToHomeAnim.this.mHandler.removeMessages(1);
                }
            }
        }
    };

    /**
     * Cancels a pending end. Clearing key 1 makes a delivered message 1 skip ending the driver,
     * and removing the queued message keeps it from firing at all.
     */
    private final Runnable mRemoveBackMessageRunnable = () -> {
        this.mRemoveBackMessageMap.remove(1);
        this.mHandler.removeMessages(1);
    };

    /**
     * Used as a one-key flag: key 1 present means the scheduled end of the driver is still wanted.
     */
    private final Map<Integer, String> mRemoveBackMessageMap = new HashMap<>();

    /**
     * The adaptive icon drawable is built when the listener is created, not when the set ends. It
     * is sized to the icon view's width or, for a BubbleTextView with capsule exit, to the
     * bubble's icon size. isReturnToIcon is also passed to setIsNeedCheckEnd.
     */
    private AnimatorListenerAdapter addWindowAnimationToHomeListener(RoundImageView iconView, boolean isReturnToIcon,
        RemoteAnimationTargetCompat[] appSurfaceTargetCompats) {
        ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        int iconSize = (int) iconView.getIconWidth();
        View targetView = info == null ? null : info.getView();
        if (targetView instanceof BubbleTextView) {
            if (ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()) {
                iconSize = ((BubbleTextView) targetView).getIconSize();
            }
        }
        Drawable adaptiveIcon = getAdaptiveIconDrawable(info, iconSize).orElse(null);
        LauncherRootView rootView = Launcher.getLauncher() == null ? null : Launcher.getLauncher().getRootView();
        AnimatorListenerAdapterEx.AnimatorListenerCallback callback =
            new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            private boolean isSendCapsule = false;

            @Override
            public void animStartCallback(Animator animation) {
                ReturnToHomeAnim.this.windowToHomeAnimStartCallback(isReturnToIcon, targetView, iconView, rootView);
                ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
                if (manager.isSupportExitToCapsuleAnim() && !ReturnToHomeAnim.this.mIsOneStepWindowOrSplitWindow) {
                    this.isSendCapsule = true;
                    manager.setBackoffAnimationParams();
                }
            }

            @Override
            public void animEndCallback(Animator animation) {
                Drawable icon = adaptiveIcon;
                if (icon == null && (targetView instanceof BubbleTextView)) {
                    icon = ((BubbleTextView) targetView).getIcon();
                }
                if (HwSpringAnimationManager.isFastLaunchSwitchOpen() && targetView == null) {
                    RtFloatViewUtils.getInstance().showOrHideIcon(true, "addWindowAnimationToHomeListener");
                } else {
                    ReturnToHomeAnim.showIcon(targetView, icon);
                }
                iconView.setAlpha(0.0f);
                ReturnToHomeAnim.this.moveWindowOffScreen(appSurfaceTargetCompats);
                LauncherAnimUtils.cleanAllWindowSnapshot();
                processLastFrame();
                ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
                manager.clearExitAppPackage();
                manager.clearAnimationInfo();
                if (this.isSendCapsule) {
                    manager.notifyCapsuleAnimationInLauncherEnd();
                }
                // Exits middle-ground state only when a swipe handler exists and that state is
                // active.
                if (!(ReturnToHomeAnim.this.mSwipeHandler == null
                    || !MiddleGroundManager.getInstance().isInMiddleGroundState())) {
                    MiddleGroundManager.getInstance().exitMiddleGroundState();
                }
            }

            // Applies the final window transform with its last-frame flag true. With the spring
            // switch on, this happens only when the targets need no surface spring or the view is
            // a folder.
            private void processLastFrame() {
                if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
                    if (!HwSpringAnimationUtils.getInstance().isNeedDoSpringAnimation(appSurfaceTargetCompats)
                        || iconView.isFolder()) {
                        ReturnToHomeAnim.this.mClipAnimationHelper.applyTransformReturnHome(appSurfaceTargetCompats, ReturnToHomeAnim.this.mTransformParams, true, isReturnToIcon, ReturnToHomeAnim.this.mSwipeHandler == null);
                    }
                } else {
                    ReturnToHomeAnim.this.mClipAnimationHelper.applyTransformReturnHome(appSurfaceTargetCompats, ReturnToHomeAnim.this.mTransformParams, true, isReturnToIcon, ReturnToHomeAnim.this.mSwipeHandler == null);
                }
            }
        };
        AnimatorListenerAdapterEx finalListener = new AnimatorListenerAdapterEx(callback);
        finalListener.setIsNeedCheckEnd(isReturnToIcon);
        return finalListener;
    }

    /**
     * Hides the home icon only when OscarWindowMgr reports GONE, the run returns to an icon and
     * capsule exit is off. Re-attaches the icon view to the root view if it is detached and not
     * already a child, then makes it visible. Hides the split bar when the handler skips the
     * window animation.
     */
    private void windowToHomeAnimStartCallback(boolean isReturnToIcon, View targetView,
        RoundImageView iconView, LauncherRootView rootView) {
        if (OscarWindowMgr.getInstance().getState() == OscarWindowState.GONE && isReturnToIcon && !ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()) {
            hideIcon(targetView);
        }
        if (!iconView.isAttachedToWindow() && rootView != null && rootView.indexOfChild(iconView) < 0) {
            rootView.addView(iconView);
        }
        iconView.setVisibility(View.VISIBLE);
        if (this.mSwipeHandler != null && !this.mSwipeHandler.isNeedWindowAnim()) {
            MultiWindow.setSplitBarVisibility(false);
        }
        if (OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot()) {
            this.mIsOneStepWindowOrSplitWindow = true;
        }
    }

    /**
     * Acts only while a parallel return is animating. A fresh TransformParams shifts the app
     * surfaces down by the full screen height, so the window sits below the visible area after the
     * set ends. It needs a launcher for the drag-layer applier.
     */
    private void moveWindowOffScreen(RemoteAnimationTargetCompat[] targetCompats) {
        if (!ReturnHomeParallelManager.getInstance().isAnimating()) {
            Logger.info(TAG, "moveWindowOffScreen return!");
            return;
        }
        Logger.info(TAG, "moveWindowOffScreen");
        ClipAnimationHelper.TransformParams transformParams = new ClipAnimationHelper.TransformParams();
        transformParams.setSyncTransactionApplier(
            new SyncRtSurfaceTransactionApplierCompat(Launcher.getLauncher().getDragLayer()));
        transformParams.setTransY(this.mScreenSize.y);
        this.mClipAnimationHelper.applyTransform(targetCompats, transformParams, true);
    }

    /**
     * Bubble icons are hidden together with their badge; folder icons and form host views are
     * flagged as returning instead. Other view types are left as they are.
     */
    private static void hideIcon(View targetView) {
        if (targetView instanceof BubbleTextView) {
            LauncherAnimUtils.hideIcon(Launcher.getLauncher(), targetView);
            ((BubbleTextView) targetView).setNeedHideBadge(true);
        } else if (targetView instanceof FolderIcon) {
            ((FolderIcon) targetView).setReturnHomeIsDoing(true);
        } else if (targetView instanceof AbilityFormHostView) {
            ((AbilityFormHostView) targetView).setReturnHomeIsDoing(true);
        }
    }

    /**
     * Undoes hideIcon. With the productivity dock on, a dynamic-icon shortcut whose item type is
     * not 7 gets a fresh drawable from the icon cache instead of the passed one; inside a card
     * folder it is bounded to the bubble's icon size.
     */
    public static void showIcon(View targetView, Drawable icon) {
        if (targetView instanceof BubbleTextView) {
            BubbleTextView bubble = (BubbleTextView) targetView;
            ShortcutInfo shortCutInfo = bubble.getInfo();
            Logger.info(TAG, "showIcon: " + shortCutInfo);
            if (Settings.isProductivityDockEnable() && DynamicIconManager.isDynamicIcon(shortCutInfo)
                && shortCutInfo.getItemType() != 7) {
                Bitmap bitmap = IconBitmapUtils.getIconFromIconCacheFirst(shortCutInfo);
                Drawable dynamicIcon = Utilities.createIconDrawable(bitmap);
                if (CardFolderUtils.isInCardFolder(targetView)) {
                    int iconSize = bubble.getIconSize();
                    dynamicIcon.setBounds(0, 0, iconSize, iconSize);
                }
                LauncherAnimUtils.showIcon(targetView, dynamicIcon);
            } else {
                LauncherAnimUtils.showIcon(targetView, icon);
            }
        } else if (targetView instanceof FolderIcon) {
            ((FolderIcon) targetView).setReturnHomeIsDoing(false);
        } else if (targetView instanceof AbilityFormHostView) {
            ((AbilityFormHostView) targetView).setReturnHomeIsDoing(false);
        }
    }

    /**
     * Positions are translations of a screen-sized window centered on a rect: left + (width −
     * screen) / 2. Example: screen width 1080 and target left 100, width 160 give −360, and a
     * full-screen start gives 0, so delta is −360. Stiffness and damping come from the target row
     * unless the spring-switch case replaces them. The start speed is 60 % of the X speed, or 0.3
     * times the Y speed for Y, scaled by the factor from getTransSpeedConstrainFactorX, which is
     * always computed with the X speed.
     */
    private SpringInterpolator getTransSpringInterpolator(StartAndEndPosition startEndPosition, boolean isReturnToIcon,
        boolean isTransX) {
        RectF windowFromRectF = startEndPosition.getWindowFromRectF();
        RectF windowToRectF = startEndPosition.getWindowToRectF();
        float toValue;
        float fromValue;
        float fromLength;
        int screenLength;
        if (isTransX) {
            toValue = windowToRectF.left + (windowToRectF.width() - this.mScreenSize.x) / 2.0f;
            fromValue = windowFromRectF.left;
            fromLength = windowFromRectF.width();
            screenLength = this.mScreenSize.x;
        } else {
            toValue = windowToRectF.top + (windowToRectF.height() - this.mScreenSize.y) / 2.0f;
            fromValue = windowFromRectF.top;
            fromLength = windowFromRectF.height();
            screenLength = this.mScreenSize.y;
        }
        float startValue = fromValue + (fromLength - screenLength) / 2.0f;
        float[] stiffnessDampingSpeed = getTransStiffnessDampingAndSpeedX(windowToRectF, isReturnToIcon);
        float stiffness = stiffnessDampingSpeed[0];
        float damping = stiffnessDampingSpeed[1];
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && isReturnToIcon) {
            stiffness = calcStiffness(HwSpringAnimationUtils.getResponseBackIfFoldDevice2());
            if (FoldDeviceManager.isDisplayLikePad() || Utilities.isPad()) {
                damping = getDamping(stiffness, 0.86f);
            } else {
                damping = getDamping(stiffness, 0.845f);
            }
        }
        float speed = stiffnessDampingSpeed[2];
        float constrainFactor = getTransSpeedConstrainFactorX(windowFromRectF, speed);
        if (!isTransX) {
            speed = 0.3f * getTransSpeed(isReturnToIcon, false);
        }
        float constrainedSpeed = constrainFactor * speed;
        float delta = toValue - startValue;
        Logger.dbg(TAG, String.format(Locale.ROOT,
            "getTransSpringInterpolator:isTransX=%b delta=%.2f speed=%.2f speedConstrained=%.2f",
            Boolean.valueOf(isTransX), Float.valueOf(delta), Float.valueOf(speed), Float.valueOf(constrainedSpeed)));
        return new SpringInterpolator(stiffness, damping, delta, constrainedSpeed, 1.0f);
    }

    /**
     * Uses the same center-offset conversion as getTransSpringInterpolator, taken from the icon or
     * window rect pair. The PointF carries the start value in x and the end value in y.
     */
    private ValueAnimator getTransAnimator(View iconView, StartAndEndPosition startEndPosition,
        SpringInterpolator interpolator, boolean isTransX, boolean useIcon) {
        float toValue, fromValue, toLength, fromLength;
        RectF fromRectF, toRectF;
        if (useIcon) {
            fromRectF = startEndPosition.getIconFromRectF();
            toRectF = startEndPosition.getIconToRectF();
        } else {
            fromRectF = startEndPosition.getWindowFromRectF();
            toRectF = startEndPosition.getWindowToRectF();
        }
        if (isTransX) {
            toValue = toRectF.left + (toRectF.width() - this.mScreenSize.x) / 2.0f;
            fromValue = fromRectF.left;
            fromLength = fromRectF.width();
            toLength = this.mScreenSize.x;
        } else {
            toValue = toRectF.top + (toRectF.height() - this.mScreenSize.y) / 2.0f;
            fromValue = fromRectF.top;
            fromLength = fromRectF.height();
            toLength = this.mScreenSize.y;
        }
        return createTransAnimator(iconView, new PointF(fromValue + ((fromLength - toLength) / 2.0f), toValue), interpolator, isTransX, useIcon);
    }

    /**
     * Duration is the spring's own, or 650 ms if it is not positive, minus mReduceTime and floored
     * at 0. Each frame writes the value to the icon view's translation or to mTransformParams,
     * chosen by the two flags; NaN values are dropped.
     */
    private ValueAnimator createTransAnimator(View iconView, PointF fromToY, SpringInterpolator interpolator, boolean isTransX, boolean useIcon) {
        ValueAnimator transAnimator = ValueAnimator.ofFloat(fromToY.x, fromToY.y);
        transAnimator.setInterpolator(interpolator);
        long duration = (long) interpolator.getDuration();
        if (duration <= MIN_DURATION) {
            duration = DEFAULT_DURATION;
        }
        transAnimator.setDuration(Math.max(MIN_DURATION, duration - this.mReduceTime));
        transAnimator.addUpdateListener(animation -> {
            float value = ((Float) animation.getAnimatedValue()).floatValue();
            if (Float.isNaN(value)) {
                return;
            }
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "curTy=%f", Float.valueOf(value)));
            if (isTransX) {
                if (useIcon) {
                    iconView.setTranslationX(value);
                } else {
                    this.mTransformParams.setTransX(value);
                }
            } else if (useIcon) {
                iconView.setTranslationY(value);
            } else {
                this.mTransformParams.setTransY(value);
            }
            });
        addTransAnimatorListener(transAnimator, isTransX);
        return transAnimator;
    }

    /**
     * Dropping update listeners at the end keeps late frames from writing translations.
     */
    private void addTransAnimatorListener(ValueAnimator transAnimator, boolean isTransX) {
        AnimatorListenerAdapterEx.AnimatorListenerCallback callback = new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            @Override
            public void animStartCallback(Animator animator) {
                Logger.dbg(ReturnToHomeAnim.TAG, "transAnimator-onAnimationStart");
            }

            @Override
            public void animEndCallback(Animator animation) {
                transAnimator.removeAllUpdateListeners();
                Logger.dbg(ReturnToHomeAnim.TAG,
                    String.format(Locale.ENGLISH, "transAnimator-onAnimationEnd, isTransX=%b, dur=%d", Boolean.valueOf(isTransX),
                        Long.valueOf(transAnimator.getDuration())));
            }
        };
        transAnimator.addListener(new AnimatorListenerAdapterEx(callback));
    }

    /**
     * Runs for the whole maxDuration. Each frame it pushes mTransformParams, as filled by the
     * translation and scale listeners, to the app surfaces with the last-frame flag false; the
     * final frame is applied by the set's end listener.
     */
    private ValueAnimator getRedrawAnimator(RemoteAnimationTargetCompat[] appSurfaceTargetCompats,
            boolean isReturnToIcon, long duration) {
        ValueAnimator redrawAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        redrawAnimator.setDuration(duration);
        redrawAnimator.setStartDelay(1);
        redrawAnimator.addUpdateListener(animation -> {
            Logger.dbg(TAG, "redrawAnimator-UPDATE");
            updateTransformParams();
            this.mClipAnimationHelper.applyTransformReturnHome(appSurfaceTargetCompats, this.mTransformParams,
                false, isReturnToIcon, this.mSwipeHandler == null);
            });
        addRedrawAnimatorListener(redrawAnimator);
        return redrawAnimator;
    }

    /**
     * Copies the parallel consumer's current X offset into the params and marks the parallel
     * return as animating. moveWindowOffScreen and the turbo alpha check later test that mark. Any
     * other consumer type leaves both untouched.
     */
    private void updateTransformParams() {
        ParallelConsumer consumer = ReturnHomeParallelManager.getInstance().getConsumer();
        if (consumer instanceof NormalParallelConsumer) {
            AtomicInteger atomicOffsetX = ((NormalParallelConsumer) consumer).getOffsetAtomic();
            if (atomicOffsetX != null) {
                this.mTransformParams.setTransOffsetX(atomicOffsetX.get());
                ReturnHomeParallelManager.getInstance().setIsAnimating(true);
            }
        }
    }

    private void addRedrawAnimatorListener(ValueAnimator redrawAnimator) {
        AnimatorListenerAdapterEx.AnimatorListenerCallback callback =
            new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            @Override
            public void animStartCallback(Animator animator) {
                Logger.dbg(ReturnToHomeAnim.TAG, "redrawAnimator-onAnimationStart");
            }

            @Override
            public void animEndCallback(Animator animation) {
                // The swipe handler learns the return has ended from this animator, so the redraw
                // animator's end stands for the end of the window motion on this path.
                WindowTransformSwipeHandler windowTransformSwipeHandler = ReturnToHomeAnim.this.mSwipeHandler;
                if (windowTransformSwipeHandler != null) {
                    windowTransformSwipeHandler.onAnimationEnd();
                }
                redrawAnimator.removeAllUpdateListeners();
                Logger.dbg(ReturnToHomeAnim.TAG,
                    String.format(Locale.ENGLISH, "redrawAnimator-onAnimationEnd, dur=%d", Long.valueOf(redrawAnimator.getDuration())));
            }
        };
        redrawAnimator.addListener(new AnimatorListenerAdapterEx(callback));
    }

    /**
     * Builds the home-screen entrance, timed from mTurnHomeAnimDuration. The drag layer shrinks
     * from 1 to 0.88 over 24 % of it (16 % on enhanced lite devices), then grows back over 76 %
     * while the workspace fades in over 32 %, both starting after the shrink. With 500 ms that is
     * 120 ms, then 380 ms and 160 ms. A spring rebuild set is built too, and
     * buildBackgroundAnimatorSet keeps only one of the two.
     */
    private Optional<Animator> createLauncherEnterAnimation() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.isInEditMode()) {
            Logger.warn(TAG, "createLauncherEnterAnimation launcher is null or in edit mode.");
            return Optional.empty();
        }
        // The pivot sits at the window center so the drag layer shrinks evenly toward the middle.
        float pivotX = ((float) launcher.getWindowWidth()) / 2.0f;
        float pivotY = ((float) launcher.getWindowHeigth()) / 2.0f;
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer != null) {
            dragLayer.setPivotX(pivotX);
            dragLayer.setPivotY(pivotY);
        }

        long startTime = (long) (((float) this.mTurnHomeAnimDuration) * 0.24f);
        long screenTime = startTime;
        if (Settings.isEnhancedLiteDevice()) {
            screenTime = (long) (((float) this.mTurnHomeAnimDuration) * 0.16f);
        }
        PathInterpolator pathInterpolator = new PathInterpolator(0.1f, 0.0f, 0.0f, 1.0f);
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(dragLayer, "ScaleX", 1.0f, 0.88f);
        scaleAnimX.setDuration(screenTime);
        scaleAnimX.setInterpolator(pathInterpolator);
        scaleAnimX.addListener(new AnimStatusListenerAdapter("ReturnToHomeAnim_createLauncherEnterAnimation_ScaleX"));
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(dragLayer, "ScaleY", 1.0f, 0.88f);
        scaleAnimY.setDuration(screenTime);
        scaleAnimY.setInterpolator(pathInterpolator);
        scaleAnimY.addListener(new AnimStatusListenerAdapter("ReturnToHomeAnim_createLauncherEnterAnimation_ScaleY"));

        AnimatorSet enterBackAnimatorSet = getEnterAnimationScaleSet(dragLayer, pathInterpolator, launcher);
        enterBackAnimatorSet.setStartDelay(screenTime);
        AnimatorSet alphaAnimatorSet = getAnimForEnterHome();
        alphaAnimatorSet.setStartDelay(screenTime);
        // A zero rect with return-to-icon true gives the rebuild spring a damping ratio of 0.84 +
        // 0.12 = 0.96 when the spring switch is off, as if the target sat at the top edge.
        RectF zeroRectF = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        Interpolator enterAnimSpringInterpolator =
            getScaleSpringInterpolatorX(zeroRectF, true, this.mScreenSize.x > this.mScreenSize.y);
        AnimatorSet rebuildScaleAS = HwSpringAnimationUtils.getRebuildSpringScaleSet(dragLayer,
            enterAnimSpringInterpolator, screenTime, this.mTurnHomeAnimDuration);
        AnimatorSet bottomAS = new AnimatorSet();
        bottomAS.playTogether(scaleAnimX, scaleAnimY, enterBackAnimatorSet, alphaAnimatorSet);
        Animator animator = buildBackgroundAnimatorSet(bottomAS, rebuildScaleAS);
        // The notch alpha is −1 when there is no notch view, so the start and end callbacks skip
        // it.
        animator.addListener(getLauncherHomeAnimatorListener(
            launcher.getNotchTopBlackView() == null ? -1.0f : launcher.getNotchTopBlackView().getAlpha()));
        return Optional.of(animator);
    }

    /**
     * Folder-open and temp-card runs use the plain scale-and-fade set. Every other run signals the
     * view back event and uses the spring rebuild set. doStartCallBack picks the background alpha
     * with the same test.
     */
    private AnimatorSet buildBackgroundAnimatorSet(AnimatorSet bottomAS, AnimatorSet rebuildScaleAS) {
        AnimatorSet launcherEnterAnimatorSet = new AnimatorSet();
        if (isFolderBackHomeScene() || isStartFromTempCard()) {
            launcherEnterAnimatorSet.playTogether(bottomAS);
        } else {
            HwSpringAnimationManager.getInstance()
                .setViewAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT);
            launcherEnterAnimatorSet.playTogether(rebuildScaleAS);
        }
        return launcherEnterAnimatorSet;
    }

    /**
     * True when a folder is open under the spring switch, or whenever getIsSwitchOpen is false.
     */
    private boolean isFolderBackHomeScene() {
        boolean bValue = HwSpringAnimationManager.getSpringAnimationSwitch()
            && HwSpringAnimationUtils.getInstance().getIsFolderOpen();
        return bValue || !HwSpringAnimationManager.getIsSwitchOpen();
    }

    private boolean isStartFromTempCard() {
        return HwSpringAnimationManager.getInstance().isStartFromTempCard() && this.mSwipeHandler != null;
    }

    /**
     * Returns an empty set when any input is null, so the caller can still play it safely as a
     * no-op.
     */
    private AnimatorSet getEnterAnimationScaleSet(DragLayer dragLayer, PathInterpolator pathInterpolator,
            Launcher launcher) {
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        if (dragLayer == null || pathInterpolator == null || launcher == null) {
            return enterAnimatorSet;
        }
        long startTime = (long) (((float) this.mTurnHomeAnimDuration) * 0.76f);
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(dragLayer, "ScaleX", 0.88f, 1.0f);
        scaleAnimX.setInterpolator(pathInterpolator);
        scaleAnimX.setDuration(startTime);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(dragLayer, "ScaleY", 0.88f, 1.0f);
        scaleAnimY.setInterpolator(pathInterpolator);
        scaleAnimY.setDuration(startTime);
        enterAnimatorSet.playTogether(scaleAnimX, scaleAnimY);
        return enterAnimatorSet;
    }

    /**
     * Fades each non-null NORMAL-state workspace view from 0 to 0.99 linearly over 32 % of the
     * return duration.
     */
    private AnimatorSet getAnimForEnterHome() {
        AnimatorSet alphaAnimatorSet = new AnimatorSet();
        List<View> views = WorkspaceStateTransitionAnimation.getViewsForWorkspaceProperty(LauncherState.NORMAL);
        Collection<Animator> animatorList = new ArrayList<>(0x10);
        for (View view : views) {
            if (view != null) {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "Alpha", 0.0f, 0.99f);
                animatorList.add(alpha);
            }
        }
        alphaAnimatorSet.playTogether(animatorList);
        long alphaDuration = (long) (((float) this.mTurnHomeAnimDuration) * 0.32f);
        alphaAnimatorSet.setInterpolator(new LinearInterpolator());
        alphaAnimatorSet.setDuration(alphaDuration);
        return alphaAnimatorSet;
    }

    private AnimatorListenerAdapter getLauncherHomeAnimatorListener(float notchTopBlackAlpha) {
        AnimatorListenerAdapterEx.AnimatorListenerCallback callback =
            new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            @Override
            public void animStartCallback(Animator animation) {
                ReturnToHomeAnim.this.doStartCallBack(notchTopBlackAlpha);
            }

            @Override
            public void animEndCallback(Animator animation) {
                ReturnToHomeAnim.this.doEndCallback(notchTopBlackAlpha);
            }
        };
        return new AnimatorListenerAdapterEx(callback);
    }

    /**
     * Resets the back-home status first, even when no launcher exists. It then restores full
     * drag-layer alpha and the notch view's saved alpha when that was positive, clears the
     * rotation transition request only for a resumed launcher, and restores launcher visibility.
     */
    private void doEndCallback(float notchTopBlackAlpha) {
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        View dragLayer = launcher.getDragLayer();
        if (dragLayer != null) {
            dragLayer.setAlpha(1.0f);
        }
        View notchTopView = launcher.getNotchTopBlackView();
        if (notchTopView != null && Float.compare(notchTopBlackAlpha, 0.0f) > 0) {
            notchTopView.setAlpha(notchTopBlackAlpha);
        }
        if (launcher.hasBeenResumed()) {
            launcher.getRotationHelper().setCurrentTransitionRequest(0);
        }
        LauncherVisibleUtils.restoreVisibleForLauncher();
    }

    /**
     * Cancels any overview blur still running. Sets background alpha to 0.99 on the spring rebuild
     * path or 0 for folder and temp-card runs, and hides a notch view whose saved alpha is
     * positive, which doEndCallback restores.
     */
    private void doStartCallBack(float notchTopBlackAlpha) {
        LauncherAnimUtils.setBackHomeAnimationStatus(true);
        if (UnifiedBlurAnimationHelper.isDoingOverViewAnim()) {
            Logger.info(TAG, "animStartCallback cancel anim");
            RecentsAnimUtils.cleanBlurAnim();
            UnifiedBlurAnimationHelper.cancelLastAnim();
        }
        if (!isFolderBackHomeScene() && !isStartFromTempCard()) {
            LauncherVisibleUtils.setBackgroundAlpha(0.99f, "createLauncherEnterAnimation start", LauncherState.NORMAL);
        } else {
            LauncherVisibleUtils.setBackgroundAlpha(0.0f, "createLauncherEnterAnimation start", LauncherState.NORMAL);
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        View notchTopView = launcher.getNotchTopBlackView();
        if (notchTopView != null && Float.compare(notchTopBlackAlpha, 0.0f) > 0) {
            notchTopView.setAlpha(0.0f);
        }
    }

    /**
     * Damping coefficient c = 2ζ√k. For k = 300 and ζ = 0.845 that is 2 · 0.845 · 17.32 ≈ 29.3.
     */
    private float getDamping(float stiffness, float zeta) {
        return (float) (2.0 * ((double) zeta) * Math.sqrt((double) stiffness));
    }

    /**
     * Returns {stiffness, damping, speedX}, with speedX at 60 % of the horizontal swipe speed.
     * Stiffness uses the 3000–12000 band with a +0.2 boundary, so a fast swipe lengthens the
     * response by up to 20 % and softens the spring.
     */
    private float[] getTransStiffnessDampingAndSpeedX(RectF toRectF, boolean isReturnToIcon) {
        float speedX = getTransSpeed(isReturnToIcon, true) * 0.6f;
        float zeta = getTransDampingRatioByRow(toRectF);
        float speedRatioBoundaryMin = 0.2f;
        float minSpeedX = 3000.0f;
        float maxSpeedX = 12000.0f;
        float omega = getStiffnessByVx(speedX, minSpeedX, maxSpeedX, getTransResponseByRow(toRectF), speedRatioBoundaryMin);
        float damping = getDamping(omega, zeta);
        Logger.info(TAG, String.format(Locale.ENGLISH, "speedX=%.2f", Float.valueOf(speedX)));
        return new float[] {omega, damping, speedX};
    }

    /**
     * Projects where the window center offset would land after speed / 15. If that point lies on
     * the same side as the speed, the speed is scaled so the point stays within half a screen; the
     * factor never exceeds 1. Example with screen width 1080 and a full-screen window: speed 9000
     * projects to 600, giving factor 540 / 600 = 0.9. Speed −3000 projects to −200, giving 2.7,
     * which is capped to 1.
     */
    private float getTransSpeedConstrainFactorX(RectF windowRect, float speedX) {
        float posWithSpeed = windowRect.left + ((windowRect.width() - this.mScreenSize.x) / 2.0f) + (speedX / 15.0f);
        float factorX = 1.0f;
        if (Float.compare(speedX, 0.0f) > 0 && Float.compare(posWithSpeed, 0.0f) > 0) {
            factorX = (((float) this.mScreenSize.x) / 2.0f) / Math.abs(0.00001f + posWithSpeed);
        } else if (Float.compare(speedX, 0.0f) < 0 && Float.compare(posWithSpeed, 0.0f) < 0) {
            factorX = (((float) this.mScreenSize.x) / 2.0f) / Math.abs(0.00001f + posWithSpeed);
        }
        float finalFactor = Math.min(1.0f, factorX);
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "constraintTransSpeedX factor=%.2f;posWithSpeed=%.4f", Float.valueOf(finalFactor), Float.valueOf(posWithSpeed)));
        return finalFactor;
    }

    /**
     * Returns the raw X or Y swipe speed, except for a return to the default point with |Y speed|
     * above 2000. Then both are scaled so that Y has magnitude 2000, e.g. Y −5000 and X 1500
     * become −2000 and 600.
     */
    private float getTransSpeed(boolean isReturnToIcon, boolean isTransX) {
        float speedY = isTransX ? this.mTransSpeedX : this.mTransSpeedY;
        if (!isReturnToIcon && Float.compare(Math.abs(this.mTransSpeedY), 2000.0f) > 0) {
            if (isTransX) {
                speedY = (this.mTransSpeedX * 2000.0f) / Math.abs(this.mTransSpeedY);
            } else {
                speedY = (this.mTransSpeedY * 2000.0f) / Math.abs(this.mTransSpeedY);
            }
        }
        return speedY;
    }

    /**
     * Takes the longest of the X spring, Y spring and scale durations, using 650 ms for a null
     * spring. The scale duration already has mReduceTime subtracted; the spring durations do not.
     * The result is stored in mTurnHomeAnimDuration and on the swipe handler.
     */
    private long getDurationMax(SpringInterpolator interpolatorX, SpringInterpolator interpolatorY,
        long cropDuration) {
        long durationX = interpolatorX != null ? (long) interpolatorX.getDuration() : DEFAULT_DURATION;
        long durationY = interpolatorY != null ? (long) interpolatorY.getDuration() : DEFAULT_DURATION;
        List<Long> durationList = Arrays.asList(Long.valueOf(durationX), Long.valueOf(durationY), Long.valueOf(cropDuration));
        long durationMax = Math.max(MIN_DURATION, ((Long) Collections.max(durationList)).longValue());
        this.mTurnHomeAnimDuration = durationMax;
        if (this.mSwipeHandler != null) {
            this.mSwipeHandler.setReturnHomeAnimDuration(durationMax);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "getDurationMax max=%d", Long.valueOf(durationMax)));
        return durationMax;
    }

    /**
     * Stiffness k = (2π / response)², with the response floored at 0.00001. A response of 0.5
     * gives (12.57)² ≈ 158, and 0.45 gives about 195.
     */
    private float calcStiffness(float response) {
        return (float) Math.pow(6.283185307179586d / DataProcessUtil.getMaxValue(0.00001f, response), 2.0d);
    }

    /**
     * Returns 0 for no info or a form host view. Otherwise it takes a folder's preview icon, or a
     * shortcut's cached width when positive, else its icon scaled to the given size. A
     * BubbleTextViewWrapper is handled the same way, using its FastBitmapDrawable. Item types with
     * a fixed ratio use the fixed-width measure on that bitmap.
     */
    public static int getIconHyalineWidth(ExitAnimationInfo exitAnimationInfo, int shortCutWidth, int shortCutItemSize) {
        if (exitAnimationInfo == null || (exitAnimationInfo.getView() instanceof AbilityFormHostView)) {
            return 0;
        }
        ItemInfo itemInfo = exitAnimationInfo.getInfo();
        ShortcutInfo shortcutInfoCache = exitAnimationInfo.getShortcut();
        Bitmap bitmapHot = null;
        if (itemInfo instanceof FolderInfo && ((FolderInfo) itemInfo).getFolderIcon() != null) {
            bitmapHot = ((FolderInfo) itemInfo).getFolderIcon().getFolderPreviewIcon();
        } else if (itemInfo instanceof ShortcutInfo) {
            if (shortcutInfoCache != null && shortcutInfoCache.getIconHyalineWidth() > 0) {
                return shortcutInfoCache.getIconHyalineWidth();
            }
            Bitmap iconBitmap = ((ShortcutInfo) itemInfo).getIcon();
            if (GraphicUtil.isBitmapLegal(iconBitmap)) {
                bitmapHot = Bitmap.createScaledBitmap(iconBitmap, shortCutWidth, shortCutItemSize, false);
            }
        } else if (exitAnimationInfo.getView() instanceof BubbleTextViewWrapper) {
            BubbleTextView iconBubbleView = (BubbleTextViewWrapper) exitAnimationInfo.getView();
            ShortcutInfo shortcut = iconBubbleView.getInfo();
            if (shortcut != null && shortcut.getIconHyalineWidth() > 0) {
                return shortcut.getIconHyalineWidth();
            }
            Drawable iconDrawble = iconBubbleView.getIcon();
            if (iconDrawble instanceof FastBitmapDrawable) {
                bitmapHot = ((FastBitmapDrawable) iconDrawble).getBitmap();
            }
        }
        if (itemInfo != null && LauncherAnimUtils.isIconHyalineWidthFixedRatio(itemInfo.getItemType())) {
            return LauncherAnimUtils.getFixedIconHyalineWidth(bitmapHot);
        }
        return LauncherAnimUtils.getIconHyalineWidth(bitmapHot);
    }

    /**
     * Square form: height equals width.
     */
    public RectF getToRectF(ExitAnimationInfo info, int allWidth, boolean isReturnToIcon, boolean isAdjusted) {
        return getToRectF(info, allWidth, allWidth, isReturnToIcon, isAdjusted);
    }

    /**
     * Centers a rect of the given size on the icon position, e.g. center (300, 1800) and width 160
     * give (220, 1720, 380, 1880). Unadjusted positions first go through the bitmap-rotation
     * mapping. With no info, no launcher or no return to an icon, it returns the default point.
     */
    protected RectF getToRectF(ExitAnimationInfo info, int allWidth, int allHeight, boolean isReturnToIcon, boolean isAdjusted) {
        Launcher launcher = Launcher.getLauncher();
        if (info == null || launcher == null || !isReturnToIcon) {
            return getDefaultToRectF(this.mScreenSize);
        }
        Point iconPos = new Point(info.getX(), info.getY());
        if (!isAdjusted) {
            AppSwitchUtil.calculatePosition(iconPos, ExitAppAnimationManager.getInstance().getBitmapRotation(), this.mScreenSize);
        }
        float toLeft = iconPos.x - (((float) allWidth) / 2.0f);
        float toTop = iconPos.y - (((float) allHeight) / 2.0f);
        return new RectF(toLeft, toTop, toLeft + allWidth, toTop + ((float) allHeight));
    }

    /**
     * Zero-size rect at half the width and a third of the height, after the rotation mapping; on
     * 1080x2400 the point starts as (540, 800). Its zero width makes getCropAnimatorY target ratio
     * 1. A null size falls back to the launcher's cached size.
     */
    public static RectF getDefaultToRectF(Point screenSize) {
        Point screenSizeNew = screenSize;
        if (screenSizeNew == null) {
            screenSizeNew = LayoutUtil.getCacheScreenSize(Launcher.getLauncher());
        }
        Point iconPosY = new Point(screenSizeNew.x / 2, screenSizeNew.y / 3);
        AppSwitchUtil.calculatePosition(iconPosY, ExitAppAnimationManager.getInstance().getBitmapRotation(), screenSizeNew);
        return new RectF((float) iconPosY.x, (float) iconPosY.y, (float) iconPosY.x, (float) iconPosY.y);
    }

    /**
     * Empty for non-shortcut items, managed-profile users, shortcut-type items and item type 14.
     * It is also empty when animations are isolated or the adaptive icon is invalid or cannot be
     * converted. Otherwise the bitmap is wrapped and bounded to iconSize by iconSize.
     */
    private Optional<Drawable> getAdaptiveIconDrawable(ExitAnimationInfo info, int iconSize) {
        if (info == null || !(info.getInfo() instanceof ShortcutInfo)) {
            return Optional.empty();
        }
        ShortcutInfo shortCutInfo = (ShortcutInfo) info.getInfo();
        if (WorkUtilities.isManagedProfile(shortCutInfo.getUser()) || shortCutInfo.isShortcutType()
            || shortCutInfo.getItemType() == 14) {
            return Optional.empty();
        }
        AdaptiveIconDrawable aidIcon = shortCutInfo.getAdaptiveIcon();
        Bitmap bitmap = null;
        if (!AnimationUtil.IS_ANIM_ISOLATE && IconBitmapUtils.checkAdaptiveIconValid(aidIcon)) {
            Optional<Bitmap> bitmapOptional = IconBitmapUtils.adaptiveIconToBitmap(aidIcon, iconSize, iconSize);
            if (bitmapOptional.isPresent()) {
                bitmap = bitmapOptional.get();
            }
        }
        if (bitmap == null) {
            return Optional.empty();
        }
        Drawable drawable = new FastBitmapDrawable(bitmap);
        drawable.setBounds(0, 0, iconSize, iconSize);
        return Optional.of(drawable);
    }

    /**
     * Beyond progress 1 it returns Y/X, otherwise X/Y, and 1 when the divisor is 0. For scales
     * (0.5, 0.25), progress 0.5 gives 2.0 and progress 1.1 gives 0.5.
     */
    protected static float updatePercentByToScale(float currentProgress, ViewScale scaleValueTo) {
        float scaleX = scaleValueTo.getScaleX();
        float scaleY = scaleValueTo.getScaleY();
        if (Float.compare(currentProgress, 1.0f) > 0) {
            if (Float.compare(scaleX, 0.0f) != 0) {
                return scaleY / scaleX;
            }
            return 1.0f;
        } else if (Float.compare(scaleY, 0.0f) != 0) {
            return scaleX / scaleY;
        } else {
            return 1.0f;
        }
    }

    /**
     * The row helpers use d = (screenHeight − centerY) / screenHeight, which is 0 for a target at
     * the bottom edge and 1 at the top. This damping ratio goes from 0.86 to 0.88; for centerY 600
     * on 2400, d = 0.75 gives 0.875.
     */
    private float getTransDampingRatioByRow(RectF toRectF) {
        return (0.86f + (((float) (this.mScreenSize.y - toRectF.centerY())) * 0.01999998f / ((float) this.mScreenSize.y)));
    }

    /**
     * Response goes from 0.55 at the bottom to 0.45 at the top, so targets higher up get stiffer
     * translation springs; d = 0.75 gives 0.475.
     */
    private float getTransResponseByRow(RectF toRectF) {
        return (0.55f + (((float) (this.mScreenSize.y - toRectF.centerY())) * -0.100000024f / ((float) this.mScreenSize.y)));
    }

    /**
     * Damping ratio goes from 0.84 to 0.96; a null rect counts as centerY 0, giving 0.96.
     */
    private float getScaleZetaByRowX(RectF toRectF) {
        return (0.84f + (((float) (this.mScreenSize.y - (toRectF != null ? toRectF.centerY() : 0.0f))) * 0.120000005f / ((float) this.mScreenSize.y)));
    }

    /**
     * Crop response goes from 0.425 at the bottom to 0.375 at the top; d = 0.75 gives 0.3875.
     */
    private float getCropyResponseByRow(RectF toRectF) {
        return (0.425f + (((float) (this.mScreenSize.y - toRectF.centerY())) * -0.050000012f / ((float) this.mScreenSize.y)));
    }

    /**
     * Normalizes |speed| into the band, t = clamp((|v| − min) / (max − min), 0, 1), then scales
     * the response by 1 + t · boundary before calcStiffness. Example: a translation speed of 7500
     * in the 3000–12000 band gives t = 0.5. With boundary 0.2, a response of 0.5 becomes 0.55,
     * giving stiffness (6.283 / 0.55)² ≈ 130.5.
     */
    private float getStiffnessByVx(float rawSpeed, float minSpeed, float maxSpeed, float omega, float boundaryMin) {
        return calcStiffness((omega
            * (AnimationUtil.boundToRange(
            ((Math.abs(rawSpeed) - minSpeed) / Math.max(0.00001f, maxSpeed - minSpeed)), 0.0f, 1.0f) * boundaryMin + 1.0f)));
    }

    /**
     * The launcher-enter animator joins the set when the spring path is not used, and also when a
     * folder is open under the spring switch. A custom alpha animator is always added when
     * present. The wallpaper animation gets maxDuration when there is a launcher-enter animator
     * and 0 otherwise.
     */
    private void processBackgroundAnim(RemoteAnimationTargetCompat[] appSurfaceTargetCompats, Animator alphaAnim, AnimatorSet homeSet, long maxDuration) {
        Animator launcherEnterAnimator = createLauncherEnterAnimation().orElse(null);
        int duration = 0;
        if (launcherEnterAnimator != null) {
            if (!useSpringAnimation(appSurfaceTargetCompats, false)) {
                homeSet.playTogether(launcherEnterAnimator);
            }
            if (HwSpringAnimationManager.getSpringAnimationSwitch()
                && HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
                homeSet.playTogether(launcherEnterAnimator);
            }
        }
        if (alphaAnim != null) {
            homeSet.playTogether(alphaAnim);
        }
        if (this.mSwipeHandler != null) {
            if (launcherEnterAnimator != null) {
                duration = (int) maxDuration;
            }
            this.mSwipeHandler.startAppExitWallPaperAnimation(duration);
        }
    }

    /**
     * Works only with the spring switch and a drag layer. It invalidates the drag layer and, on
     * its next draw, starts the back view animation unless one is already running or a folder is
     * open. The background is cleared first only on devices without recent blur that are neither
     * foldable nor pads.
     */
    public void processBackgroundAnim() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null || !HwSpringAnimationManager.getSpringAnimationSwitch()) {
            return;
        }
        Logger.info(TAG, "HwSpringAnimation processBackgroundAnim");
        dragLayer.invalidate();
        dragLayer.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                HwSpringAnimationManager instance = HwSpringAnimationManager.getInstance();
                if (HwSpringAnimationManager.getSpringAnimationSwitch() && !instance.isBackAniRunning()
                        && !HwSpringAnimationUtils.getInstance().getIsFolderOpen()) {
                    instance.setViewAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT);
                    if (!UnifiedBlurUtils.isSupportRecentBlur() && !FoldDeviceManager.isFoldable()
                            && !Utilities.isProductPropertyPad()) {
                        LauncherVisibleUtils.setBackgroundAlpha(0.0f, "setBackgroundAlpha", LauncherState.NORMAL);
                    }
                    HwSpringAnimationUtils.createBackViewAnimation();
                    instance.startBackgroundAnimation();
                }
                DragLayer drag = dragLayer;
                // The removal is posted because ViewTreeObserver does not allow removing an
                // OnDrawListener from inside onDraw. The listener therefore acts on one draw and
                // is dropped afterward.
                drag.post(() -> drag.getViewTreeObserver().removeOnDrawListener(this));
            }
        });
    }

    /**
     * Never uses springs with the switch off. It refuses for forms without a float view or ability
     * icon type, and for ability cards returning to center on foldables. Without a swipe handler
     * it returns the passed flag, which every call here sets to false; otherwise the targets
     * decide.
     */
    private boolean useSpringAnimation(RemoteAnimationTargetCompat[] appSurfaceTargetCompats, boolean isCardFolderIconScene) {
        if (!HwSpringAnimationManager.getSpringAnimationSwitch()) {
            return false;
        }
        if (ExitAppAnimationManager.getInstance().getAbilityFormId() > 0 && !RtFloatViewManager.getInstance().isNeedFloatView() && RtFloatViewUtils.getInstance().getViewType() != RtFloatViewUtils.ViewType.ABILITY_ICON) {
            return false;
        }
        if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.ABILITY_CARD && !this.mIsReturnToIcon && FoldDeviceManager.isFoldable()) {
            Logger.warn(TAG, "Ability to center, can not use springAnimation");
            return false;
        } else if (this.mSwipeHandler == null) {
            return isCardFolderIconScene;
        } else {
            return HwSpringAnimationUtils.getInstance().isNeedDoSpringAnimation(appSurfaceTargetCompats);
        }
    }

    /**
     * Skipped for capsule exits. It runs for a handler card folder icon scene or when
     * mIsCardFolderIcon is set. Callers pass the icon's target rect as the third argument.
     */
    private void startCardFolderIconAnim(RemoteAnimationTargetCompat[] appSurfaceTargetCompats, RoundImageView iconView, RectF iconFromRectF, long maxDuration, AnimatorSet homeSet) {
        if (ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()) {
            Logger.info(TAG, "startCardFolderIconAnim return for capsule");
            return;
        }
        WindowTransformSwipeHandler windowTransformSwipeHandler = this.mSwipeHandler;
        if ((windowTransformSwipeHandler != null && windowTransformSwipeHandler.getIsCardFolderIconScene()) || this.mIsCardFolderIcon) {
            new CardFolderIconHomeAnim(this.mTransformParams, this.mClipAnimationHelper, appSurfaceTargetCompats).startAllCardFolderIconHomeAnim(this.mScreenSize, iconView, iconFromRectF, maxDuration, homeSet);
        }
    }

    /**
     * Set through setCardFolderIcon; lets the card folder icon animation run without a swipe
     * handler reporting that scene.
     */
    private boolean mIsCardFolderIcon;

    public void setCardFolderIcon(boolean cardFolderIcon) {
        this.mIsCardFolderIcon = cardFolderIcon;
    }

    /**
     * Replaces only the swipe handler; speeds, clip helper and transform params keep their current
     * values.
     */
    protected void setReturnHomeParams(WindowTransformSwipeHandler windowTransformSwipeHandler) {
        this.mSwipeHandler = windowTransformSwipeHandler;
    }
}
