/*
 * Builds the launcher's blur transitions around a UnifiedBlurDrawable background. The create and
 * change methods fill a caller's AnimatorSet with ValueAnimators taken from a fresh
 * UnifiedBlurAnimator, setting each track's duration, range and curve from the drawable's current
 * state; the caller starts the set. The startRt and unlock methods instead start standalone
 * animators that push values into UnifiedBlurUtils. Static state is shared across all calls: a
 * weak reference to the newest UnifiedBlurAnimator, which is cancelled when the next one is
 * created, a flag for a running overview set, a flag and handle for a running blur spring, and a
 * fake wallpaper drawable that the overview listener installs and fades. While a spring runs,
 * startRtBlurAnim returns without acting, so spring and tween never drive the blur value together.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;

import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimator.Direction;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.search.BlurBg;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Optional;

/**
 * Encapsulation for blur animator
 *
 */
public class UnifiedBlurAnimationHelper {
    /**
     * Curve for alpha tracks that rise toward 1, such as the blurred icon layer when opening and
     * the original icons when closing.
     */
    public static final TimeInterpolator BLUR_ALPHA_INCREASE_INTERPOLATOR =
        new CubicBezierInterpolator(0f, 0.4f, 1f, 1f);
    public static final TimeInterpolator BLUR_ALPHA_INCREASE_SLOW_INTERPOLATOR =
        new CubicBezierInterpolator(0f, 0.15f, 1f, 1f);
    /**
     * Curve for alpha tracks that fall toward 0, used where the rising curve is used in the
     * opposite direction.
     */
    private static final TimeInterpolator BLUR_ALPHA_DECREASE_INTERPOLATOR =
        new CubicBezierInterpolator(0.4f, 0f, 1f, 1f);
    private static final String HSM_LAUNCHER_BLUR_TAG = "UnifiedBlurAnimationHelper";
    /**
     * Holds the newest animator weakly; once it is collected, get() returns null and the helper
     * acts as if no animator exists, so getDirect reports INIT and nothing is cancelled.
     */
    private static WeakReference<UnifiedBlurAnimator> mAnimatorWeakRef;
    /**
     * recent fakeWp
     */
    private static RecentBlurDrawable mBlurWallpaperDrawable = new RecentBlurDrawable();
    /**
     * Written only by the listener from getInAnimLister: true from the start of a depth set until
     * it ends or is cancelled; read by isDoingOverViewAnim.
     */
    private static boolean sIsInOverViewAnim = false;
    /**
     * True from the start of a spring in startRtBlurSpringAnim until its end listener runs; while
     * true, startRtBlurAnim drops its requests.
     */
    private static boolean springBlurDoing = false;
    /**
     * The spring blur currently driving the blur value, if any.
     */
    private static SpringAnimation sRtBlurSpringAnim;

    /**
     * Yields the drag layer's background only when it is a UnifiedBlurDrawable; a missing launcher
     * or drag layer, or any other background type, gives empty so callers bail out with a single
     * check.
     */
    private static Optional<UnifiedBlurDrawable> getCurrentBackground() {
        final Launcher launcher = Launcher.getLauncher();
        if ((launcher == null) || (launcher.getDragLayer() == null)) {
            return Optional.empty();
        }

        final Drawable background = launcher.getDragLayer().getBackground();
        if (background instanceof UnifiedBlurDrawable) {
            return Optional.of((UnifiedBlurDrawable) background);
        }

        return Optional.empty();
    }

    /**
     * Keeps at most one live animator from this helper: the previous one, if still reachable, is
     * cancelled before the new one takes its place in the weak reference. The depth builders pass
     * true and the bitmap builders pass false.
     */
    public static UnifiedBlurAnimator createNewUnifiedBlurAnimator(boolean isDepth) {
        if (mAnimatorWeakRef != null) {
            final UnifiedBlurAnimator animator = mAnimatorWeakRef.get();
            if (animator != null) {
                Logger.info(HSM_LAUNCHER_BLUR_TAG, "cancel the last Animator");
                animator.cancelAnim();
            }
        }
        final UnifiedBlurAnimator animator = new UnifiedBlurAnimator(isDepth);
        mAnimatorWeakRef = new WeakReference<>(animator);
        return animator;
    }

