/*
 * Animates switching the front page of a form stack. The fade-out list slides the current page up
 * by the stack's top bar height, shrinks it toward the stack's second-form scale under a rising
 * mask overlay, and fades the stack title out and back in. When the view passed as fadeInView is
 * not the target, the list also shrinks that view to 0.8 while it fades. The fade-in list acts on
 * the target view: it scales it from 1.05 through 0.97 to 1.0, fades its foreground in and briefly
 * raises its pocket card view, then removes that pocket view. startAnimation starts both sets
 * together, the second after 100 ms, and runs the caller's runnable when the second ends; some
 * animators start a follow-up from their end listener, outside any set.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.AbilityFormCardView;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * toggle页面动画效果工具类
 *
 */
public class FormStackToggleAnimator {

    /**
     * 设置发起toggle动画
     *
     * @param stackView stackView
     * @param fadeOutView fadeOutView
     * @param fadeInView fadeInView
     * @param targetView targetView
     * @param runnable runnable
     */
    public static void startAnimation(AbilityFormStackView stackView, View fadeOutView, View fadeInView,
        View targetView, Runnable runnable) {
        // A null stack view returns before anything starts, so the runnable is never run in that
        // case.
        Logger.info("FormStackToggleAnimator", "startAnimation");
        if (stackView == null) {
            return;
        }
        // The height is read once here and fixed as the slide distance for the whole animation.
        int topHeight = stackView.getTopBarHeight();

        // 当前页面淡出动画
        AnimatorSet fadeOutSet = LauncherAnimUtils.createAnimatorSet();
        // When fadeOutView or fadeInView is null this list is empty and the set plays nothing, but
        // the fade-in set below still starts and still runs the runnable at its end.
        fadeOutSet.playTogether(getFadeOutAnimations(stackView, fadeOutView, fadeInView, targetView, topHeight));
        fadeOutSet.start();

        // 切换目标页面淡入动画
        AnimatorSet fadeInSet = LauncherAnimUtils.createAnimatorSet();
        fadeInSet.playTogether(getFadeInAnimations(targetView));
        // 淡入动画延时启动
        fadeInSet.setStartDelay(100);
        // With the timings below the set ends about 650 ms after this call: the 100 ms delay plus
        // the foreground fade's 50 ms delay and 500 ms duration. The settle scale started from a
        // listener is not part of the set and can still be running when the runnable fires.
        fadeInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.info("FormStackToggleAnimator", "startAnimation:onAnimationEnd");
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        fadeInSet.start();
    }

    /**
     * Builds unstarted animators for the page leaving the front and, unless that view is also the
     * target, for the view passed as fadeInView.
     */
    private static List<Animator> getFadeOutAnimations(AbilityFormStackView stackView, View fadeOutView,
        View fadeInView, View targetView, int topHeight) {
        // Any null view yields an empty list, which playTogether accepts as nothing to play.
        if (stackView == null || fadeOutView == null || fadeInView == null) {
            return new ArrayList<>(0);
        }
        Logger.info("FormStackToggleAnimator", "getFadeOutAnimations:topHeight=" + topHeight);
        // 位移动画
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(fadeOutView, "translationY", 0, -topHeight);
        // Slides from 0 to -topHeight; a 120 px bar, for example, moves the page 120 px up.
        moveAnim.setDuration(500);
        moveAnim.setInterpolator(Curves.FRICTION_CURVES);
        // 缩放动画
        ValueAnimator scaleAnimator = getScaleValueAnimator(fadeOutView, Curves.FRICTION_CURVES,
            500, 1.0f, stackView.getSecondFormInitScale());
        // 出现蒙层
        ValueAnimator maskAlphaValueAnimator = getMaskAlphaValueAnimator(fadeOutView, stackView.getMaskPaint(),
            500, 0, 0.8980392f);
        // 文字消失动画
        ValueAnimator textAlphaAnimator = getTextAlphaAnimator(stackView);

        // 切换目标页面浮动缩小动画
        ValueAnimator fadeInScaleAnimator = getScaleValueAnimator(fadeInView, Curves.SHARP,
            500, stackView.getSecondFormInitScale(), 0.8f);
        // 卡片透明度消失动画
        ValueAnimator alphaFadeAnimator =
            getSecondAlphaValueAnimator(fadeInView, stackView.getMaskPaint(), 0.8980392f, 0);
        // 切换页面即目标页面时，不执行缩小和透明度消失动画
        if (fadeInView.equals(targetView)) {
            // Here the target keeps its scale and alpha, but both of its animators were already
            // built above, and getSecondAlphaValueAnimator has already set the mask paint on it if
            // it is an IAbilityFormContainer.
            return Arrays.asList(moveAnim, scaleAnimator, textAlphaAnimator, maskAlphaValueAnimator);
        }

        return Arrays.asList(moveAnim, scaleAnimator, textAlphaAnimator, maskAlphaValueAnimator, fadeInScaleAnimator,
            alphaFadeAnimator);
    }

