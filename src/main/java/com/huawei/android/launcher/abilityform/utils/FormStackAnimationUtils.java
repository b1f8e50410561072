/*
 * Builds and starts two 200 ms property-animation sets for a popup view, both using the same
 * interpolator. startReMoveAnim runs scale and alpha between the given pairs together with a
 * shrink of the popup blur mask, and reports progress to the caller's listener. startRestoreAnim
 * runs scale, alpha and vertical translation together with a fade-in of a second host view. Both
 * methods expect pairs of exactly two values, which getAlphas and getScales produce, and quietly
 * do nothing on invalid input.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.popup.PopupBlurView;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

/**
 * 卡片动画相关
 *
 */
public class FormStackAnimationUtils {
    /**
     * 播放移除动画：缩放、透明度及遮罩缩放
     *
     * @param popupShowView PopupShowView
     * @param scalePoint 缩放点
     * @param alphaPoint 透明点
     * @param animatorListener 动画监听
     */
    public static void startReMoveAnim(View popupShowView, float[] scalePoint, float[] alphaPoint,
            AnimatorListenerAdapter animatorListener) {
        // Every argument is required; a null or any pair that is not exactly two values returns
        // without animating, so the caller's listener never fires.
        if (popupShowView == null || animatorListener == null || scalePoint == null || scalePoint.length != 2
                || alphaPoint == null || alphaPoint.length != 2) {
            return;
        }
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        // Duration and interpolator set on the set apply to every child animator, including the
        // mask animator, which sets neither itself.
        animatorSet.setDuration(200L);
        animatorSet.setInterpolator(Curves.IOS_INTERPOLATOR);
        // The caller's listener is attached to the whole set, so its callbacks reflect the
        // combined animation rather than any single animator.
        animatorSet.addListener(animatorListener);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(popupShowView, LauncherAnimUtils.SCALE_PROPERTY,
                scalePoint[0], scalePoint[1]);
        // Only the scale animator carries the status listener, labelled with this method's name.
        scaleAnimator.addListener(new AnimStatusListenerAdapter("startReMoveAnim"));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popupShowView, "alpha",
                alphaPoint[0], alphaPoint[1]);
        // All three animators run in parallel over the same 200 ms.
        animatorSet.playTogether(scaleAnimator, alphaAnimator, getMaskScaleAnimator());

        animatorSet.start();
    }

    /**
     * 遮罩缩放动画
     *
     * @return animator
     */
    private static ValueAnimator getMaskScaleAnimator() {
        // The mask scale runs from full size down to 40 percent.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.4f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The blur view is looked up again on every frame, so a frame where it is null is
                // simply skipped instead of failing.
                PopupBlurView popupBlurView = PopupContainerWithArrow.getBlurView();
                if (popupBlurView == null) {
                    return;
                }
                popupBlurView.updateScale((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    /**
     * 播放恢复动画：缩放、透明度、纵向平移及hostView透明度
     *
     * @param popupShowView PopupShowView
     * @param scalePoint 缩放点
     * @param alphaPoint 透明点
     * @param translatePoint 移动点
     * @param hostView 透明度从0变为1的View
     */
    public static void startRestoreAnim(View popupShowView, float[] scalePoint, float[] alphaPoint,
            float[] translatePoint, View hostView) {
        // Unlike the remove animation this takes no listener, and hostView may be null.
        if (popupShowView == null) {
            return;
        }
        if (scalePoint == null || scalePoint.length != 2
                || translatePoint == null || translatePoint.length != 2
                || alphaPoint == null || alphaPoint.length != 2) {
            return;
        }
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        animatorSet.setDuration(200L);
        animatorSet.setInterpolator(Curves.IOS_INTERPOLATOR);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(popupShowView, LauncherAnimUtils.SCALE_PROPERTY,
            scalePoint[0], scalePoint[1]);
        scaleAnimator.addListener(new AnimStatusListenerAdapter("startRestoreAnim"));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popupShowView, "alpha",
            alphaPoint[0], alphaPoint[1]);
        // Moves the popup vertically from translatePoint[0] to translatePoint[1] at the same time
        // as the scale and alpha change.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(popupShowView, LauncherAnimUtils.VIEW_TRANSLATE_Y,
            translatePoint[0], translatePoint[1]);
        // The host view fade-in runs alongside the popup changes and shares the set's duration and
        // curve.
        animatorSet.playTogether(scaleAnimator, alphaAnimator, transAnimator, getValueAnimator(hostView));

        animatorSet.start();
    }

    /**
     * With a null hostView the animator still runs but changes nothing.
     */
    private static ValueAnimator getValueAnimator(View hostView) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value, going from 0 to 1 through the set's interpolator, is used
                // directly as the host view's alpha.
                float fraction = (Float) animation.getAnimatedValue();
                if (hostView != null) {
                    hostView.setAlpha(fraction);
                }
            }
        });
        return animator;
    }

    /**
     * 创建AlphaAnimation透明度属性值数组
     *
     * @param start 起始透明度
     * @param end 结束透明度
     * @return 透明度属性值数组
     */
    public static float[] getAlphas(float start, float end) {
        // Packs the two values into the two-element form both start methods require, e.g.
        // getAlphas(1f, 0f) gives {1, 0} for a fade-out.
        return new float[]{start, end};
    }

    /**
     * 创建ScaleAnimation缩放属性值数组
     *
     * @param start 起始缩放
     * @param end 结束缩放
     * @return 缩放属性值数组
     */
    public static float[] getScales(float start, float end) {
        // Same two-element form for scale, e.g. getScales(1f, 0.8f) shrinks to 80 percent.
        return new float[]{start, end};
    }
}
