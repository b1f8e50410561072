package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.view.FormCombinationPreview;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

/**
 * Animation Utils.
 *
 */
public class AnimationHelper {
    /**
     * Static Method: get fade in animation set.
     *
     * @param duration Time of the animation
     * @return the set of animation
     */
    public static AnimationSet getFadeInAnimation(long duration) {
        // The true flag makes every child share this set's interpolator. Only alpha is animated,
        // so the set is just a carrier for the z-order setting.
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);
        // ZORDER_TOP draws the animating view above other content until the animation ends.
        animationSet.setZAdjustment(Animation.ZORDER_TOP);
        return animationSet;
    }

    /**
     * Static Method: get fade out animation set.
     *
     * @param duration Time of the animation
     * @return the set of animation
     */
    public static AnimationSet getFadeOutAnimation(long duration) {
        AnimationSet animationSet = new AnimationSet(true);
        // This mirrors getFadeInAnimation with alpha reversed. Nothing sets fillAfter, so the view
        // is drawn opaque again once the set ends.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get slide down and fade out animation set
     *
     * @param verticalDelta vertical translation distance
     * @return AnimationSet object
     */
    public static AnimationSet getSlideDownAnimation(int verticalDelta) {
        AnimationSet animationSet = new AnimationSet(true);
        // This is a view animation, so only the drawing moves, not the layout position. A positive
        // verticalDelta slides down; a negative one slides up.
        Animation animation = new TranslateAnimation(0, 0, 0, verticalDelta);
        animation.setDuration(300);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get slide left and fade in animation set
     *
     * @param horizontalDelta horizontal start offset
     * @return AnimationSet object
     */
    public static AnimationSet getSlideLeftAnimation(int horizontalDelta) {
        AnimationSet animationSet = new AnimationSet(true);
        // The view starts horizontalDelta px away and ends at its own position. With a positive
        // delta it enters from the right while fading in.
        Animation animation = new TranslateAnimation(horizontalDelta, 0, 0, 0);
        animation.setDuration(300);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get slide right and fade out animation set
     *
     * @param horizontalDelta horizontal translation distance
     * @return AnimationSet object
     */
    public static AnimationSet getSlideRightAnimation(int horizontalDelta) {
        AnimationSet animationSet = new AnimationSet(true);
        // This is the reverse of getSlideLeftAnimation: it leaves toward +horizontalDelta while
        // fading out.
        Animation animation = new TranslateAnimation(0, horizontalDelta, 0, 0);
        animation.setDuration(300);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get slide up and fade in animation set
     *
     * @param verticalDelta vertical start offset
     * @return AnimationSet object
     */
    public static AnimationSet getSlideUpAnimation(int verticalDelta) {
        AnimationSet animationSet = new AnimationSet(true);
        // The view starts verticalDelta px away and settles at its own position. A positive delta
        // makes it rise into place.
        Animation animation = new TranslateAnimation(0, 0, verticalDelta, 0);
        animation.setDuration(300);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * Static Method: get rotation animation set.
     *
     * @param view Target view which needs rotation
     * @param param Parameter class of rotation
     * @return the animator set
     */
    public static AnimatorSet getRotationAnimation(View view, RotationAnimationParam param) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Any missing input yields an empty AnimatorSet rather than null, so callers can always
        // start the result.
        if (null == view || null == param || null == param.mRotationLimitInterpolator || null == param.mRotationZeroInterpolator) {
            Logger.warn("AnimationHelper ", "getRotationAnimation has parameter is null");
            return animatorSet;
        }
        ValueAnimator rotationxToLimit = LauncherAnimUtils.ofFloat(view, View.ROTATION_X,
            new float[] {param.mRotationOriginX, param.mRotationLimitX});
        rotationxToLimit.setDuration(param.mRotationLimitDuration)
            .setInterpolator(param.mRotationLimitInterpolator);

        ValueAnimator rotationyToLimit = LauncherAnimUtils.ofFloat(view, View.ROTATION_Y,
            new float[] {param.mRotationOriginY, param.mRotationLimitY});
        rotationyToLimit.setDuration(param.mRotationLimitDuration)
            .setInterpolator(param.mRotationLimitInterpolator);

        // The return legs start from the limit values, not from the view's current rotation.
        // Without this, each return leg would not continue from where its limit leg stopped.
        ValueAnimator rotationxToZero = LauncherAnimUtils.ofFloat(view, View.ROTATION_X,
            new float[] {param.mRotationLimitX, 0});
        rotationxToZero.setDuration(param.mRotationZeroDuration)
            .setInterpolator(param.mRotationZeroInterpolator);

        ValueAnimator rotationyToZero = LauncherAnimUtils.ofFloat(view, View.ROTATION_Y,
            new float[] {param.mRotationLimitY, 0});
        rotationyToZero.setDuration(param.mRotationZeroDuration)
            .setInterpolator(param.mRotationZeroInterpolator);

        // Both return legs start only after the X limit leg ends. Total time is limitDuration +
        // zeroDuration, e.g. 120 + 250 = 370 ms. If the two durations differ, the Y limit leg
        // still runs alongside X.
        animatorSet.play(rotationxToLimit)
            .with(rotationyToLimit)
            .before(rotationxToZero)
            .before(rotationyToZero);
        return animatorSet;
    }

    /**
     * class of the rotation animation parameters.
     *
     */
    public static class RotationAnimationParam {
        /**
         * Rotation Duration: origin to limit.
         */
        private int mRotationLimitDuration;

        /**
         * Interpolator of rotation: origin to limit.
         */
        private Interpolator mRotationLimitInterpolator;

        /**
         * Rotation's origin x.
         */
        private float mRotationOriginX;

        /**
         * Rotation's limit x.
         */
        private float mRotationLimitX;

        /**
         * Rotation's origin y.
         */
        private float mRotationOriginY;

        /**
         * Rotation's limit y.
         */
        private float mRotationLimitY;

        /**
         * Rotation Duration: limit to zero.
         */
        private int mRotationZeroDuration;

        /**
         * Interpolator of Rotation: limit to zero.
         */
        private Interpolator mRotationZeroInterpolator;

        /**
         * Set Rotation Limit Duration.
         *
         * @param t Rotation Limit Duration
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationLimitDuration(int t) {
            this.mRotationLimitDuration = t;
            return this;
        }

        /**
         *  Set Limit Interpolator.
         *
         * @param t Interpolator
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationLimitInterpolator(Interpolator t) {
            this.mRotationLimitInterpolator = t;
            return this;
        }

        /**
         *  Set Limit Rotation X.
         *
         * @param t Rotation X value
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationLimitX(float t) {
            this.mRotationLimitX = t;
            return this;
        }

        /**
         *  Set Limit Rotation Y.
         *
         * @param t Rotation Y value
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationLimitY(float t) {
            this.mRotationLimitY = t;
            return this;
        }

        /**
         *  Set Origin Rotation X.
         *
         * @param t Rotation X value
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationOriginX(float t) {
            this.mRotationOriginX = t;
            return this;
        }

        /**
         *  Set Origin Rotation Y.
         *
         * @param t Rotation Y value
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationOriginY(float t) {
            this.mRotationOriginY = t;
            return this;
        }

        /**
         *  Set Rotation Zero Duration.
         *
         * @param t Rotation Zero Duration value
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationZeroDuration(int t) {
            this.mRotationZeroDuration = t;
            return this;
        }

        /**
         *  Set Rotation Zero Interpolator.
         *
         * @param t Interpolator
         * @return Reference of the RotationAnimationParam
         */
        public RotationAnimationParam setRotationZeroInterpolator(Interpolator t) {
            this.mRotationZeroInterpolator = t;
            return this;
        }

    }

    /**
     * Static Method: get scale animation object.
     *
     * @param view Target view which needs scale
     * @param beginScaleSize animation begin scale
     * @param endScaleSize animation end scale
     * @param duration set value to duration in ms
     * @param interpolator movement interpolator
     * @return scale animator object
     */
    public static ValueAnimator getScaleAnimation(final View view, float beginScaleSize, float endScaleSize,
                                                  int duration, Interpolator interpolator) {
        // An empty ValueAnimator instead of null lets callers chain and start it without a check.
        if (null == view || null == interpolator) {
            Logger.warn("AnimationHelper ", "getScaleAnimation view or interpolator is null");
            return new ValueAnimator();
        }
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY,
                beginScaleSize, endScaleSize);
        scaleAnim.setDuration(duration);
        scaleAnim.setInterpolator(interpolator);
        // The blur view's scale flag brackets the animation. Cancel also reports end to listeners,
        // so the flag is cleared on cancel too.
        scaleAnim.addListener(new AnimStatusListenerAdapter("AnimationHelper _ScaleAnim") {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (view instanceof BlurBackground) {
                    ((BlurBackground) view).setIsInScaleAnimation(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (view instanceof BlurBackground) {
                    ((BlurBackground) view).setIsInScaleAnimation(false);
                }
            }
        });
        return scaleAnim;
    }

    /**
     * get zoom in animation set
     *
     * @param target View object
     * @return AnimationSet object
     */
    public static AnimationSet getZoomInAnimation(View target) {
        // A null target gets an empty set so the caller can still start it.
        if (target == null) {
            return new AnimationSet(true);
        }
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.57f, 0.51f, 0.09f, 0.99f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(interpolator);

        // The pivot is given in absolute pixels at the view's centre, e.g. width 200 gives pivot x
        // 100. A view not yet laid out has width 0, so the pivot falls at its top-left.
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.ABSOLUTE, target.getWidth() / 2.0f,
                Animation.ABSOLUTE, target.getHeight() / 2.0f);
        animation.setDuration(300);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get zoom out animation set
     *
     * @param target View object
     * @param hasOpenFolder true to start from scale 1.2 instead of 1.5
     * @return AnimationSet object
     */
    public static AnimationSet getZoomOutAnimation(View target, boolean hasOpenFolder) {
        if (target == null) {
            return new AnimationSet(true);
        }
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.57f, 0.51f, 0.09f, 0.99f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(interpolator);

        // The open-folder case starts closer to normal size: 1.2 shrinks back 20% instead of 50%.
        float scaleFactor = hasOpenFolder ? 1.2f : 1.5f;
        Animation animation = new ScaleAnimation(scaleFactor, 1.0f, scaleFactor, 1.0f,
                Animation.ABSOLUTE, target.getWidth() / 2.0f,
                Animation.ABSOLUTE, target.getHeight() / 2.0f);
        animation.setDuration(300);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);
        return animationSet;
    }

    /**
     * get translate up animation set.
     *
     * @param offsetY  translate offset
     * @return AnimationSet
     */
    public static AnimationSet getTranslateUpAnimation(int offsetY) {
        AnimationSet animationSet = new AnimationSet(true);
        // A positive offsetY moves the view up by that many pixels; a negative one moves it down.
        Animation animation = new TranslateAnimation(0, 0, 0, -(float) offsetY);
        animation.setDuration(300);
        animationSet.addAnimation(animation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get translate down animation set.
     *
     * @param offsetY  translate offset
     * @return AnimationSet
     */
    public static AnimationSet getTranslateDownAnimation(int offsetY) {
        AnimationSet animationSet = new AnimationSet(true);
        // The view starts offsetY px above its position and drops back into place, mirroring
        // getTranslateUpAnimation.
        Animation animation = new TranslateAnimation(0, 0, -(float) offsetY, 0);
        animation.setDuration(300);
        animationSet.addAnimation(animation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get rotation animation set.
     *
     * @return AnimationSet
     */
    public static AnimationSet getRotateAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // The swing runs from -15° to +15° around the view's centre. repeatCount 3 means the 100
        // ms swing runs four times in all. With the default restart mode, each repeat jumps back
        // to -15°.
        Animation animation = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(3);
        animationSet.addAnimation(animation);
        animationSet.setZAdjustment(Animation.ZORDER_TOP);

        return animationSet;
    }

    /**
     * get slide down animation for each view in views, running synchronously.
     *
     * @param offsetY  translate offset
     * @param views slide down the views which need doing slide down animation
     * @return AnimatorSet
     */
    public static AnimatorSet getSyncSlideDownAnimForViews(int offsetY, View... views) {
        // A null varargs array yields an empty set. An empty array yields a set with no children.
        if (views == null) {
            Logger.err("AnimationHelper ", "getSyncSlideDownAnimForViews view is null");
            return new AnimatorSet();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Every view starts offsetY px above its laid-out position and ends at translationY 0.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", -offsetY, 0);
        ObjectAnimator[] objectAnimators = new ObjectAnimator[views.length];
        int i = 0;
        for (View view : views) {
            objectAnimators[i++] = ObjectAnimator.ofPropertyValuesHolder(view, pvhY);
        }
        animatorSet.playTogether(objectAnimators);
        // Duration on the set overrides each child's duration, so all views move together for 300
        // ms.
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * getScaleAnimate.
     *
     * @param view view
     * @param alert peak scale value reached before scaling back
     * @return the AnimatorSet of scale
     */
    public static AnimatorSet getScaleAnimate(View view, float alert) {
        AnimatorSet zoomAnim = new AnimatorSet();
        // Without a launcher or workspace the edit-mode target scale cannot be read (nor the
        // interpolator loaded), so an empty set is returned.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return zoomAnim;
        }

        // Only an end value is given, so zoomIn starts from whatever scale the view has now.
        ObjectAnimator zoomIn = ObjectAnimator.ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY, alert);
        zoomIn.setDuration(200);
        zoomIn.setInterpolator(AnimationUtils.loadInterpolator(Launcher.getLauncher(), com.huawei.android.launcher.R.interpolator.sharp_curve));
        zoomIn.addListener(new AnimStatusListenerAdapter("AnimationHelper _ZoomInAnim"));
        if (WallpaperUtil.isUseRealtimeBlur()) {
            // keep the form preview's edit scale in step with every frame
            zoomIn.addUpdateListener(updateZoomAnimScaleListener(view));
        }

        // zoomOut settles at the edit-mode shrink factor when in edit mode, otherwise at 1.0. This
        // keeps the view matching the rest of the workspace.
        ObjectAnimator zoomOut = ObjectAnimator.ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY, alert,
            Launcher.getLauncher().isInEditMode() ? Launcher.getLauncher().getWorkspace().getEditModeShrinkFactor() : 1.0F);
        zoomOut.setDuration(800);
        zoomOut.setInterpolator(Interpolators.OVERSHOOT_0_4);
        zoomOut.addListener(new AnimStatusListenerAdapter("AnimationHelper _ZoomOutAnim"));
        if (WallpaperUtil.isUseRealtimeBlur()) {
            // keep the form preview's edit scale in step with every frame
            zoomOut.addUpdateListener(updateZoomAnimScaleListener(view));
        }
        // The sequence runs 200 ms up to alert, then 800 ms back with overshoot: 1000 ms in total.
        zoomAnim.play(zoomIn).before(zoomOut);
        // The listener sits on the whole set, so the blur view is flagged as scaling for the full
        // 1000 ms, not per leg.
        zoomAnim.addListener(getShapeChangeAnimAdapter(view));
        return zoomAnim;
    }

    /**
     * The animated scale is pushed into the preview's cell layout on each frame. invalidate()
     * makes it redraw with the new value. Views other than FormCombinationPreview are left alone.
     */
    private static ValueAnimator.AnimatorUpdateListener updateZoomAnimScaleListener(View view){
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() instanceof Float) {
                    float value = (float) animation.getAnimatedValue();
                    if (view instanceof FormCombinationPreview) {
                        ((FormCombinationPreview) view).getCellLayout().setInEditSheetScale(value);
                        ((FormCombinationPreview) view).getCellLayout().invalidate();
                    }
                }
            }
        };
    }

    /**
     * Scale the view from (fromX, fromY) to (toX, toY).
     *
     * @param view target view
     * @param fromX start scale x
     * @param toX end scale x
     * @param fromY start scale y
     * @param toY end scale y
     * @return the scale animator
     */
	public static Animator getScaleAnimator(View view, float fromX, float toX,
            float fromY, float toY) {
        // This drives a 0 to 1 fraction rather than the scale properties, so X and Y can use
        // different ranges.
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(200);
        anim.setInterpolator(AnimationUtils.loadInterpolator(Launcher.getLauncher(), com.huawei.android.launcher.R.interpolator.sharp_curve));
        anim.addUpdateListener(animation -> {
            // getAnimatedFraction already has the interpolator applied. For example, from 1.0 to
            // 1.2 at fraction 0.5 gives scale 1.1.
            final float progress = animation.getAnimatedFraction();
            view.setScaleX(fromX + (toX - fromX) * progress);
            view.setScaleY(fromY + (toY - fromY) * progress);
        });
        return anim;
    }

    /**
     * getShapeChangeAnimAdapter.
     *
     * @param view view whose scale animation state is tracked
     * @return the AnimatorListenerAdapter marking the view as in scale animation
     */
    public static AnimatorListenerAdapter getShapeChangeAnimAdapter(View view) {
        // This has the same start and end handling as the listener in getScaleAnimation. It is
        // used where the flag must span a whole AnimatorSet.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (view instanceof BlurBackground) {
                    ((BlurBackground) view).setIsInScaleAnimation(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (view instanceof BlurBackground) {
                    ((BlurBackground) view).setIsInScaleAnimation(false);
                }
            }
        };
    }

    /**
     * doFadeInAnimation.
     *
     * @param view view to fade in from transparent
     */
    public static void doFadeInAnimation(View view) {
        if (null == view) {
            return;
        }
        // Alpha is set to 0 before starting so the view does not show fully opaque before the
        // first frame.
        view.setAlpha(0.0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        fadeIn.setDuration(200);
        fadeIn.start();
    }

    /**
     * Check whether the workspace page slide animation is normal.
     * Returns true when the launcher or workspace is unavailable.
     */
    public static boolean isPageSlideAnimationNormal() {
        Launcher launcher = Launcher.getLauncher();
        // An unavailable launcher or workspace counts as normal, so callers fall back to their
        // regular animation path.
        return launcher == null || launcher.getWorkspace() == null ||
            launcher.getWorkspace().isPageSlideAnimationNormal();
    }
}
