/*
 * Builds the animators for the service-card sheets and for the change of a dragged card's shape.
 * The private build methods each append one animator for a single property or clip edge to a list
 * the caller passes in. The public getters combine them into enter and exit lists: scale plus fade
 * for a nested sheet, fade only for the outer sheet, and clip, slide and mask fade for the sliding
 * sheet. The shape-change methods chain two ValueAnimators in an AnimatorSet and derive scales
 * from the sizes given by AbilityFormCalculator and CardManagerCalculator. RevealOutlineAnimation
 * clips a view by moving the left edge of its outline on every frame.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityformmanager.recommend.builder.CardManagerCalculator;
import com.huawei.android.launcher.abilityformmanager.view.AbsCardSheet;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 服务卡片动画工具类
 */
public class ServiceCardAnimUtil {
    /**
     * 添加View的X轴缩放动画
     *
     * @param view 动画View
     * @param animators 动画列表
     * @param from 起始Scale
     * @param to 目标Scale
     * @param interpolator 动画插值器
     */
    private static void buildScaleXAnimationForView(View view, List<Animator> animators, float from,
                                                    float to, Interpolator interpolator) {
        // A null view or list adds nothing, so a getter can return fewer animators than it builds,
        // and nothing reports the missing one.
        if (view == null || animators == null) {
            return;
        }
        ObjectAnimator scaleX = new ObjectAnimator();
        scaleX.setTarget(view);
        scaleX.setInterpolator(interpolator);
        scaleX.setValues(PropertyValuesHolder.ofFloat(View.SCALE_X, from, to));
        // The scale and alpha builders last 300 ms, while the translation and clip builders last
        // 350 ms. In the translate lists the mask fade therefore ends 50 ms before the slides do.
        scaleX.setDuration(300L);
        animators.add(scaleX);
    }

