/*
 * Builds a scale-and-fade animator for a tapped view and adds it to an AnimatorSet the caller
 * supplies, and also reports the horizontal spacing between task pages. Starting the set is left
 * to whoever owns it.
 */
package com.huawei.android.launcher.productive.rencent.doublerecentsview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

public class PcDoubleRecentsViewAnimationUtil {
    static {
        new CubicBezierInterpolator(0.2f, 0.1f, 0.1f, 1f);
    }

    /**
     * Returns 0 for a null context; otherwise returns the task spacing from PcLayoutUtils,
     * truncated to int. The context is used only for the null check.
     */
    public static int getPageSpace(Context context) {
        if (context == null) {
            return 0;
        }
        return (int) PcLayoutUtils.getSpaceOfTaskX();
    }

    /**
     * scales and alpha each need at least two entries: index 0 is the start value and index 1 the
     * end value. Any further entries are ignored.
     */
    public static void startClickScaleAnim(final View view, float[] scales, AnimatorSet animatorSet,
            float[] alpha) {
        if (view == null || animatorSet == null || scales == null || alpha == null) {
            return;
        }
        if (scales.length < 2 || alpha.length < 2) {
            return;
        }
        final float fromScale = scales[0];
        final float toScale = scales[1];
        Logger.info("PcDoubleRecentsViewAnimationUtil ",
                "startClickScaleAnim fromScale:" + fromScale + " toScale:" + toScale
                        + " fromAlpha: " + alpha[0] + " toAlpha: " + alpha[1]);
        // If the start and end scales are equal, nothing is added, even when the alpha values
        // differ. For example, scales {1f, 1f} with alpha {0f, 1f} adds no animation.
        if (Float.compare(Math.abs(fromScale - toScale), 0) == 0) {
            return;
        }
        ValueAnimator scaleUpAnimator = PcLauncherAnimUtils.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(PcLauncherAnimUtils.SCALE_PROPERTY, fromScale, toScale),
                PropertyValuesHolder.ofFloat(View.ALPHA, alpha[0], alpha[1]));
        scaleUpAnimator.setDuration(350L);

        // On end, scale and alpha are reset to 1 rather than kept at toScale and alpha[1], so the
        // view does not hold the animated values afterwards.
        scaleUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
        });
        // The animator is only added to the set here; the caller must start it.
        animatorSet.playTogether(scaleUpAnimator);
    }
}