    /**
     * Each call makes a new listener; cancel clears the flag as end does, so an interrupted set
     * cannot leave isDoingOverViewAnim stuck at true.
     */
    private static AnimatorListenerAdapter getInAnimLister() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                sIsInOverViewAnim = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                sIsInOverViewAnim = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                sIsInOverViewAnim = true;
            }
        };
    }

    /**
     * Direction of the newest animator, or INIT when none was created or it has been collected.
     */
    private static Direction getDirect() {
        if (mAnimatorWeakRef == null || mAnimatorWeakRef.get() == null) {
            return  Direction.INIT;
        }
        return mAnimatorWeakRef.get().getDirection();
    }

    /**
     * Cancels only an opening animator; a newest animator in OUT or INIT direction, or one already
     * collected, is left alone.
     */
    public static void cancelLastAnim() {
        if (getDirect() != Direction.IN) {
            return;
        }
        if (mAnimatorWeakRef != null && mAnimatorWeakRef.get() != null) {
            Logger.info(HSM_LAUNCHER_BLUR_TAG, "cancelLastAnim");
            mAnimatorWeakRef.get().cancelAnim();
        }
    }

    /**
     * Open UnifiedBlurDrawable and scale workspace
     * @param animatorSet AnimatorSet
     * @param rootView drag layer or unified layer view
     * @param duration duration
     * @param targetScale scale of curves.ios in
     */
    public static void createOpenBlurAnimator(AnimatorSet animatorSet, View rootView, long duration,
        float targetScale) {
        // Both arguments are required, and the root view's background must be a
        // UnifiedBlurDrawable because every track reads its start value from it; otherwise the set
        // is returned untouched.
        if ((animatorSet == null) || (rootView == null)) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "createOpenBlurAnimator params is invalid, return");
            return;
        }

        final Drawable drawable = rootView.getBackground();
        if (!(drawable instanceof UnifiedBlurDrawable)) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "createOpenBlurAnimator drawable is not UnifiedBlurDrawable");
            return;
        }

        Logger.info(HSM_LAUNCHER_BLUR_TAG, "createOpenBlurAnimator duration: " + duration);
        final UnifiedBlurDrawable blurDrawable = (UnifiedBlurDrawable) drawable;

        // Creating the animator cancels the previous one. The drawable is stored before building
        // because buildOpenBlurAnimator reads it back through getBlurDrawable and stops if it is
        // null.
        final UnifiedBlurAnimator blurAnimator = createNewUnifiedBlurAnimator(false);
        blurAnimator.createBitmapAnimator();
        blurAnimator.setDirection(Direction.IN);

        blurAnimator.setBlurDrawable(blurDrawable);
        buildOpenBlurAnimator(animatorSet, blurAnimator, duration, targetScale);
        // The refresh track lasts as long as the blur tracks, so the root view redraws on every
        // frame of the set.
        addRefreshAnimator(animatorSet, rootView, duration);
    }

    /**
     * Same as the four-argument form with target scale 0.94, the value changeBlurScale and the
     * overview path also scale to.
     */
    public static void createOpenBlurAnimator(AnimatorSet animatorSet, View rootView, long duration) {
        createOpenBlurAnimator(animatorSet, rootView, duration, 0.94f);
    }

    /**
     * Each track starts from the drawable's current value, so an open that interrupts a
     * half-finished close carries on from where it stopped instead of jumping. Drawable alphas are
     * on 0..255 and become 0..1 fractions here, e.g. an icon alpha of 51 starts the blurred icon
     * fade at 0.2. A getter that returns null simply leaves its track out.
     */
    private static void buildOpenBlurAnimator(AnimatorSet animatorSet, UnifiedBlurAnimator blurAnimator, long duration,
        float targetScale) {
        final UnifiedBlurDrawable blurEffect = blurAnimator.getBlurDrawable();
        if (blurEffect == null) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "buildOpenBlurAnimator blurEffect is null");
            return;
        }

        final ValueAnimator scaleAnimator = blurAnimator.getScaleAnimator();
        if (scaleAnimator != null) {
            // Icon scale shrinks from its current value to targetScale, e.g. 1.0 to 0.94 with the
            // default overload.
            setAnimatorValue(scaleAnimator, duration, blurEffect.getIconScale(), targetScale,
                Curves.IOS_INTERPOLATOR);
            animatorSet.play(scaleAnimator);
        }

        final ValueAnimator blurIconAlphaAnimator = blurAnimator.getBlurIconAlphaAnimator();
        if (blurIconAlphaAnimator != null) {
            setAnimatorValue(blurIconAlphaAnimator, duration, blurEffect.getIconAlpha() / 255f, 1f,
                BLUR_ALPHA_INCREASE_INTERPOLATOR);
            animatorSet.play(blurIconAlphaAnimator);
        }

        final ValueAnimator iconAlphaAnimator = blurAnimator.getIconAlphaAnimator();
        if (iconAlphaAnimator != null) {
            // Original icons fade out while the blurred icons fade in, each on its own curve.
            setAnimatorValue(iconAlphaAnimator, duration, blurEffect.getOriginalIconAlpha() / 255f, 0f,
                BLUR_ALPHA_DECREASE_INTERPOLATOR);
            animatorSet.play(iconAlphaAnimator);
        }

        final ValueAnimator blurWallPaperAnimator = blurAnimator.getBlurWallPaperAnimator();
        if (blurWallPaperAnimator != null) {
            // The wallpaper blur layer rises to full alpha on the friction curve.
            setAnimatorValue(blurWallPaperAnimator, duration, blurEffect.getBgAlpha() / 255f,
                1f, Curves.FRICTION_CURVES);
            animatorSet.play(blurWallPaperAnimator);
        }
    }

    /**
     * Close UnifiedBlurDrawable and scale workspace
     * @param animatorSet AnimatorSet
     * @param rootView drag layer or unified layer view
     * @param duration duration
     */
    public static void createCloseBlurAnimator(AnimatorSet animatorSet, View rootView, long duration) {
        // Same preconditions as the open path: without a set, a root view and a
        // UnifiedBlurDrawable background, nothing is added.
        if ((animatorSet == null) || (rootView == null)) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "createCloseBlurAnimator params is invalid, return");
            return;
        }

        final Drawable drawable = rootView.getBackground();
        if (!(drawable instanceof UnifiedBlurDrawable)) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "createCloseBlurAnimator drawable is not UnifiedBlurDrawable");
            return;
        }

        Logger.info(HSM_LAUNCHER_BLUR_TAG, "createCloseBlurAnimator duration: " + duration);
        final UnifiedBlurDrawable blurDrawable = (UnifiedBlurDrawable) drawable;

        // Same setup as the open path but marked OUT, so a later cancelLastAnim leaves this
        // animator running.
        final UnifiedBlurAnimator blurAnimator = createNewUnifiedBlurAnimator(false);
        blurAnimator.createBitmapAnimator();
        blurAnimator.setDirection(Direction.OUT);
        blurAnimator.setBlurDrawable(blurDrawable);

        buildCloseBlurAnimator(animatorSet, blurAnimator, duration);
        addRefreshAnimator(animatorSet, rootView, duration);
    }

    /**
     * Reverses the open path from current values: blurred icons go to 0, original icons to 1 and
     * icon scale back to 1. The big blur layers are faded only when the drawable reports
     * isNeedBiggerBlur.
     */
    private static void buildCloseBlurAnimator(AnimatorSet animatorSet, UnifiedBlurAnimator blurAnimator,
        long duration) {
        final UnifiedBlurDrawable blurEffect = blurAnimator.getBlurDrawable();
        if (blurEffect == null) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "buildCloseBlurAnimator blurEffect is null");
            return;
        }

        final ValueAnimator blurIconAlphaAnimator = blurAnimator.getBlurIconAlphaAnimator();
        if (blurIconAlphaAnimator != null) {
            setAnimatorValue(blurIconAlphaAnimator, duration, blurEffect.getIconAlpha() / 255f, 0f,
                BLUR_ALPHA_DECREASE_INTERPOLATOR);
            animatorSet.play(blurIconAlphaAnimator);
        }

        if (blurEffect.isNeedBiggerBlur()) {
            final ValueAnimator bigBlurIconAlphaAnimator = blurAnimator.getBigBlurIconAlphaAnimator();
            if (bigBlurIconAlphaAnimator != null) {
                // The big blurred icon layer starts from its own current alpha, separate from the
                // small layer above.
                setAnimatorValue(bigBlurIconAlphaAnimator, duration, blurEffect.getBigIconAlpha() / 255f,
                    0f, BLUR_ALPHA_DECREASE_INTERPOLATOR);
                animatorSet.play(bigBlurIconAlphaAnimator);
            }
        }

        final ValueAnimator iconAlphaAnimator = blurAnimator.getIconAlphaAnimator();
        if (iconAlphaAnimator != null) {
            setAnimatorValue(iconAlphaAnimator, duration, blurEffect.getOriginalIconAlpha() / 255f, 1f,
                BLUR_ALPHA_INCREASE_INTERPOLATOR);
            animatorSet.play(iconAlphaAnimator);
        }

        final ValueAnimator scaleAnimator = blurAnimator.getScaleAnimator();
        if (scaleAnimator != null) {
            setAnimatorValue(scaleAnimator, duration, blurEffect.getIconScale(), 1f,
                Curves.IOS_INTERPOLATOR);
            animatorSet.play(scaleAnimator);
        }

        buildCloseBlurWallPaper(animatorSet, blurAnimator, duration, blurEffect);
    }

    /**
     * Fades the wallpaper blur to 0 and, when the bigger blur is in use, the big wallpaper layer
     * as well; both use the friction curve, matching the open path's wallpaper track.
     */
    private static void buildCloseBlurWallPaper(AnimatorSet animatorSet, UnifiedBlurAnimator blurAnimator,
        long duration, UnifiedBlurDrawable blurEffect) {
        final ValueAnimator blurWallPaperAnimator = blurAnimator.getBlurWallPaperAnimator();
        if (blurWallPaperAnimator != null) {
            setAnimatorValue(blurWallPaperAnimator, duration, blurEffect.getBgAlpha() / 255f,
                0f, Curves.FRICTION_CURVES);
            animatorSet.play(blurWallPaperAnimator);
        }
        if (blurEffect.isNeedBiggerBlur()) {
            final ValueAnimator bigBlurWallPaperAnimator = blurAnimator.getBigBlurWallPaperAnimator();
            if (bigBlurWallPaperAnimator != null) {
                setAnimatorValue(bigBlurWallPaperAnimator, duration, blurEffect.getBigBgAlpha() / 255f,
                    0f, Curves.FRICTION_CURVES);
                animatorSet.play(bigBlurWallPaperAnimator);
            }
        }
    }

    /**
     * change blur scale to 0.94f
     * @param animatorSet AnimatorSet
     * @param rootView drag layer or unified layer view
     * @param duration duration
     */
    public static void changeBlurScale(AnimatorSet animatorSet, View rootView, long duration) {
        if (animatorSet == null || rootView == null) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "changeBlurScale params is invalid, return");
            return;
        }
        final Drawable drawable = rootView.getBackground();
        if (!(drawable instanceof UnifiedBlurDrawable)) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "changeBlurScale drawable is not UnifiedBlurDrawable");
            return;
        }
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "changeBlurScale duration: " + duration);
        UnifiedBlurDrawable blurDrawable = (UnifiedBlurDrawable) drawable;

        // Only the scale track and the refresh track are added; every alpha is left as it is, and
        // no direction is set on this animator.
        final UnifiedBlurAnimator blurAnimator = createNewUnifiedBlurAnimator(false);
        blurAnimator.setBlurDrawable(blurDrawable);
        blurAnimator.createBitmapAnimator();
        addScaleAnimator(animatorSet, duration, blurDrawable, blurAnimator.getScaleAnimator());
        addRefreshAnimator(animatorSet, rootView, duration);
    }

    /**
     * Animates icon scale from its current value to the fixed 0.94; when the scale is already 0.94
     * the track stands still but still lasts the full duration.
     */
    private static void addScaleAnimator(AnimatorSet animatorSet, long duration, UnifiedBlurDrawable blurDrawable,
        ValueAnimator scaleAnimator) {
        if (scaleAnimator != null) {
            setAnimatorValue(scaleAnimator, duration, blurDrawable.getIconScale(), 0.94f,
                Curves.IOS_INTERPOLATOR);
            animatorSet.play(scaleAnimator);
        }
    }

    /**
     * small blur show big blur from small blur
     * @param animatorSet AnimatorSet
     * @param rootView drag layer or unified layer view
     * @param duration duration
     */
    public static void changeSmall2BigBlur(AnimatorSet animatorSet, View rootView, long duration) {
        if (animatorSet == null || rootView == null) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "changeSmall2BigBlur params is invalid, return");
            return;
        }
        final Drawable drawable = rootView.getBackground();
        if (!(drawable instanceof UnifiedBlurDrawable)) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "changeSmall2BigBlur drawable is not UnifiedBlurDrawable");
            return;
        }
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "changeSmall2BigBlur duration: " + duration);
        UnifiedBlurDrawable blurDrawable = (UnifiedBlurDrawable) drawable;
        final UnifiedBlurAnimator blurAnimator = createNewUnifiedBlurAnimator(false);
        blurAnimator.setBlurDrawable(blurDrawable);
        blurAnimator.createBitmapAnimator();
        addScaleAnimator(animatorSet, duration, blurDrawable, blurAnimator.getScaleAnimator());
        // Unlike the open and close paths, these alphas use fixed ends rather than current values:
        // small blurred icons 1 to 0, big blurred icons and big wallpaper 0 to 1. A swap started
        // midway therefore snaps to the full range.
        final ValueAnimator blurIconAlphaAnimator = blurAnimator.getBlurIconAlphaAnimator();
        if (blurIconAlphaAnimator != null) {
            setAnimatorValue(blurIconAlphaAnimator, duration, 1f, 0f, BLUR_ALPHA_DECREASE_INTERPOLATOR);
            animatorSet.play(blurIconAlphaAnimator);
        }
        final ValueAnimator bigBlurIconAlphaAnimator = blurAnimator.getBigBlurIconAlphaAnimator();
        if (bigBlurIconAlphaAnimator != null) {
            setAnimatorValue(bigBlurIconAlphaAnimator, duration, 0f, 1f, BLUR_ALPHA_INCREASE_INTERPOLATOR);
            animatorSet.play(bigBlurIconAlphaAnimator);
        }
        final ValueAnimator bigBlurWallPaperAnimator = blurAnimator.getBigBlurWallPaperAnimator();
        if (bigBlurWallPaperAnimator != null) {
            setAnimatorValue(bigBlurWallPaperAnimator, duration, 0f, 1f, BLUR_ALPHA_INCREASE_INTERPOLATOR);
            animatorSet.play(bigBlurWallPaperAnimator);
        }
        addRefreshAnimator(animatorSet, rootView, duration);
    }

    /**
     * Adds a linear 0 to 1 track whose value is never read; its only job is invalidating rootView
     * on each frame so the background redraws while the other tracks change drawable properties.
     */
    private static void addRefreshAnimator(AnimatorSet animatorSet, View rootView, long duration) {
        final ValueAnimator refreshAnimator = ValueAnimator.ofFloat(0f, 1f);
        refreshAnimator.addUpdateListener(anim -> rootView.invalidate());
        refreshAnimator.setInterpolator(Curves.LINEAR);
        refreshAnimator.setDuration(duration);
        animatorSet.play(refreshAnimator);
    }

    /**
     * Close UnifiedBlurDrawable when quickNavi come back to original
     * @param animatorSet AnimatorSet
     * @param duration duration
     * @param isBack2App flag for switch app and not go to launcher
     */
    public static void createCloseDepthAnimator(AnimatorSet animatorSet, long duration, boolean isBack2App) {
        if (animatorSet == null) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "createCloseDepthAnimator animatorSet is null");
            return;
        }
        // Depth animators are built from the launcher with createAnimator rather than
        // createBitmapAnimator, and are marked OUT so cancelLastAnim skips them.
        final UnifiedBlurAnimator blurAnimator = createNewUnifiedBlurAnimator(true);
        blurAnimator.createAnimator(Launcher.getLauncher());
        blurAnimator.setDirection(Direction.OUT);
        buildCloseAnimator(animatorSet, blurAnimator, duration, isBack2App);
    }

    /**
     * Reads the quick navigation view's alpha and scale as start values, then fades the drag layer
     * blur out. The view tracks are added only when the view is not already fully opaque. Example:
     * oriAlpha 0.3, oriScale 0.96 and isBack2App false give alpha 0.3 to 1 and scale 0.96 to 1;
     * with isBack2App true the scale runs 0.94 to 0.9 instead.
     */
    private static void buildCloseAnimator(AnimatorSet animatorSet, UnifiedBlurAnimator blurAnimator, long duration,
        boolean isBack2App) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getQuickNaviView() == null) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "buildCloseAnimator launcher is null, can not get parameters");
            return;
        }
        final float oriAlpha = launcher.getQuickNaviView().getAlpha();
        final float oriScale = launcher.getQuickNaviView().getScaleX();
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "buildCloseAnimator alpha: %f, scaleX: %f, isBack2App: %b",
            oriAlpha, oriScale, isBack2App);

        final Optional<UnifiedBlurDrawable> optionalDrawable = getCurrentBackground();
        if (!optionalDrawable.isPresent()) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "buildOpenAnimator optionalDrawable is not present");
            return;
        }
        final UnifiedBlurDrawable blurDrawable = optionalDrawable.get();
        blurAnimator.setBlurDrawable(blurDrawable);

        if (Float.compare(oriAlpha, 1.0f) != 0) {
            setAnimatorValue(blurAnimator.getViewAlphaAnimator(), duration, oriAlpha, 1.0f, Curves.SHARP);
            final float fromScale = isBack2App ? 0.94f : oriScale;
            final float toScale = isBack2App ? 0.9f : 1.0f;
            setAnimatorValue(blurAnimator.getViewScaleAnimator(), duration, fromScale, toScale,
                Curves.IOS_INTERPOLATOR);
            animatorSet.playTogether(blurAnimator.getViewAlphaAnimator(), blurAnimator.getViewScaleAnimator());
        }

        // The blurred icons and wallpaper blur fade to 0 from their current 0..255 values, e.g. a
        // background alpha of 255 runs 1.0 to 0.
        float iconAlpha = blurDrawable.getIconAlpha() / 255f;
        setAnimatorValue(blurAnimator.getBlurIconAlphaAnimator(), duration, iconAlpha, 0.0f,
            BLUR_ALPHA_DECREASE_INTERPOLATOR);

        float iconScale = blurDrawable.getIconScale();
        final float toScale = isBack2App ? 0.9f : 1.0f;
        // With isBack2App the icon scale starts from a fixed 0.94 whatever its current value, and
        // ends at 0.9 rather than 1.
        setAnimatorValue(blurAnimator.getScaleAnimator(), duration, isBack2App ? 0.94f : iconScale, toScale,
            Curves.IOS_INTERPOLATOR);

        final float bgAlpha = blurDrawable.getBgAlpha()/255f;
        setAnimatorValue(blurAnimator.getBlurWallPaperAnimator(), duration, bgAlpha, 0.0f,
            BLUR_ALPHA_DECREASE_INTERPOLATOR);

        // These three tracks are always added once the drawable is found; the listener then flags
        // the overview animation for the whole set.
        animatorSet.playTogether(blurAnimator.getBlurIconAlphaAnimator(), blurAnimator.getScaleAnimator(),
            blurAnimator.getBlurWallPaperAnimator());

        animatorSet.addListener(getInAnimLister());
    }

    /**
     * start blur animations when applying overview state.
     * @param animatorSet AnimatorSet
     * @param isScale need scale down
     * @param duration duration
     */
    public static void createAppOverviewAnimator(AnimatorSet animatorSet, boolean isScale, long duration) {
        if (animatorSet == null) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "createAppOverviewAnimator animatorSet is null");
            return;
        }
        final UnifiedBlurAnimator blurAnimator = createNewUnifiedBlurAnimator(true);
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "createAppOverviewAnimator duration: %d, isScale: %b",
            duration, isScale);
        // Depth animators come from the launcher, and this one is marked IN, so a later
        // cancelLastAnim can stop it.
        blurAnimator.createAnimator(Launcher.getLauncher());
        blurAnimator.setDirection(Direction.IN);
        buildAppOverviewAnimator(animatorSet, isScale, blurAnimator, duration);
    }

    /**
     * Fades the quick navigation view out and the blur in for overview. With isScale the view
     * fades from its own alpha and shrinks to 0.94; without it the view fades from 1 and its scale
     * track stays at oriScale. A start alpha of exactly 0 skips both view tracks.
     */
    private static void buildAppOverviewAnimator(AnimatorSet animatorSet, boolean isScale,
        UnifiedBlurAnimator blurAnimator, long duration) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getQuickNaviView() == null) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "buildAppOverviewAnimator launcher is null, can not get parameters");
            return;
        }
        final float oriAlpha = launcher.getQuickNaviView().getAlpha();
        final float fromAlpha = isScale ? oriAlpha : 1.0f;
        final float oriScale = launcher.getQuickNaviView().getScaleX();

        final Optional<UnifiedBlurDrawable> optionalDrawable = getCurrentBackground();
        if (!optionalDrawable.isPresent()) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "buildAppOverviewAnimator optionalDrawable is not present");
            return;
        }
        final UnifiedBlurDrawable blurDrawable = optionalDrawable.get();
        blurAnimator.setBlurDrawable(blurDrawable);

        if (Float.compare(fromAlpha, 0.0f) != 0) {
            Logger.info(HSM_LAUNCHER_BLUR_TAG, "buildAppOverviewAnimator scaleX: %f", oriScale);
            setAnimatorValue(blurAnimator.getViewAlphaAnimator(), duration, fromAlpha, 0.0f, Curves.SHARP);
            final float toScale = isScale ? 0.94f : oriScale;
            setAnimatorValue(blurAnimator.getViewScaleAnimator(), duration, oriScale, toScale,
                Curves.IOS_INTERPOLATOR);
            animatorSet.playTogether(blurAnimator.getViewAlphaAnimator()
                , blurAnimator.getViewScaleAnimator());
        }

        final float iconAlpha = blurDrawable.getIconAlpha() / 255f;
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "buildAppOverviewAnimator iconAlpha: %f", iconAlpha);
        setAnimatorValue(blurAnimator.getBlurIconAlphaAnimator(), duration, iconAlpha, 1.0f,
            BLUR_ALPHA_INCREASE_INTERPOLATOR);

        // The icon scale track is always configured but joins the set only when isScale is true;
        // otherwise the icons keep their current scale.
        final float iconScale = blurDrawable.getIconScale();
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "buildAppOverviewAnimator iconScale: %f", iconScale);
        setAnimatorValue(blurAnimator.getScaleAnimator(), duration, iconScale, 0.94f, Curves.IOS_INTERPOLATOR);

        final float bgAlpha = blurDrawable.getBgAlpha()/255f;
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "buildAppOverviewAnimator bgAlpha: %f", bgAlpha);
        setAnimatorValue(blurAnimator.getBlurWallPaperAnimator(), duration, bgAlpha, 1.0f,
            BLUR_ALPHA_INCREASE_INTERPOLATOR);

        if (isScale) {
            animatorSet.playTogether(blurAnimator.getBlurIconAlphaAnimator(), blurAnimator.getScaleAnimator(),
                blurAnimator.getBlurWallPaperAnimator());
        } else {
            animatorSet.playTogether(blurAnimator.getBlurIconAlphaAnimator(),
                blurAnimator.getBlurWallPaperAnimator());
        }

        // Added only when every early return above was passed, so an abandoned build never flags
        // the overview animation.
        animatorSet.addListener(getInAnimLister());
    }

    /**
     * Shared setter for the builders: applies duration, range and curve to one animator. A null
     * animator is logged and skipped, so callers can pass getter results without checking them.
     */
    private static void setAnimatorValue(ValueAnimator blurAnimator, long duration, float startValue,
        float endValue, TimeInterpolator interpolator) {
        if (blurAnimator == null) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "setAnimatorValue blurAnimator is null");
            return;
        }
        blurAnimator.setDuration(duration);
        blurAnimator.setFloatValues(startValue, endValue);
        blurAnimator.setInterpolator(interpolator);
    }

    /**
     * Start rt blur spring animator
     *
     * @param target depthValue
     * @param stiffness stiffness
     * @param dampingRatio dampingRatio
     */
    public static void startRtBlurSpringAnim(float target, float stiffness, float dampingRatio) {
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "startRtBlurSpringAnim: " + target);
        // The spring animates the blur property of the launcher window's decor view; without a
        // launcher or window, no spring starts and the flags stay as they were.
        final View view = Optional.ofNullable(Launcher.getLauncher()).map(Activity::getWindow)
                .map(Window::getDecorView).orElse(null);
        if (Objects.isNull(view)) {
            return;
        }
        // Cancelling the previous spring first keeps a single spring writing the blur value.
        if (sRtBlurSpringAnim != null) {
            sRtBlurSpringAnim.cancel();
        }
        final SpringAnimation springAnimation = new SpringAnimation(view, UnifiedBlurUtils.VIEW_BLUR_PROPERTY);
        sRtBlurSpringAnim = springAnimation;
        // Only the spring still stored in the static field clears the shared state, so an end
        // callback from a replaced spring cannot mark the newer one as finished.
        springAnimation.addEndListener((animation, canceled, value, velocity) -> {
            if (animation == sRtBlurSpringAnim) {
                springBlurDoing = false;
                sRtBlurSpringAnim = null;
            }
            Logger.info(HSM_LAUNCHER_BLUR_TAG, "RtBlurSpringAnim end");
        });
        final SpringForce springForce = new SpringForce(target)
                .setStiffness(stiffness)
                .setDampingRatio(dampingRatio);
        springAnimation.setSpring(springForce);
        // Starts from the current blur progress, so the spring continues from the value on screen
        // rather than jumping.
        springAnimation.setStartValue(UnifiedBlurUtils.getCurrentBlurProgress());
        // 缩放值变化极小时，即可认为动画结束
        springAnimation.setMinimumVisibleChange(0.01f);
        springAnimation.start();
        // Set after start; startRtBlurAnim stays blocked until the end listener resets it.
        springBlurDoing = true;
    }

    /**
     * blur when unlock
     *
     * @param start start blur
     * @param target target blur
     */
    public static void startUnlockBlurSpringAnim(float start, float target) {
        // Runs a fixed 200 ms linear ValueAnimator from start to target and hands each frame to
        // UnifiedBlurUtils.blurDragLayer. It is not registered with AnimationManager, so a later
        // call does not cancel one that is already running.
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "startUnlockBlurSpringAnim: " + target);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, target);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(200);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(HSM_LAUNCHER_BLUR_TAG, "startUnlockBlurSpringAnim start");
            }
        });
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            // ofFloat produces Float values, so this check only guards the unboxing below.
            if (!(valueAnimator1.getAnimatedValue() instanceof Float)) {
                return;
            }
            float animatedValue = (Float) valueAnimator1.getAnimatedValue();
            UnifiedBlurUtils.blurDragLayer(animatedValue);
        });
        valueAnimator.start();
    }

    /**
     * Start rt blur animator
     *
     * @param target depthValue
     * @param duration blur animation duration
     */
    public static void startRtBlurAnim(float target, long duration) {
        // A running spring owns the blur value, so a tween request is dropped rather than queued.
        if (springBlurDoing) {
            return;
        }
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "buildRtBlurAnim: " + target);
        // Uses the key registered below, so only the newest tween writes the blur.
        AnimationManager.cancelAnimation("rt_blur_anim");
        float currentValue = UnifiedBlurUtils.getCurrentBlurProgress();
        // The fake wallpaper fades out whenever blur heads to 0 and a bitmap exists, even when the
        // blur is already at 0 and the early return below follows.
        if (Float.compare(target, 0.0f) == 0 && mBlurWallpaperDrawable.mBlurWallpaper != null) {
            setBlurWallpaperAlpha(1.0f, 0.0f);
        }
        if (Float.compare(target, currentValue) == 0) {
            Logger.info(HSM_LAUNCHER_BLUR_TAG, "reach destination value, do not do RtBlurAnim");
            return;
        }
        ValueAnimator rtBlurAnimator = ValueAnimator.ofFloat(currentValue, target);
        // 缩放动画的duration需要根据target区间差值进行设置
        duration = getRightDuration(target, duration, currentValue);
        rtBlurAnimator.setDuration(duration);
        // The friction25 curve is loaded from resources through the current launcher.
        rtBlurAnimator.setInterpolator(LauncherAnimUtils.loadInterpolator(Launcher.getLauncher(),
                com.huawei.android.launcher.R.interpolator.friction25));
        rtBlurAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(HSM_LAUNCHER_BLUR_TAG, "RtBlurAnim start");
            }
        });
        rtBlurAnimator.addUpdateListener(valueAnimator -> {
            if (!(valueAnimator.getAnimatedValue() instanceof Float)) {
                return;
            }
            float animatedValue = (Float) valueAnimator.getAnimatedValue();
            // Each frame drives both the wallpaper window blur and the launcher child blur with
            // the same progress, keeping them in step.
            UnifiedBlurUtils.blurWallpaperWinByProgress(animatedValue);
            UnifiedBlurUtils.blurLauncherChild(animatedValue);
        });
        // Registered under the same key cancelled at the top of this method.
        AnimationManager.registerAnim("rt_blur_anim", rtBlurAnimator,
                0, AnimationManager.InterruptType.CANCEL);
        rtBlurAnimator.start();
    }

    /**
     * The returned listener acts only for OVERVIEW: as the attached animation starts, it replaces
     * the drag layer background with a freshly blurred wallpaper. For any other state it does
     * nothing beyond the superclass.
     */
    public static AnimatorListenerAdapter getOverwriteLiveListener(LauncherState state) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (state == LauncherState.OVERVIEW) {
                    Logger.info(HSM_LAUNCHER_BLUR_TAG, "overwriteBlurAnim start ");
                    overwriteLiveWallpaper();
                }
            }
        };
    }

    /**
     * Skipped in edit mode. The new drawable is stored in the static field before the 0 to 1 fade
     * starts, because the fade's update listener reads that field on every frame. It is then
     * installed as the drag layer background; with no wallpaper bitmap it is still installed and
     * draws nothing.
     */
    private static void overwriteLiveWallpaper() {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(HSM_LAUNCHER_BLUR_TAG, "getOverwriteLiveListener launcher is null");
            return;
        }
        if (launcher.isInEditMode()) {
            Logger.warn(HSM_LAUNCHER_BLUR_TAG, "getOverwriteLiveListener isInEditMode, return");
            return;
        }
        final RecentBlurDrawable blurWallpaperDrawable = new RecentBlurDrawable();
        final Bitmap blurBitmap = getBigBlurWallPaper(launcher);
        if (blurBitmap != null) {
            blurWallpaperDrawable.setBlurWallpaper(blurBitmap);
        }
        mBlurWallpaperDrawable = blurWallpaperDrawable;
        setBlurWallpaperAlpha(0.0f, 1.0f);
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().setBackground(mBlurWallpaperDrawable);
        }
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "overwriteBlurAnim end");
    }

    /**
     * Blurs the scaled wallpaper through Utilities.blurGrayImage, passing the same bitmap as both
     * source and target; returns null when no scaled wallpaper can be produced.
     */
    private static Bitmap getBigBlurWallPaper(Launcher launcher) {
        final BlurBg blurBg = new BlurBg(launcher, RecentsOrientedState.isRecentsFakeRotateEnable());
        final Bitmap bitmap = blurBg.getScaledWallpaperBitmap(launcher)
                .orElse(null);
        if (bitmap == null) {
            return null;
        }
        return Utilities.blurGrayImage(launcher, bitmap, bitmap, 9);
    }

    /**
     * set wp fake drawables' alpha
     * @param start start alpha
     * @param target target alpha
     */
    public static void setBlurWallpaperAlpha(float start, float target) {
        // A 250 ms linear fade; the alpha fraction becomes 0..255 with truncation, e.g. 0.5 gives
        // 127.
        ValueAnimator blurWallPaperAnimator = ValueAnimator.ofFloat(start, target);
        blurWallPaperAnimator.setDuration(250);
        blurWallPaperAnimator.setInterpolator(Curves.LINEAR);
        blurWallPaperAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(HSM_LAUNCHER_BLUR_TAG,
                        "start mBlurWallpaper: " + mBlurWallpaperDrawable.mBlurWallpaper);
            }
        });
        // Reads the static drawable on each frame, so if it is swapped mid-fade the new drawable
        // receives the remaining values; frames are skipped while it has no bitmap.
        blurWallPaperAnimator.addUpdateListener(animation -> {
            if (mBlurWallpaperDrawable.mBlurWallpaper == null) {
                Logger.info(HSM_LAUNCHER_BLUR_TAG,
                        "blurWallPaperAnimator onAnimationUpdate mBlurWallpaper is null");
                return;
            }
            float animatedValue = (float) animation.getAnimatedValue();
            mBlurWallpaperDrawable.setAlpha((int) (animatedValue * 255));
        });
        blurWallPaperAnimator.start();
    }

    /**
     * Scales the base duration by how far the blur must travel, relative to the gap between target
     * and a BLUR_ARRAY level. Going down, it picks the first level, scanning from index 0, at or
     * above current; going up, the first level, scanning from the end, at or below current. With
     * no match the gap stays 0.6. Example: levels {0.3, 0.6}, current 0.45, target 0.2 pick 0.6,
     * so the gap is 0.4 and 300 ms becomes 300 × 0.25 / 0.4 = 187 ms.
     */
    private static long getRightDuration(float target, long duration, float currentValue) {
        float levelInterval = 0.6f;
        if (Float.compare(currentValue, target) >= 0) {
            for (int curLevel = 0; curLevel < UnifiedBlurUtils.BLUR_ARRAY.length; curLevel++) {
                if (Float.compare(currentValue, UnifiedBlurUtils.BLUR_ARRAY[curLevel]) <= 0) {
                    levelInterval = UnifiedBlurUtils.BLUR_ARRAY[curLevel] - target;
                    break;
                }
            }
        } else {
            for (int curLevel = UnifiedBlurUtils.BLUR_ARRAY.length - 1; curLevel >= 0; curLevel--) {
                if (Float.compare(UnifiedBlurUtils.BLUR_ARRAY[curLevel], currentValue) <= 0) {
                    levelInterval = target - UnifiedBlurUtils.BLUR_ARRAY[curLevel];
                    break;
                }
            }
        }
        return (long) (duration * Math.abs(currentValue - target) / levelInterval);
    }

    /**
     * Start rt scale animator
     *
     * @param target target scale
     * @param duration scale animation duration
     */
    public static void startRtScaleAnim(float target, long duration) {
        Logger.info(HSM_LAUNCHER_BLUR_TAG, "buildRtScaleAnim: " + target);
        AnimationManager.cancelAnimation("rt_scale_anim");
        // Current scale comes from the workspace; without a launcher or workspace it falls back to
        // target, which sends control into the equality branch below.
        float currentScale = Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getWorkspace)
                .map(View::getScaleX).orElse(target);
        // A workspace already at target may still have a special view that differs, e.g. target
        // 1.0, workspace 1.0 and special view 0.94 animate 0.94 to 1.0. The call is skipped only
        // when no special view exists or it also matches.
        if (Float.compare(target, currentScale) == 0) {
            Optional<Float> specialViewScale = UnifiedBlurUtils.getSpecialViewScale();
            if (!specialViewScale.isPresent() || Float.compare(target, specialViewScale.get()) == 0) {
                Logger.info(HSM_LAUNCHER_BLUR_TAG, "reach destination value, do not do RtScaleAnim");
                return;
            }
            currentScale = specialViewScale.get();
        }
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(currentScale, target);
        // No interpolator is set, so the ValueAnimator default, accelerate-decelerate, applies.
        scaleAnimator.setDuration(duration);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(HSM_LAUNCHER_BLUR_TAG, "RtScaleAnim start");
            }
        });
        scaleAnimator.addUpdateListener(valueAnimator -> {
            if (!(valueAnimator.getAnimatedValue() instanceof Float)) {
                return;
            }
            UnifiedBlurUtils.scaleLauncherChild((float) valueAnimator.getAnimatedValue());
        });
        // Registered under the same key cancelled at the top of this method, so only the newest
        // scale animation runs.
        AnimationManager.registerAnim("rt_scale_anim", scaleAnimator,
                0, AnimationManager.InterruptType.CANCEL);
        scaleAnimator.start();
    }

    /**
     * True only while a set built by createCloseDepthAnimator or createAppOverviewAnimator is
     * between its start and its end or cancel.
     */
    public static boolean isDoingOverViewAnim() {
        return sIsInOverViewAnim;
    }

    /**
     * Fake wallpaper drawable: draws the whole blurred bitmap stretched to its bounds, using a
     * paint whose alpha setBlurWallpaperAlpha drives.
     */
    private static class RecentBlurDrawable extends Drawable {
        private final Paint mPaint = new Paint();
        private Bitmap mBlurWallpaper;

        @Override
        public void draw(Canvas canvas) {
            if (canvas == null) {
                Logger.warn(HSM_LAUNCHER_BLUR_TAG, "draw input param is null");
                return;
            }
            // A null or recycled bitmap draws nothing rather than being handed to drawBitmap.
            if (mBlurWallpaper == null || mBlurWallpaper.isRecycled()) {
                Logger.info(HSM_LAUNCHER_BLUR_TAG, "mBlurWallpaper is empty");
                return;
            }
            final Rect rect = new Rect(0, 0, mBlurWallpaper.getWidth(), mBlurWallpaper.getHeight());
            canvas.drawBitmap(mBlurWallpaper, rect, getBounds(), mPaint);
        }

        /**
         * invalidateSelf makes the host view redraw with the new alpha.
         */
        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        /**
         * Color filters are ignored; only the paint alpha changes how the bitmap is drawn.
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        /**
         * Reported as translucent because the paint alpha varies and what lies beneath can show
         * through.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Replaces the bitmap without invalidating; it appears on the next alpha change or view
         * redraw.
         */
        public void setBlurWallpaper(Bitmap blurWallpaper) {
            this.mBlurWallpaper = blurWallpaper;
        }
    }
}
