/*
 * Builds the animators that open and close a popup container and collapse a notification row,
 * adding each to a caller-supplied list or set rather than starting it. Open and close each have a
 * scale builder and an alpha builder, so both halves can go into one list and run together. The
 * three interpolators are static and loaded from a launcher context when the class first
 * initializes, while durations are read from integer resources on every call. Each builder adds
 * nothing when its view or collection is null.
 */
package com.huawei.android.launcher.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;

import java.util.List;

public class PopupContainerAnimationHelper {
    private static final Interpolator FRICTION_CURVE_INTERPOLATOR = AnimationUtils.loadInterpolator(Launcher.getLauncher(), com.huawei.android.launcher.R.interpolator.friction25);
    private static final Interpolator SHARP_CURVE_INTERPOLATOR = AnimationUtils.loadInterpolator(Launcher.getLauncher(), com.huawei.android.launcher.R.interpolator.sharp_curve);
    // Custom overshoot curve used when the popup container scales open
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator() {
        @Override
        public float getInterpolation(final float t) {
            // Shifting t by one makes the curve pass through 0 at t = 0 and 1 at t = 1. Between
            // those points it rises above 1: at t = 0.5, t2 = -0.5 gives 0.25 * (1.15 * -0.03125 +
            // 0.15) + 1, about 1.029.
            final float t2 = t - 1.0f;
            return t2 * t2 * (1.15f * t2 * t2 * t2 * t2 * t2 + 0.15f) + 1.0f;
        }
    };

    public static void buildOpenContainerScaleAnimator(View view, List<Animator> animList) {
        ObjectAnimator scaleAnim;
        if (!(view == null || animList == null || Launcher.getLauncher() == null)) {
            // Scale is forced to zero before the animator is built, so the view stays hidden until
            // the animation starts.
            view.setScaleX(0.0f);
            view.setScaleY(0.0f);
            scaleAnim = LauncherAnimUtils.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, new float[]{0.0f, 1.0f}));
            scaleAnim.setInterpolator(OVERSHOOT_INTERPOLATOR);
            scaleAnim.setDuration(Launcher.getLauncher().getResources().getInteger(R.integer.config_deepShortcutOpenDuration));
            scaleAnim.addListener(new AnimStatusListenerAdapter("PopupContainerAnimationHelper _animateOpen"));
            animList.add(scaleAnim);
        }
    }

    public static void buildOpenContainerAlphaAnimator(View view, List<Animator> animList) {
        if (!(view == null || animList == null || Launcher.getLauncher() == null)) {
            view.setAlpha(0.0f);
            // With a single value, ObjectAnimator starts from the alpha the view has when the
            // animation begins, which is the zero set above. The fade therefore runs from 0 to 0.9
            // and never reaches full opacity.
            ValueAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0.9f});
            alphaAnim.setInterpolator(FRICTION_CURVE_INTERPOLATOR);
            alphaAnim.setDuration(Launcher.getLauncher().getResources().getInteger(R.integer.config_blurViewOpenDuration));
            animList.add(alphaAnim);
        }
    }

    public static void buildCloseContainerScaleAnimator(View view, List<Animator> animList) {
        ObjectAnimator scaleAnim;
        if (!(view == null || animList == null || Launcher.getLauncher() == null)) {
            // Both endpoints are given explicitly, so the close animation starts from full size
            // even if an open animation was interrupted part way.
            scaleAnim = LauncherAnimUtils.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, new float[]{1.0f, 0.0f}));
            scaleAnim.setInterpolator(SHARP_CURVE_INTERPOLATOR);
            scaleAnim.setDuration(Launcher.getLauncher().getResources().getInteger(R.integer.config_deepShortcutCloseDuration));
            scaleAnim.addListener(new AnimStatusListenerAdapter("PopupContainerAnimationHelper _animateClose"));
            animList.add(scaleAnim);
        }
    }

    public static void buildCloseContainerAlphaAnimator(View view, List<Animator> animList) {
        if (!(view == null || animList == null || Launcher.getLauncher() == null)) {
            ObjectAnimator alphaAnim = new ObjectAnimator();
            alphaAnim.setTarget(view);
            alphaAnim.setInterpolator(FRICTION_CURVE_INTERPOLATOR);
            // Only an end value is given, so the fade starts from the current alpha, for example
            // 0.9 after a finished open.
            alphaAnim.setValues(new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.0f})});
            alphaAnim.setDuration(Launcher.getLauncher().getResources().getInteger(R.integer.config_deepShortcutCloseDuration));
            animList.add(alphaAnim);
        }
    }

    public static void playRemoveAnim4Notification(final View view, AnimatorSet animatorSet, int delayRemoveDuration, final int deleteHeight) {
        if (view != null && animatorSet != null) {
            // The value falls from 1 to 0 and scales deleteHeight. With deleteHeight 120 and a
            // value of 0.5, both margins become 60.
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f}).setDuration(delayRemoveDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    // Views whose layout params carry no margins are left unchanged on every
                    // frame.
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                        mlp.bottomMargin = (int) (((Float) animation.getAnimatedValue()).floatValue() * ((float) deleteHeight));
                        mlp.topMargin = (int) (((float) deleteHeight) * ((Float) animation.getAnimatedValue()).floatValue());
                        // Writing the params back requests a new layout, so the shrinking margins
                        // take effect on each frame.
                        view.setLayoutParams(mlp);
                    }
                }
            });
            // The animator is only registered with the set, and the caller has to start the set
            // for anything to run.
            animatorSet.play(animator);
        }
    }
}
