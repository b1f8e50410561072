/*
 * Builds the soft-light unlock effect: the launcher's drag layer fades in while it zooms up to
 * full size. playAnimation adds an alpha animator and a scale animator to the set it is given,
 * then moves the state to INITIAL. It does not start the set. A listener on the set puts scale and
 * alpha back to 1 when it ends.
 */
package com.huawei.android.launcher.unlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.utils.Logger;

/**
 *  Soft light unlock animation
 *

 */
public class SoftLightUnlockAnimationManager extends NormalUnlockAnimationManager {
    SoftLightUnlockAnimationManager(Launcher launcher) {
        super(launcher);
    }

    /**
     * True only when soft-light animation is supported and the inherited isSupport check returns
     * false.
     */
    public static boolean isUnlockUseSoftLightAnim() {
        return LauncherAnimUtils.isSupportSoftLightAnim() && !isSupport();
    }

    @Override
    protected void playAnimation(AnimatorSet animatorSet, String reason) {
        // If the null checks below bail out, the set gets no animators, but the state is still set
        // to INITIAL.
        startIconAnimation(animatorSet);
        setState(UnlockAnimationState.INITIAL, reason);
    }

    private void startIconAnimation(AnimatorSet animatorSet) {
        if (mLauncher == null || animatorSet == null) {
            Logger.warn("SoftLightUnlockAnimationManager ", "startIconAnimation failed. null parameters");
            return;
        }
        // Alpha goes from 0 to 1 over 150 ms on the sharp curve, while scale goes from 0.65 to 1
        // over 450 ms. The fade therefore ends after the first third of the zoom.
        ValueAnimator alpha = LauncherAnimUtils.ofFloat(mLauncher.getDragLayer(), View.ALPHA,
                new float[]{0.0F, 1.0F});
        // interpolator resource ids
        Interpolator interpolator = AnimationUtils.loadInterpolator(mLauncher, com.huawei.android.launcher.R.interpolator.sharp_curve);
        long time = 150;
        alpha.setDuration(time).setInterpolator(interpolator);
        ObjectAnimator scale = LauncherAnimUtils.ofFloat(mLauncher.getDragLayer(),
                LauncherAnimUtils.SCALE_PROPERTY, new float[]{0.65F, 1.0F});
        interpolator = AnimationUtils.loadInterpolator(mLauncher, android.R.interpolator.fast_out_slow_in);
        time = 450;
        scale.setDuration(time).setInterpolator(interpolator);
        scale.addListener(new AnimStatusListenerAdapter("SoftLightUnlockAnimationManager _startIconAnimation"));
        // onAnimationEnd also runs after a cancel, so the drag layer is always left fully scaled
        // and opaque, never stuck part-way.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                View dragLayout = mLauncher.getDragLayer();
                if (dragLayout != null) {
                    dragLayout.setScaleX(1.0F);
                    dragLayout.setScaleY(1.0F);
                    dragLayout.setAlpha(1.0F);
                } else {
                    Logger.warn("SoftLightUnlockAnimationManager ", "onAnimationEnd failed, dragLayer is null");
                }
            }
        });
        // Both animators start together, so the set lasts as long as the longer one, 450 ms.
        animatorSet.playTogether(alpha, scale);
    }
}