    /**
     * 添加View的Y轴缩放动画
     *
     * @param view 动画View
     * @param animators 动画列表
     * @param from 起始Scale
     * @param to 目标Scale
     * @param interpolator 动画插值器
     */
    private static void buildScaleYAnimationForView(View view, List<Animator> animators, float from,
                                                    float to, Interpolator interpolator) {
        if (view == null || animators == null) {
            return;
        }
        ObjectAnimator scaleY = new ObjectAnimator();
        scaleY.setTarget(view);
        scaleY.setInterpolator(interpolator);
        scaleY.setValues(PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to));
        scaleY.setDuration(300L);
        animators.add(scaleY);
    }

    /**
     * 添加View的Alpha动画
     *
     * @param view 动画View
     * @param animators 动画列表
     * @param from 起始Alpha
     * @param to 目标Alpha
     * @param interpolator 动画插值器
     */
    private static void buildAlphaAnimationForView(View view, List<Animator> animators, float from, float to,
                                                   Interpolator interpolator) {
        if (view == null || animators == null) {
            return;
        }
        ObjectAnimator alpha = new ObjectAnimator();
        alpha.setTarget(view);
        alpha.setInterpolator(interpolator);
        alpha.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, from, to));
        alpha.setDuration(300L);
        animators.add(alpha);
    }

    /**
     * 添加View的Translation动画
     *
     * @param view 动画View
     * @param animators 动画列表
     * @param from 起始位置
     * @param to 目标位置
     * @param interpolator 动画插值器
     */
    private static void buildTranslateAnimationForView(View view, List<Animator> animators, float from,
                                                       float to, Interpolator interpolator) {
        if (view == null || animators == null) {
            return;
        }
        ObjectAnimator translation = new ObjectAnimator();
        translation.setTarget(view);
        translation.setInterpolator(interpolator);
        // Only TRANSLATION_X is animated, so every slide built here is horizontal.
        translation.setValues(PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from, to));
        translation.setDuration(350L);
        animators.add(translation);
    }

    /**
     * 添加View的裁切动画
     *
     * @param view 动画View
     * @param animators 动画列表
     * @param from 起始位置
     * @param to 目标位置
     * @param interpolator 动画差值器
     */
    private static void buildCutAnimationForView(View view, List<Animator> animators, float from, float to,
                                                 Interpolator interpolator) {
        if (view == null || animators == null) {
            return;
        }
        // Each call makes its own outline provider, so the clip edge it stores applies to this one
        // view only. Two clipped views in the same list move their edges independently.
        ValueAnimator animator = new RevealOutlineAnimation().createRevealAnimator(view, interpolator, from, to);
        animator.setDuration(350L);
        animators.add(animator);
    }

    /**
     * 获取三级Sheet销毁动画
     *
     * @param curSheet 三级Sheet
     * @param shadow 抠图
     * @return List<Animator>
     */
    public static List<Animator> getExitSheetScaleAnimator(AbsCardSheet curSheet, View shadow) {
        List<Animator> animators = new ArrayList<>();
        // Both views are required, and an empty list is returned otherwise, so the caller has
        // nothing to play.
        if (curSheet == null || shadow == null) {
            return animators;
        }
        // This one cubic-bezier curve (0.4, 0, 0.4, 1) drives all six animators, so the sheet and
        // its shadow shrink and fade in step when the list is played together.
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.0F, 0.4F, 1.0F);
        // The sheet and the shadow both scale from 1 down to 0.4 on each axis while their alpha
        // drops from 1 to 0.
        buildScaleXAnimationForView(curSheet, animators, 1F, 0.4F, interpolator);
        buildScaleYAnimationForView(curSheet, animators, 1F, 0.4F, interpolator);
        buildScaleXAnimationForView(shadow, animators, 1F, 0.4F, interpolator);
        buildScaleYAnimationForView(shadow, animators, 1F, 0.4F, interpolator);
        buildAlphaAnimationForView(curSheet, animators, 1F, 0F, interpolator);
        buildAlphaAnimationForView(shadow, animators, 1F, 0F, interpolator);
        return animators;
    }

    /**
     * 获取三级Sheet弹出动画
     *
     * @param curSheet 三级Sheet
     * @param shadow 抠图
     * @return List<Animator>
     */
    public static List<Animator> getEnterSheetScaleAnimator(AbsCardSheet curSheet, View shadow) {
        List<Animator> animators = new ArrayList<>();
        if (curSheet == null || shadow == null) {
            return animators;
        }
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.0F, 0.4F, 1.0F);
        // This mirrors the exit list: both views grow from 0.4 to 1 and fade from 0 to 1 with the
        // same curve and the same 300 ms.
        buildScaleXAnimationForView(curSheet, animators, 0.4F, 1F, interpolator);
        buildScaleYAnimationForView(curSheet, animators, 0.4F, 1F, interpolator);
        buildScaleXAnimationForView(shadow, animators, 0.4F, 1F, interpolator);
        buildScaleYAnimationForView(shadow, animators, 0.4F, 1F, interpolator);
        buildAlphaAnimationForView(curSheet, animators, 0F, 1F, interpolator);
        buildAlphaAnimationForView(shadow, animators, 0F, 1F, interpolator);
        return animators;
    }

    /**
     * 销毁Sheet的平移动画
     *
     * @param cardRv 卡片列表
     * @param drawerRv 抽屉
     * @param mBlurView 模糊背景
     * @param bgView 背景
     * @param maskView 遮罩
     * @return Animator列表
     */
    public static List<Animator> getExitSheetTranslateAnimator(View cardRv, View drawerRv, View mBlurView,
                                                               View bgView, View maskView) {
        List<Animator> animators = new ArrayList<>();
        // maskView is not checked here. If it is null, the alpha builder skips it and the list
        // keeps only the clip and slide animators.
        if (cardRv == null || drawerRv == null || mBlurView == null || bgView == null) {
            return animators;
        }
        Context context = Launcher.getLauncher();
        // translate is the clip width in pixels. fromTranslate is the full width of the blur view,
        // and outTranslate is how far the background was pushed left when the sheet entered.
        int translate = context.getResources().getDimensionPixelSize(R.dimen.widget_sheet_translate);
        int fromTranslate = mBlurView.getWidth();
        int outTranslate = context.getResources().getDimensionPixelSize(R.dimen.service_sheet_translate);
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.0F, 0.2F, 1.0F);
        // 裁切动画
        buildCutAnimationForView(cardRv, animators, 0F, translate, interpolator);
        buildCutAnimationForView(drawerRv, animators, 0F, translate, interpolator);

        // 平移动画
        buildTranslateAnimationForView(cardRv, animators, 0F, fromTranslate - translate, interpolator);
        buildTranslateAnimationForView(drawerRv, animators, 0F, fromTranslate - translate, interpolator);

        // 背景平移复位
        buildTranslateAnimationForView(mBlurView, animators, -outTranslate, 0F, interpolator);
        buildTranslateAnimationForView(bgView, animators, -outTranslate, 0F, interpolator);

        // The mask fades from 0.2 to 0, the reverse of the enter animation's 0 to 0.2.
        buildAlphaAnimationForView(maskView, animators, 0.2f, 0.0F, interpolator);
        return animators;
    }

    /**
     * 销毁Sheet的平移动画（只裁切一个View）
     *
     * @param drawerRv 抽屉
     * @param mBlurView 模糊背景
     * @param bgView 背景
     * @param maskView 遮罩
     * @return Animator列表
     */
    public static List<Animator> getExitSheetTranslateAnimator(View drawerRv, View mBlurView, View bgView,
                                                               View maskView) {
        List<Animator> animators = new ArrayList<>();
        // This is the same exit sequence for layouts with no card list. Only drawerRv is clipped
        // and slid.
        if (drawerRv == null || mBlurView == null || bgView == null) {
            return animators;
        }
        Context context = Launcher.getLauncher();
        int translate = context.getResources().getDimensionPixelSize(R.dimen.widget_sheet_translate);
        int fromTranslate = mBlurView.getWidth();
        int outTranslate = context.getResources().getDimensionPixelSize(R.dimen.service_sheet_translate);
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.0F, 0.2F, 1.0F);
        // 裁切动画
        buildCutAnimationForView(drawerRv, animators, 0F, translate, interpolator);

        // 平移动画
        buildTranslateAnimationForView(drawerRv, animators, 0F, fromTranslate - translate, interpolator);

        // 背景平移复位
        buildTranslateAnimationForView(mBlurView, animators, -outTranslate, 0F, interpolator);
        buildTranslateAnimationForView(bgView, animators, -outTranslate, 0F, interpolator);

        buildAlphaAnimationForView(maskView, animators, 0.2f, 0.0F, interpolator);
        return animators;
    }

    /**
     * 弹出Sheet的平移动画
     *
     * @param cardRv 卡片列表
     * @param drawerRv 抽屉
     * @param mBlurView 模糊背景
     * @param bgView 背景
     * @param maskView 遮罩
     * @return Animator列表
     */
    public static List<Animator> getEnterSheetTranslateAnimator(View cardRv, View drawerRv, View mBlurView,
                                                                View bgView, View maskView) {
        List<Animator> animators = new ArrayList<>();
        // Unlike the exit variant, enter requires maskView and returns an empty list when it is
        // null.
        if (cardRv == null || drawerRv == null || mBlurView == null || bgView == null || maskView == null) {
            return animators;
        }
        Context context = Launcher.getLauncher();
        int translate = context.getResources().getDimensionPixelSize(R.dimen.widget_sheet_translate);
        // Here fromTranslate is the background shift, read from service_sheet_translate, and
        // toTranslate is the blur view's width. The names are swapped relative to the exit method.
        int fromTranslate = context.getResources().getDimensionPixelSize(R.dimen.service_sheet_translate);
        int toTranslate = mBlurView.getWidth();
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.0F, 0.2F, 1.0F);
        // 裁切动画
        buildCutAnimationForView(cardRv, animators, translate, 0F, interpolator);
        buildCutAnimationForView(drawerRv, animators, translate, 0F, interpolator);

        // 平移动画
        buildTranslateAnimationForView(cardRv, animators, toTranslate - translate, 0F, interpolator);
        buildTranslateAnimationForView(drawerRv, animators, toTranslate - translate, 0F, interpolator);

        // 背景平移移出
        buildTranslateAnimationForView(mBlurView, animators, 0F, -fromTranslate, interpolator);
        buildTranslateAnimationForView(bgView, animators, 0F, -fromTranslate, interpolator);

        buildAlphaAnimationForView(maskView, animators, 0f, 0.2F, interpolator);
        return animators;
    }

    /**
     * 弹出Sheet的平移动画（只裁切一个View）
     *
     * @param drawerRv 抽屉
     * @param mBlurView 模糊背景
     * @param bgView 背景
     * @param maskView 遮罩
     * @return Animator列表
     */
    public static List<Animator> getEnterSheetTranslateAnimator(View drawerRv, View mBlurView, View bgView,
                                                                View maskView) {
        // This variant clips and slides only drawerRv, and otherwise follows the same rules and
        // numbers as the five-view enter method.
        List<Animator> animators = new ArrayList<>();
        if (drawerRv == null || mBlurView == null || bgView == null || maskView == null) {
            return animators;
        }
        Context context = Launcher.getLauncher();
        int translate = context.getResources().getDimensionPixelSize(R.dimen.widget_sheet_translate);
        int fromTranslate = context.getResources().getDimensionPixelSize(R.dimen.service_sheet_translate);
        int toTranslate = mBlurView.getWidth();
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.0F, 0.2F, 1.0F);
        // 裁切动画
        buildCutAnimationForView(drawerRv, animators, translate, 0F, interpolator);

        // 平移动画
        buildTranslateAnimationForView(drawerRv, animators, toTranslate - translate, 0F, interpolator);

        // 背景平移移出
        buildTranslateAnimationForView(mBlurView, animators, 0F, -fromTranslate, interpolator);
        buildTranslateAnimationForView(bgView, animators, 0F, -fromTranslate, interpolator);

        buildAlphaAnimationForView(maskView, animators, 0f, 0.2F, interpolator);
        return animators;
    }

    /**
     * 获取外部容器Sheet销毁动画
     *
     * @param curSheet 外部容器Sheet
     * @param shadow 抠图
     * @return List<Animator>
     */
    public static List<Animator> getExitSheetAlphaAnimator(AbsCardSheet curSheet, View shadow) {
        // The outer sheet and its shadow only fade out, with no scale, over 300 ms.
        List<Animator> animators = new ArrayList<>();
        if (curSheet == null || shadow == null) {
            return animators;
        }
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.0F, 0.4F, 1.0F);
        buildAlphaAnimationForView(curSheet, animators, 1F, 0F, interpolator);
        buildAlphaAnimationForView(shadow, animators, 1F, 0F, interpolator);
        return animators;
    }

    /**
     * 获取非全局搜索情境下当前打开的Sheet
     *
     * @param launcher launcher
     * @return Optional<Sheet>
     */
    public static Optional<AbsCardSheet> getFatherSheet(Launcher launcher) {
        // Without a launcher or a drag layer, no sheet can be found, so the result is empty.
        if (launcher == null || launcher.getDragLayer() == null) {
            return Optional.empty();
        }
        // Sheets are looked up in a fixed order: the other-card sheet, then the search sheet, then
        // the service-card sheet. The first non-null one wins, so when several are open the
        // earlier kind is returned.
        AbsCardSheet absCardSheet = launcher.getDragLayer().getOpenOtherCardSheet();
        if (absCardSheet == null) {
            absCardSheet = launcher.getDragLayer().getOpenServiceCardSearchSheet();
        }
        if (absCardSheet == null) {
            absCardSheet = launcher.getDragLayer().getOpenServiceCardSheet();
        }
        return Optional.ofNullable(absCardSheet);
    }

    /**
     * 服务卡片面板拖动入口方法
     *
     * @param dragObject dragObject
     * @param launcher launcher
     * @param animatorConfig animatorConfig 动画属性配置
     */
    public static void animateViewFromAbilityManagerDropToAvailableArea(DropTarget.DragObject dragObject,
                                                                        Launcher launcher,
                                                                        AnimatorConfig animatorConfig) {
        if (dragObject == null || launcher == null || launcher.getDragLayer() == null
            || dragObject.dragView == null) {
            return;
        }
        Object dragObjectInfo = dragObject.dragInfo;
        // Only drag infos that are both IFormLayout and ItemInfo reach the drag layer. Any other
        // drag info returns without animating.
        if (dragObjectInfo instanceof IFormLayout && dragObjectInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) dragObjectInfo;
            launcher.getDragLayer().dropChildViewFromAbilityManagerToAvailableArea(dragObject.dragView,
                animatorConfig, itemInfo, null, 1);
        }
    }

    /**
     * 添加服务卡片动画属性配置
     *
     * @param endRunnable 执行结束回调方法
     * @return 动画属性配置
     */
    public static AnimatorConfig getAddCardAnimatorConfig(Runnable endRunnable) {
        // Adding a card uses the STANDARD curve for 550 ms, and endRunnable is stored to run when
        // the animation ends.
        AnimatorConfig config = new AnimatorConfig();
        config.setInterpolator(Curves.STANDARD);
        config.setDuration(550);
        config.setEndRunnable(endRunnable);
        return config;
    }

    /**
     * 拖拽卡片时，动画的配置参数
     */
    public static AnimatorConfig getDragCardAnimatorConfig(Runnable endAction) {
        // Dragging to the desktop is 100 ms shorter than adding a card, at 450 ms, and sets the
        // drag-to-desktop flag that getAddCardAnimatorConfig leaves unset.
        AnimatorConfig animConfig = new AnimatorConfig();
        animConfig.setInterpolator(Curves.STANDARD);
        animConfig.setDuration(450);
        animConfig.setEndRunnable(endAction);
        animConfig.setIsDragToDesktop(true);
        return animConfig;
    }

    /**
     * 创建原view预览形态改变的动画
     *
     * @param launcher 桌面
     * @param previewView previewView
     * @param itemInfo itemInfo
     * @param scaleDuration scaleDuration
     */
    public static AnimatorSet getOriginViewShapeChangeAnimator(Launcher launcher, View previewView, ItemInfo itemInfo,
                                                               int scaleDuration) {
        AnimatorSet animatorSet = new AnimatorSet();
        // itemInfo must be an IFormLayout, because both calculators need one. Otherwise an empty
        // AnimatorSet is returned, which does nothing when started.
        if (launcher == null || previewView == null || !(itemInfo instanceof IFormLayout)) {
            return animatorSet;
        }
        // size is the card's size from AbilityFormCalculator. Index 0 feeds the X scale and index
        // 1 the Y scale.
        int[] size = new AbilityFormCalculator(launcher, (IFormLayout) itemInfo).getSize();
        // cardManagerSize comes from CardManagerCalculator unless the item is a
        // LauncherAbilityFormInfo that does not support a default form. In that case both arrays
        // come from AbilityFormCalculator, so the target scale reduces to the shrink factor.
        int[] cardManagerSize = !(itemInfo instanceof LauncherAbilityFormInfo)
            || ((LauncherAbilityFormInfo) itemInfo).isSupportSetDefaultForm() ? new CardManagerCalculator(launcher,
            (IFormLayout) itemInfo).getSize() : new AbilityFormCalculator(launcher, (IFormLayout) itemInfo).getSize();
        // A zero in any dimension would make the scale ratios below zero, infinite or NaN, so the
        // animation is skipped entirely.
        if (cardManagerSize[0] == 0 || cardManagerSize[1] == 0 || size[0] == 0 || size[1] == 0) {
            return animatorSet;
        }
        // In edit mode the workspace is drawn shrunk, so target scales are multiplied by its
        // shrink factor. Outside edit mode the factor is 1.
        float mCellShrinkFactor = launcher.isInEditMode() ? launcher.getWorkspace().getEditModeShrinkFactor() : 1;
        // The starting scale is read now, when the set is built, not when it starts. Phase 1
        // therefore always begins from this captured value.
        float nowScaleX = previewView.getScaleX();
        float nowScaleY = previewView.getScaleY();
        // For example, take a size of 400, a card-manager size of 200 and a factor of 1. This
        // gives scaleXTo = 2.0, so phase 1 runs from the current scale to 2.4 and phase 2 settles
        // back to 2.0.
        final float scaleXTo = size[0] * mCellShrinkFactor / cardManagerSize[0];
        final float scaleYTo = size[1] * mCellShrinkFactor / cardManagerSize[1];
        // 动画1：原view以friction_curves为插值器，放大到目标大小的120%
        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1F);
        scaleAnimator.setDuration(scaleDuration);
        scaleAnimator.setInterpolator(Curves.FRICTION_CURVES);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float progress = (Float) animation.getAnimatedValue();
                // This is a linear blend from the captured scale toward 1.2 times the target,
                // driven by the friction-curve progress from 0 to 1.
                float scaleX = nowScaleX + (scaleXTo * 1.2F - nowScaleX) * progress;
                float scaleY = nowScaleY + (scaleYTo * 1.2F - nowScaleY) * progress;
                previewView.setScaleX(scaleX);
                previewView.setScaleY(scaleY);
            }
        });

        // 动画2：原view以OVERSHOOT_0_4为插值器，从120%缩小回目标大小，同时透明度消失
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1F);
        animator.setDuration(450L);
        animator.setInterpolator(Interpolators.OVERSHOOT_0_4);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float progress = (Float) animation.getAnimatedValue();
                // The scale moves from 1.2 times the target back to the target, while alpha goes
                // from 1 to 0 on the same progress. Because OVERSHOOT_0_4 can run past 1, the
                // scale can briefly drop below the target.
                float scaleX = scaleXTo * 1.2F
                    + (scaleXTo - scaleXTo * 1.2F) * progress;
                float scaleY = scaleYTo * 1.2F
                    + (scaleYTo - scaleYTo * 1.2F) * progress;
                previewView.setScaleX(scaleX);
                previewView.setScaleY(scaleY);
                previewView.setAlpha(1 - progress);
            }
        });
        // 动画1与动画2串行
        animatorSet.play(scaleAnimator).before(animator);
        animatorSet.addListener(AnimationHelper.getShapeChangeAnimAdapter(previewView));
        return animatorSet;
    }

    /**
     * 创建目标预览形态改变的动画
     *
     * @param launcher 桌面
     * @param previewView previewView
     * @param targetView targetView
     * @param itemInfo itemInfo
     * @param scaleDuration scaleDuration
     */
    public static AnimatorSet getTargetViewShapeChangeAnimator(Launcher launcher, View previewView, View targetView,
                                                               ItemInfo itemInfo, int scaleDuration) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (launcher == null || previewView == null || targetView == null || !(itemInfo instanceof IFormLayout)) {
            return animatorSet;
        }
        // The same size selection and zero guard as the origin method are used here. Here size is
        // a divisor as well, so a zero would make the ratio infinite.
        int[] size = new AbilityFormCalculator(launcher, (IFormLayout) itemInfo).getSize();
        int[] cardManagerSize = !(itemInfo instanceof LauncherAbilityFormInfo)
            || ((LauncherAbilityFormInfo) itemInfo).isSupportSetDefaultForm() ? new CardManagerCalculator(launcher,
            (IFormLayout) itemInfo).getSize() : new AbilityFormCalculator(launcher, (IFormLayout) itemInfo).getSize();
        if (cardManagerSize[0] == 0 || cardManagerSize[1] == 0 || size[0] == 0 || size[1] == 0) {
            return animatorSet;
        }
        float mCellShrinkFactor = launcher.isInEditMode() ? launcher.getWorkspace().getEditModeShrinkFactor() : 1;
        // The preview's scale is converted into the target view's scale by the ratio of the two
        // sizes. For example, with a card-manager size of 200, a size of 400 and a preview scale
        // of 1, the target starts at 0.5.
        float nowScaleX = cardManagerSize[0] * previewView.getScaleX() / size[0];
        float nowScaleY = cardManagerSize[1] * previewView.getScaleY() / size[1];
        // 动画1：目标view以friction_curves为插值器，放大至定制大小的120%，透明度从0到1
        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1F);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() instanceof Float) {
                    float progress = (Float) animation.getAnimatedValue();
                    targetView.setAlpha(progress);
                    // The target grows to 1.2 times the shrink factor while its alpha follows
                    // progress from 0 to 1, fading in as the original fades out.
                    float scaleXTo = mCellShrinkFactor * 1.2F;
                    float scaleYTo = mCellShrinkFactor * 1.2F;
                    float scaleX = nowScaleX + (scaleXTo - nowScaleX) * progress;
                    float scaleY = nowScaleY + (scaleYTo - nowScaleY) * progress;
                    targetView.setScaleX(scaleX);
                    targetView.setScaleY(scaleY);
                }
            }
        });
        scaleAnimator.setDuration(scaleDuration);
        scaleAnimator.setInterpolator(Curves.FRICTION_CURVES);

        // 动画2：目标view以OVERSHOOT_0_4为插值器，从定制大小的120%缩小回到定制大小
        ObjectAnimator scaleBackAnimator = ObjectAnimator.ofFloat(targetView, LauncherAnimUtils.SCALE_PROPERTY,
            new float[] {
                1.2F * mCellShrinkFactor, mCellShrinkFactor
            });
        // Phase 2 animates LauncherAnimUtils.SCALE_PROPERTY from 1.2 times the shrink factor down
        // to the factor, with an overshoot curve over 450 ms.
        scaleBackAnimator.setDuration(450L);
        scaleBackAnimator.setInterpolator(Interpolators.OVERSHOOT_0_4);
        scaleBackAnimator.addListener(new AnimStatusListenerAdapter("ServiceCardAnimUtil_getTargetViewShapeChange"
            + "Animator"));
        // 动画1与动画2串行
        animatorSet.play(scaleAnimator).before(scaleBackAnimator);
        animatorSet.addListener(AnimationHelper.getShapeChangeAnimAdapter(targetView));
        return animatorSet;
    }

    /**
     * 通过动态设置裁剪区域来实现裁剪的动画
     */
    static class RevealOutlineAnimation extends ViewOutlineProvider {
        /**
         * This is the left edge, in view pixels, of the clipping rectangle. The update listener
         * writes it, and getOutline reads it each time the outline is invalidated.
         */
        private int mOutlineLeft;

        /**
         * 创建裁剪动画，裁剪区域左边界从startL变化到endL
         *
         * @param revealView 裁剪View
         * @param interpolator 插值器
         * @param startL 开始L
         * @param endL 结束L
         * @return ValueAnimator
         */
        public ValueAnimator createRevealAnimator(final View revealView, Interpolator interpolator,
                                                  final float startL, final float endL) {
            // startL and endL are float pixel offsets from the view's left edge. Each frame's
            // value is truncated to an int.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startL, endL);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean mIsCanceled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    // The provider and clipping are installed only when the animator starts. They
                    // are not removed on end, so the last clip edge stays on the view after the
                    // animation.
                    revealView.setOutlineProvider(RevealOutlineAnimation.this);
                    revealView.setClipToOutline(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画被取消时恢复到起始裁剪位置
                    if (mIsCanceled) {
                        mOutlineLeft = (int) startL;
                        revealView.invalidateOutline();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsCanceled = true;
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation != null && animation.getAnimatedValue() instanceof Float) {
                        // 设置裁剪区域每一次更新
                        float value = (Float) animation.getAnimatedValue();
                        // The int cast truncates; for example, 37.8 becomes 37. invalidateOutline
                        // makes the view call getOutline again with the new edge.
                        mOutlineLeft = (int) value;
                        revealView.invalidateOutline();
                    }
                }
            });
            return valueAnimator;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            if (outline == null) {
                return;
            }
            // The outline is a square-cornered rectangle from mOutlineLeft to the full width and
            // height. With clipToOutline set, everything to the left of mOutlineLeft is hidden.
            outline.setRoundRect(mOutlineLeft, 0, view.getWidth(), view.getHeight(), 0);
        }
    }
}
