/*
 * Builds one alpha ObjectAnimator for a view in the constructor and runs it when startAnimation is
 * called. For blurred images, alpha moves fully between 0 and 1 over 350 ms. For other views,
 * alpha moves between full opacity and 0.4 over 500 ms, with a different interpolator for each
 * direction.
 */
package com.huawei.android.launcher.castworkspace.component.folderanim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.android.launcher.castworkspace.utils.AnimUtils;
import com.huawei.android.launcher.castworkspace.utils.Logger;

/**
 * This class offer Animation to change view's alpha
 *
 */
public class FadeInOutAnimation {
    private static final String TAG = "FadeInOutAnimation";
    private static final int BLUR_IMAGE_ANIM_DURATION = 350;

    private static final int VIEW_ANIM_DURATION = 500;

    /**
     * For non-blur views, a fade-in runs from this value down to END_NON_BLUR_ALPHA, dimming the
     * view to 0.4, and a fade-out raises it back from 0.4 to this value.
     */
    private static final float START_NON_BLUR_ALPHA = 1.0f;

    private static final float END_NON_BLUR_ALPHA = 0.4f;

    private View mTargetView;

    /**
     * This default has no target or values, so startAnimation does not start it when the
     * constructor returned early on a null view.
     */
    private ObjectAnimator mAnim = new ObjectAnimator();

    public FadeInOutAnimation(View view, boolean isFadeIn, boolean blur) {
        if (view == null) {
            Logger.warn(TAG, "target view is null");
            return;
        }
        mTargetView = view;
        if (blur) {
            generateBlurImageAnimations(isFadeIn);
        } else {
            generateOtherAlphaAnimations(isFadeIn);
        }
    }

    /**
     * Starts the animation.
     */
    public void startAnimation() {
        // A null target means the constructor returned before building an animator, so there is
        // nothing to run.
        if (mTargetView == null) {
            return;
        }
        mAnim.start();
    }

    /*
     * For blur image alpha transition
     */
    private void generateBlurImageAnimations(boolean isFadeIn) {
        PropertyValuesHolder alpha;
        // Both directions give an explicit start value, so the view jumps to that alpha when the
        // animator starts, whatever its current alpha.
        if (isFadeIn) {
            alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        } else {
            alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        }

        mAnim = ObjectAnimator.ofPropertyValuesHolder(mTargetView, alpha);
        mAnim.setDuration(BLUR_IMAGE_ANIM_DURATION);
        mAnim.setInterpolator(AnimUtils.loadInterpolator(mTargetView.getContext(), com.huawei.android.launcher.R.interpolator.sharp_curve));
    }

    /*
     * For other views alpha transition
     */
    private void generateOtherAlphaAnimations(boolean isFadeIn) {
        // Fade-in uses the friction25 curve and fade-out uses FastOutSlowInInterpolator; both
        // directions share the 500 ms duration set below.
        if (isFadeIn) {
            mAnim = ObjectAnimator.ofFloat(mTargetView, "alpha", START_NON_BLUR_ALPHA, END_NON_BLUR_ALPHA);
            mAnim.setInterpolator(AnimUtils.loadInterpolator(mTargetView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
        } else {
            mAnim = ObjectAnimator.ofFloat(mTargetView, "alpha", END_NON_BLUR_ALPHA, START_NON_BLUR_ALPHA);
            mAnim.setInterpolator(new FastOutSlowInInterpolator());
        }
        mAnim.setDuration(VIEW_ANIM_DURATION);
    }
}