    /**
     * Returns only the 300 ms fade-out. Its end listener notifies the stack's page switch listener
     * with the current page and only then starts the 300 ms fade-in, so the title is hidden while
     * the page change is announced. The set waits only for the first half.
     */
    private static ValueAnimator getTextAlphaAnimator(AbilityFormStackView stackView) {
        // 文字消失动画
        ValueAnimator textAlphaAnimator = getTextAlphaValueAnimator(stackView, Curves.FRICTION_CURVES,
            300, 1.0f, 0f);
        ValueAnimator fadeInTextAlphaAnimator =
            getTextAlphaValueAnimator(stackView, Curves.FRICTION_CURVES, 300,
                0f, 1.0f);
        textAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (stackView != null) {
                    stackView.notifyPageSwitchListener(stackView.getCurrentPage());
                }
                // 文字出现动画
                fadeInTextAlphaAnimator.start();
            }
        });
        return textAlphaAnimator;
    }

    /**
     * Works on the target view, which startAnimation passes in here. The 250 ms scale from 1.05 to
     * 0.97 starts a 350 ms settle to 1.0 from its end listener. The foreground fades from 0 to 1
     * over 500 ms after a 50 ms delay, and the pocket card alpha rises from 0 to 0.5 over 300 ms.
     */
    private static List<Animator> getFadeInAnimations(View fadeInView) {
        // A null view gives an empty list, so the fade-in set ends right after its start delay and
        // the runnable runs with no visual change.
        if (fadeInView == null) {
            return new ArrayList<>(0);
        }
        Logger.info("FormStackToggleAnimator", "getFadeInAnimations");
        // 浮动展开效果
        Animator scaleAnimator = getScaleValueAnimator(fadeInView, Curves.SHARP,
            250, 1.05f, 0.97f);
        ValueAnimator afterScaleAnimator = getScaleValueAnimator(fadeInView, Curves.SHARP,
            350, 0.97f, 1.0f);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Started by hand, so this animator does not count toward the set's end.
                afterScaleAnimator.start();
                Logger.info("FormStackToggleAnimator", "getFadeInAnimations-scaleAnimator:onAnimationEnd");
            }
        });
        // 卡片透明度出现动画
        ValueAnimator intAlphaAnimator =
            getFadeInTargetAlphaValueAnimator(fadeInView, 500, 0f, 1.0f);
        intAlphaAnimator.setStartDelay(50);
        // 暂存卡片透明度动画
        ValueAnimator stashViewAlphaAnimator =
            getFadInMaskAlphaValueAnimator(fadeInView, 300, 0f, 0.5f);

        return Arrays.asList(scaleAnimator, intAlphaAnimator, stashViewAlphaAnimator);
    }

    /**
     * The content view is found once when the animator is built. The child tagged pocketCardView
     * is looked up again on every frame, because onFadeInAnimationEnd may remove it; a missing
     * child just makes the frame do nothing.
     */
    private static ValueAnimator getFadInMaskAlphaValueAnimator(View fadeInView, int duration, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.setInterpolator(Curves.FRICTION_CURVES);
        AbilityFormCardView contentView = fadeInView.findViewById(R.id.ability_form_host_view_content);
        animator.addUpdateListener((animationUpdate) -> {
            Object value = animationUpdate.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float progress = (float) value;
            if (contentView != null) {
                View pocketView = contentView.findViewWithTag("pocketCardView");
                if (pocketView != null) {
                    pocketView.setAlpha(progress);
                }
            }
        });
        return animator;
    }

    /**
     * Whether this fade ends or is cancelled, it hands off to onFadeInAnimationEnd, so either way
     * the page is left at full alpha and without its pocket view.
     */
    private static ValueAnimator getFadeInTargetAlphaValueAnimator(View fadeInView, int duration, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.setInterpolator(Curves.FRICTION_CURVES);
        // Looked up once; if absent, frames change nothing but the end handler still runs.
        View foregroundView = fadeInView.findViewById(R.id.ability_form_host_view_foreground);
        animator.addUpdateListener((animationUpdate) -> {
            Object value = animationUpdate.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float progress = (float) value;
            if (foregroundView != null) {
                foregroundView.setAlpha(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onFadeInAnimationEnd(fadeInView, foregroundView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onFadeInAnimationEnd(fadeInView, foregroundView);
            }
        });
        return animator;
    }

    /**
     * Forces the final state: the page and its foreground go to alpha 1, then the tagged pocket
     * view is removed from the content view. If the content view holds no such child, an error is
     * logged and nothing is removed.
     */
    private static void onFadeInAnimationEnd(View fadeInView, View foregroundView) {
        Logger.info("FormStackToggleAnimator", "onFadeInAnimationEnd");
        fadeInView.setAlpha(1.0f);
        if (foregroundView != null) {
            foregroundView.setAlpha(1.0f);
        }
        AbilityFormCardView contentView = fadeInView.findViewById(R.id.ability_form_host_view_content);
        if (contentView != null) {
            View pocketView = contentView.findViewWithTag("pocketCardView");
            if (pocketView != null) {
                contentView.removeView(pocketView);
            } else {
                Logger.err("FormStackToggleAnimator", "onFadeInAnimationEnd pocketCardView is null");
            }
        }
    }

    /**
     * The mask paint is set on the view only when it is an IAbilityFormContainer. Each frame then
     * turns the float into an int overlay alpha as progress times 255, truncated, so 0.5 gives
     * 127. For any other view the animator runs with no visible effect.
     */
    private static ValueAnimator getMaskAlphaValueAnimator(View view, Paint maskPaint, int duration,
        float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.setInterpolator(Curves.FRICTION_CURVES);
        IAbilityFormContainer formContainerView = null;
        if (view instanceof IAbilityFormContainer) {
            formContainerView = (IAbilityFormContainer) view;
            formContainerView.setMaskPaint(maskPaint);
        }
        IAbilityFormContainer finalFormContainerView = formContainerView;
        animator.addUpdateListener((animationUpdate) -> {
            Object value = animationUpdate.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float progress = (float) value;
            if (finalFormContainerView != null) {
                finalFormContainerView.drawMaskOverlay((int) (progress * 255.0f));
            }
        });
        return animator;
    }

    /**
     * Writes the same value to scaleX and scaleY, so the view scales uniformly about its pivot; a
     * null view leaves every frame empty.
     */
    private static ValueAnimator getScaleValueAnimator(View view, TimeInterpolator timeInterpolator, int duration,
        float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.setInterpolator(timeInterpolator);
        animator.addUpdateListener((animationUpdate) -> {
            Object value = animationUpdate.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float progress = (float) value;
            if (view != null) {
                view.setScaleX(progress);
                view.setScaleY(progress);
            }
        });
        return animator;
    }

    /**
     * Handles the mask like getMaskAlphaValueAnimator, but with a fixed 250 ms duration. The same
     * value also becomes the view's own alpha, so the mask and the card fade together.
     */
    private static ValueAnimator getSecondAlphaValueAnimator(View secondFormView, Paint maskPaint, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(250);
        animator.setInterpolator(Curves.FRICTION_CURVES);
        IAbilityFormContainer formContainerView = null;
        if (secondFormView instanceof IAbilityFormContainer) {
            formContainerView = (IAbilityFormContainer) secondFormView;
            formContainerView.setMaskPaint(maskPaint);
        }
        IAbilityFormContainer finalFormContainerView = formContainerView;
        animator.addUpdateListener((animationUpdate) -> {
            Object value = animationUpdate.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float progress = (float) value;
            if (finalFormContainerView != null) {
                finalFormContainerView.drawMaskOverlay((int) (progress * 255.0f));
            }
            if (secondFormView != null) {
                secondFormView.setAlpha(progress);
            }
        });
        return animator;
    }

    /**
     * The title view is resolved once through the stack's content info and stack group. If any
     * link is null, the animator still runs for its full duration but changes nothing.
     */
    private static ValueAnimator getTextAlphaValueAnimator(AbilityFormStackView stackView,
        TimeInterpolator timeInterpolator, int duration, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.setInterpolator(timeInterpolator);
        BubbleTextView rootView = null;
        if (stackView != null && stackView.getContentInfo() != null &&
            stackView.getContentInfo().getStackGroup() != null) {
            rootView = stackView.getContentInfo().getStackGroup().getTitleView();
        }
        BubbleTextView finalImageView = rootView;
        animator.addUpdateListener((animationUpdate) -> {
            Object value = animationUpdate.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float progress = (float) value;
            if (finalImageView != null) {
                finalImageView.setAlpha(progress);
            }
        });
        return animator;
    }
}
