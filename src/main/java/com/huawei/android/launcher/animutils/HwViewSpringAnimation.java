/*
 * Builds spring animators that drive View properties, one per key of the inherited
 * mAnimatorArgsMaps, with keys set to ViewProperty ordinals by the property setters. Callers fill
 * the arguments through those setters, may mark the set as a background animation, and then call
 * composeAnimatorSet, which creates each animator and registers it through initAnimator.
 * updateFinalValueWithAnimation later finds those animators in mAnimatorsMaps by key and retargets
 * them, so it depends on composeAnimatorSet having run.
 */
package com.huawei.android.launcher.animutils;

import android.view.View;

import com.huawei.android.animation.HwSpringAnimator;
import com.huawei.android.launcher.monitor.BaseMonitor;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;

/**
 * View Spring HwAnimator
 *
 */
public class HwViewSpringAnimation extends HwSpringAnimation {
    /**
     * Copied onto each animator at compose time, so a change made through isBackgroundAnimation
     * after composeAnimatorSet does not reach animators already built.
     */
    private boolean mIsBackgroundAnimation = false;

    /**
     * compose config params and value
     */
    @Override
    public void composeAnimatorSet() {
        StringBuilder dumpMessage = new StringBuilder();
        for (Map.Entry<Integer, SpringAnimationArgs> map : mAnimatorArgsMaps.entrySet()) {
            SpringAnimationArgs springAnimationArgs = map.getValue();
            // A null entry yields a null target, which then fails the instanceof test below.
            Object target = springAnimationArgs == null ? null : springAnimationArgs.getTarget();
            // The first entry without a View target ends the loop, so later entries get no
            // animator.
            if (!(target instanceof View) || springAnimationArgs == null) {
                Logger.err("HwSpringAnimation-View", "composeAnimatorSet failed to get view or args");
                break;
            }
            View view = (View) target;
            int key = map.getKey();
            HwSpringAnimator animator = new HwSpringAnimator(view, key,
                springAnimationArgs.getValue().getTo(), springAnimationArgs.getResponse(),
                springAnimationArgs.getDampingRatio());
            // The delay and background flag are set before initAnimator registers the animator
            // with its from value.
            animator.setStartDelay(springAnimationArgs.getStartDelayTime());
            animator.setBackgroundAnimationFlag(mIsBackgroundAnimation);
            initAnimator(key, animator, springAnimationArgs.getValue().getFrom());
            dumpMessage.append("View prop: ");
            // The key indexes ViewProperty.values(), so it must be a valid ordinal.
            dumpMessage.append(ViewProperty.values()[map.getKey()]);
            dumpMessage.append(" object:");
            dumpMessage.append(animator);
            dumpMessage.append(" from:");
            dumpMessage.append(springAnimationArgs.getValue().getFrom());
            dumpMessage.append(" to:");
            dumpMessage.append(springAnimationArgs.getValue().getTo());
            dumpMessage.append(" response:");
            dumpMessage.append(springAnimationArgs.getResponse());
            dumpMessage.append(" damp:");
            dumpMessage.append(springAnimationArgs.getDampingRatio());
            dumpMessage.append(BaseMonitor.LINE_SEPARATOR);
        }
        if (!dumpMessage.toString().isEmpty()) {
            Logger.info("HwSpringAnimation-View", dumpMessage.toString());
        }
    }

    @Override
    public void updateFinalValueWithAnimation() {
        for (Map.Entry<Integer, SpringAnimationArgs> pair : mAnimatorArgsMaps.entrySet()) {
            HwSpringAnimator animator = mAnimatorsMaps.get(pair.getKey());
            SpringAnimationArgs springAnimationArgs = pair.getValue();
            // Stops at the first key without an animator and leaves later keys untouched. This
            // happens when a key was added after composeAnimatorSet ran, or when composing broke
            // off early.
            if (animator == null) {
                Logger.err("HwSpringAnimation-View",
                    "updateFinalValueWithAnimation failed to get animator " + pair.getKey());
                return;
            }
            // The listener is attached only if it is absent, so repeated retargets register it
            // once.
            if (animator.getListeners() == null
                || !animator.getListeners().contains(mAnimationListener)) {
                animator.addListener(mAnimationListener);
            }
            // Moves the spring toward the new to value, blending from its current motion over the
            // blending duration. The from value is only logged here.
            animator.updateFinalValue(springAnimationArgs.getValue().getTo(),
                springAnimationArgs.getResponse(), springAnimationArgs.getDampingRatio(),
                springAnimationArgs.getBlendingDuration());
            Logger.info("HwSpringAnimation-View",
                "View prop: " + ViewProperty.values()[pair.getKey()]
                    + " from:" + springAnimationArgs.getValue().getFrom() + " to:"
                    + springAnimationArgs.getValue().getTo() + " response:"
                    + springAnimationArgs.getResponse() + " damp:"
                    + springAnimationArgs.getDampingRatio() + " blending:"
                    + springAnimationArgs.getBlendingDuration());
        }
    }
    /**
     * Each setter keys its arguments by the ordinal of its ViewProperty. The window-crop setters
     * map left, top, right and bottom to the CROP_INSET properties.
     */
    @Override
    public void setScaleX(SpringAnimationArgs args) {
        setAnimation(ViewProperty.SCALE_X.ordinal(), args);
    }

    @Override
    public void setScaleY(SpringAnimationArgs args) {
        setAnimation(ViewProperty.SCALE_Y.ordinal(), args);
    }

    @Override
    public void setAlpha(SpringAnimationArgs args) {
        setAnimation(ViewProperty.ALPHA.ordinal(), args);
    }

    @Override
    public void setTranslationX(SpringAnimationArgs args) {
        setAnimation(ViewProperty.TRANSLATION_X.ordinal(), args);
    }

    @Override
    public void setTranslationY(SpringAnimationArgs args) {
        setAnimation(ViewProperty.TRANSLATION_Y.ordinal(), args);
    }

    @Override
    public void setRoundCornerRadius(SpringAnimationArgs args) {
        setAnimation(ViewProperty.ROUND_CORNER_RADIUS.ordinal(), args);
    }

    @Override
    public void setWindowCropL(SpringAnimationArgs args) {
        setAnimation(ViewProperty.CROP_INSET_LEFT.ordinal(), args);
    }

    @Override
    public void setWindowCropT(SpringAnimationArgs args) {
        setAnimation(ViewProperty.CROP_INSET_TOP.ordinal(), args);
    }

    @Override
    public void setWindowCropR(SpringAnimationArgs args) {
        setAnimation(ViewProperty.CROP_INSET_RIGHT.ordinal(), args);
    }

    @Override
    public void setWindowCropB(SpringAnimationArgs args) {
        setAnimation(ViewProperty.CROP_INSET_BOTTOM.ordinal(), args);
    }

    /**
     * Only stores the flag, which takes effect on animators created by the next
     * composeAnimatorSet.
     */
    @Override
    protected void isBackgroundAnimation(boolean flag) {
        mIsBackgroundAnimation = flag;
    }

    @Override
    public void release() {
    }
}
