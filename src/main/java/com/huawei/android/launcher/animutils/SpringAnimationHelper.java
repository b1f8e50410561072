package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.animation.physical.interpolator.PhysicalInterpolatorBase;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.util.Locale;

/**
 * Spring based click scale animations for icons and cards.
 *
 */
public class SpringAnimationHelper {
    private static final String TAG = "SpringAnimationHelper ";
    /**
     * Shared by every caller. Only clickForScaleAnim writes it, so it holds the last click
     * animation's duration and is 0 before any call.
     */
    private static long mDurationTime;

    /**
     * default click SpringAnim
     *
     * @param target The view to be animated.
     * @param from Starting scale of the view.
     * @param to Ending scale of the view after animation.
     * @param maxDurationValue Upper bound of the animation duration.
     * @return the animation object.
     */
    public static Animator clickForScaleAnim(View target, float from, float to, int maxDurationValue) {
        return clickForScaleAnim(target, from, to, maxDurationValue, null);
    }

    /**
     * general click SpringAnim, can be customized
     *
     * @param target The view to be animated.
     * @param from Starting scale of the view.
     * @param to Ending scale of the view after animation.
     * @param maxDurationValue Upper bound of the animation duration.
     * @param runnable Callback for when animation ends.
     * @return the animation object.
     */
    public static Animator clickForScaleAnim(final View target, final float from, final float to,
            int maxDurationValue, Runnable runnable) {
        // Returns null in performance-prefer mode or when from equals to, so callers must handle
        // null.
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return null;
        }
        if (Float.compare(from, to) == 0) {
            Logger.warn(TAG, " do not need to execute scale animation, "
                    + "fromScale is same as toScale:" + from);
            return null;
        }
        // The spring travels the distance between the two scales, e.g. from 1.0 to 0.9 gives about
        // 0.1.
        final float finalPosition = Math.abs(from - to);

        PhysicalInterpolatorBase<SpringInterpolator> physicInter =
                new SpringInterpolator(410.0f, 38.0f, finalPosition, 1.0f, 0.010f);

        // The duration is the shorter of the spring's own and maxDurationValue. A 400 ms spring
        // with a max of 300 runs for 300 ms.
        mDurationTime = (long) DataProcessUtil.getMinValue(physicInter.getDuration(), maxDurationValue);
        ObjectAnimator anim = ObjectAnimator.ofFloat(target,
                LauncherAnimUtils.SCALE_PROPERTY, from, to);

        anim.setInterpolator(physicInter);
        anim.setDuration(mDurationTime);
        anim.addListener(new AnimStatusListenerAdapter("SpringAnimationHelper _clickForScaleAnim") {

            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                // While the unlock animation runs, the target's pivot, scale and translation are
                // reset to identity at start.
                if (LauncherAnimUtils.isUnlockAnimationRunning() && target != null) {
                    target.resetPivot();
                    target.setScaleX(1.0f);
                    target.setScaleY(1.0f);
                    target.setTranslationX(0);
                    target.setTranslationY(0);
                }
                Logger.dbg(TAG, " clickForScaleAnim onAnimationStart");
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // Android calls onAnimationEnd after a cancel too, so the runnable also runs when
                // the animation is cancelled.
                if (runnable != null) {
                    runnable.run();
                }
                Logger.dbg(TAG, " clickForScaleAnim onAnimationEnd");
            }
        });
        anim.start();
        return anim;
    }

    /**
     * For widget, click SpringAnim
     *
     * @param view widget to be animated
     * @param from Starting scale of the widget
     * @param to Ending scale of the widget after animation.
     * @param listener Callback for when animation ends.
     * @param isAppFastLaunch whether to use the fast launch spring parameters
     * @return the animation object.
     */
    public static AnimatorSet startCardClickAnim(final View view, final float from, final float to,
            final AnimatorListenerAdapter listener, boolean isAppFastLaunch) {
        float[] scaleDatas = {from, to};
        return startCardClickAnim(view, scaleDatas, listener, isAppFastLaunch, null);
    }

    /**
     * For widget, click SpringAnim
     *
     * @param view widget to be animated
     * @param scaleDatas  to control widget scale, only two elements
     * @param listener Callback for when animation ends.
     * @param isAppFastLaunch whether to use the fast launch spring parameters
     * @param animator For widget, click Alpha Anim
     * @return the animation object.
     */
    public static AnimatorSet startCardClickAnim(final View view, final float[] scaleDatas,
            final AnimatorListenerAdapter listener, boolean isAppFastLaunch, ValueAnimator animator) {
        final float from;
        final float to;
        // A null array, or any length other than two, gives 1.0 to 1.0. That is zero travel, so
        // the method returns null.
        if (scaleDatas != null && scaleDatas.length == 2) {
            from = scaleDatas[0];
            to = scaleDatas[1];
        } else {
            from = 1.0f;
            to = 1.0f;
        }
        final float finalPosition = Math.abs(from - to);
        if (Float.compare(finalPosition, 0.0f) == 0) {
            return null;
        }

        // spring parameters of the click animation
        final float dampRatio;
        final float stiff;
        final float velocity;

        // Two fixed spring sets. The fast-launch set starts with zero velocity.
        if (isAppFastLaunch) {
            stiff = 240.0f;
            dampRatio = 28.0f;
            velocity = 0.0f;
        } else {
            stiff = 350.0f;
            dampRatio = 35.0f;
            velocity = 0.5f;
        }

        final AnimatorSet scaleAnimator = LauncherAnimUtils.createAnimatorSet();
        PhysicalInterpolatorBase<SpringInterpolator> physicInter =
                new SpringInterpolator(stiff, dampRatio, finalPosition, velocity, 0.003f);
        // Set on the AnimatorSet, so it applies to every child, including a passed alpha animator.
        scaleAnimator.setInterpolator(physicInter);

        final Animator scale = ObjectAnimator
                .ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY, from, to);
        scale.addListener(new AnimStatusListenerAdapter("SpringAnimationHelper _startCardClickAnim"));

        long duration = (long) physicInter.getDuration();
        // Capped at 250 ms, e.g. a 320 ms spring becomes 250. setDuration on the set overrides
        // each child's own duration.
        if (duration > 250L) {
            duration = 250L;
        }

        if (animator != null) {
            scaleAnimator.playTogether(scale, animator);
        } else {
            scaleAnimator.play(scale);
        }
        scaleAnimator.setDuration(duration);

        if (listener != null) {
            scaleAnimator.addListener(listener);
        }
        scaleAnimator.start();

        Logger.info(TAG, String.format(Locale.ENGLISH, "fromScale=%f, toScale=%f, duration=%d", from, to, duration));

        return scaleAnimator;
    }

    public static long getDurationTime() {
        return mDurationTime;
    }
}
