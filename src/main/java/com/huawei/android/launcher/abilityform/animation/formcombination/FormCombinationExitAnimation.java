/*
 * Builds the exit animation for the form combination edit sheet. preStart gathers fade-outs for
 * the preview area, title bar, blur background, buttons and template. It adds slide-down
 * translations for the drag handle, indicator container and template, plus fades for the handle
 * and indicator. All of these go into the inherited mBackgroundSet. end runs a supplied callback
 * once, and the scale and translation hook overrides return empty or zero values.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.FormCombinationFloatingView;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * form combination exit animation
 */
public class FormCombinationExitAnimation extends AbsFormCombinationTransAnimation {
    /**
     * Cubic curve used for the drag handle and indicator fades in buildPanelAlphaAnimation, both
     * of which run for 500 ms.
     */
    private static final Interpolator CLOSE_ALPHA_INTERPOLATOR = new PathInterpolator(0.40f, 0, 0f, 1f);
    private FormCombinationParentEditSheet mSheet;
    /**
     * When false, the preview area keeps its current alpha and gets no fade animator.
     */
    private boolean mIsPreviewAreaDoAnimation;
    /**
     * Cleared after it runs in end, so one instance runs the callback at most once even if end is
     * called again.
     */
    private Runnable mEndRunnable;

    public FormCombinationExitAnimation(FormCombinationParentEditSheet formCombinationParentEditSheet,
            View view, boolean isPreviewAreaDoAnimation, Runnable endRunnable) {
        super(formCombinationParentEditSheet, view);
        this.mSheet = formCombinationParentEditSheet;
        this.mIsPreviewAreaDoAnimation = isPreviewAreaDoAnimation;
        this.mEndRunnable = endRunnable;
    }

    @Override
    protected void preStart() {
        // The 8 is only a starting capacity; the list grows if the builders add more animators
        // than that.
        List<Animator> animators = new ArrayList<>(8);
        // Every fade built here goes from fully opaque 1.0 to fully transparent 0, and each one
        // passes a start delay of 0.
        final float endValue = 0f;

        // preview area alpha动画
        buildPreviewAreaAlphaAnim(animators, 1.0f, endValue, 0);

        // titlebar alpha动画
        buildTitleBarAlphaAnim(animators, 1.0f, endValue, 0);

        // blur alpha 动画
        buildBlurAlphaAnimation(animators, 1.0f, endValue, 0);

        //button alpha动画
        buildButtonAlphaAnim(animators, 1.0f, endValue, 0);

        // form combination panel translation 动画
        buildPanelTranslationAnimation(animators);

        // form combination panel alpha 动画
        buildPanelAlphaAnimation(animators);

        // template alpha动画
        buildTemplateAlphaAnimation(animators, 1.0f, endValue, 0);

        // All collected animators start at the same moment; of the durations set in this file, the
        // 500 ms panel slides and fades are the longest.
        mBackgroundSet.playTogether(animators);
    }

    @Override
    protected void end() {
        // The null check covers callers that pass no callback.
        if (mEndRunnable != null) {
            mEndRunnable.run();
            mEndRunnable = null;
        }
    }

    @Override
    protected Optional<View> getTranslationView(View view) {
        // The exit builds no shared translation target, so the base hooks receive an empty view,
        // an empty position array and zero durations and scale below.
        return Optional.empty();
    }

    @Override
    protected int[] getTargetViewPosition(View view) {
        return new int[0];
    }

    @Override
    protected int getScaleDuration() {
        return 0;
    }

    @Override
    protected int getTranslationDuration() {
        return 0;
    }

    @Override
    protected int getAlphaDuration() {
        // 250 ms, which matches the duration set directly on the non-global blur animator.
        return 250;
    }

    @Override
    protected float getEndScale() {
        return 0f;
    }

    private void buildTitleBarAlphaAnim(List<Animator> animators, final float startValue,
            final float endValue, int startDelay) {
        View titleBar = mSheet.findViewById(R.id.form_combination_head);
        // A missing head view only skips the title bar fade; the other animations are still built.
        if (titleBar == null) {
            Logger.warn("FormCombinationEditConfirmAnimation ", "title bar is null");
            return;
        }
        // Setting the start alpha first means the view does not jump on the first frame if it had
        // a different alpha before.
        titleBar.setAlpha(startValue);
        ObjectAnimator alphaAnimation = buildDelayAlphaAnimationForView(titleBar, mSharpCurveInterpolator,
                new Pair<Float, Float>(startValue, endValue), new Pair<Integer, Integer>(200, startDelay));
        if (alphaAnimation != null) {
            animators.add(alphaAnimation);
        }
    }

    private void buildPreviewAreaAlphaAnim(List<Animator> animators, final float startValue,
            final float endValue, int startDelay) {
        View previewArea = mSheet.findViewById(R.id.form_combination_preview_area);
        if (previewArea == null) {
            Logger.warn("FormCombinationEditConfirmAnimation ", "form combination preview area is null");
            return;
        }
        // This check comes after the null check, so a missing preview view is still logged when
        // the preview is not meant to animate.
        if (!mIsPreviewAreaDoAnimation) {
            return;
        }
        previewArea.setAlpha(startValue);
        ObjectAnimator alphaAnimation = buildDelayAlphaAnimationForView(previewArea, mSharpCurveInterpolator,
                new Pair<Float, Float>(startValue, endValue), new Pair<Integer, Integer>(200, startDelay));
        if (alphaAnimation != null) {
            animators.add(alphaAnimation);
        }
    }

    private void buildButtonAlphaAnim(List<Animator> animators, final float startValue,
            final float endValue, int startDelay) {
        View cancelButton = mSheet.findViewById(R.id.form_combination_cancel);
        View confirmButton = mSheet.findViewById(R.id.form_combination_confirm);
        // Each button gets its own fade, and a missing button is skipped without logging.
        if (cancelButton != null) {
            buildAlphaAnimationForView(cancelButton, animators,
                    new Pair<Float, Float>(startValue, endValue), mSharpCurveInterpolator, 0);
        }
        if (confirmButton != null) {
            buildAlphaAnimationForView(confirmButton, animators,
                    new Pair<Float, Float>(startValue, endValue), mSharpCurveInterpolator, 0);
        }
    }

    private void buildBlurAlphaAnimation(List<Animator> blurAnimations, final float startValue,
            final float endValue, int startDelay) {
        // The blur background lives in the top open floating view of that type, not in the sheet;
        // any other view type means no blur fade is added.
        View floatingView = AbstractFloatingView.getTopOpenViewWithType(mLauncher, 318);
        if (!(floatingView instanceof FormCombinationFloatingView)) {
            Logger.warn("FormCombinationEditConfirmAnimation ", " floating view is null");
            return;
        }
        View backgroundView = floatingView.findViewById(R.id.wallpaper_blur_background);
        if (backgroundView == null) {
            Logger.warn("FormCombinationEditConfirmAnimation ", " backgroundView is null");
            return;
        }
        // Unified blur, return directly
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            backgroundView.setAlpha(0f);
            PopupContainerWithArrow.closeBlurBg(mBackgroundSet, true);
            return;
        }
        // Without global blur, an update listener copies the animated value into the background
        // alpha over 250 ms.
        ValueAnimator blurAnimator = ValueAnimator.ofFloat(startValue, endValue);
        blurAnimator.setInterpolator(mSharpCurveInterpolator);
        blurAnimator.setDuration(250);
        blurAnimator.addUpdateListener((animator) -> {
            float alpha = (float) animator.getAnimatedValue();
            backgroundView.setAlpha(alpha);
        });
        blurAnimations.add(blurAnimator);
    }

    /**
     * 构建表单组合编辑面板的位移动画
     *
     * @param animators 动画列表
     */
    private void buildPanelTranslationAnimation(List<Animator> animators) {
        // The slide distance depends on the sheet state: EXPANDED uses the height gap and
        // COLLAPSED uses the full sheet height. Any other state leaves the offset at 0, so the
        // views do not move. For example, a collapsed sheet 600 px tall translates each view from
        // 0 to 600.
        int offset = 0;
        if (mSheet.getSheetState() == HwBottomSheet.SheetState.EXPANDED) {
            offset = mSheet.getHeightGap();
        } else if (mSheet.getSheetState() == HwBottomSheet.SheetState.COLLAPSED) {
            offset = mSheet.getSheetHeight();
        }
        View dragHandler = mSheet.findViewById(R.id.drag_view);
        // The view lookup is not null-checked here; only a non-null animator returned by the
        // helper is added.
        ObjectAnimator translationAnimation = buildTranslationAnimationForTarget(dragHandler,
                Curves.STANDARD, new Pair<Integer, Integer>(0, offset), 500L);
        if (translationAnimation != null) {
            animators.add(translationAnimation);
        }
        View indicateContainer = mSheet.findViewById(R.id.sheet_indicate_container);
        ObjectAnimator indicateTranslationAnimation = buildTranslationAnimationForTarget(indicateContainer,
                Curves.STANDARD, new Pair<Integer, Integer>(0, offset), 500L);
        if (indicateTranslationAnimation != null) {
            animators.add(indicateTranslationAnimation);
        }
        //template translationY
        View templateView = mSheet.findViewById(R.id.form_combination_template);
        ObjectAnimator templateAnimation = buildTranslationAnimationForTarget(templateView, Curves.STANDARD,
                new Pair<Integer, Integer>(0, offset), 500L);
        if (templateAnimation != null) {
            animators.add(templateAnimation);
        }
    }

    private void buildPanelAlphaAnimation(List<Animator> animators) {
        View dragHandler = mSheet.findViewById(R.id.drag_view);
        if (dragHandler != null) {
            // This animator is built directly rather than through the helper so it can use
            // CLOSE_ALPHA_INTERPOLATOR. Its 500 ms length matches the translation, so the handle
            // finishes fading when it finishes sliding.
            ObjectAnimator alphaAnimation = new ObjectAnimator();
            alphaAnimation.setTarget(dragHandler);
            alphaAnimation.setInterpolator(CLOSE_ALPHA_INTERPOLATOR);
            alphaAnimation.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0f));
            alphaAnimation.setDuration(500);
            animators.add(alphaAnimation);
        }
        View containerView = mSheet.findViewById(R.id.sheet_indicate_container);
        if (containerView != null) {
            // The indicator fade mirrors the drag handle fade with the same curve and duration.
            ObjectAnimator indicateAnimation = new ObjectAnimator();
            indicateAnimation.setTarget(containerView);
            indicateAnimation.setInterpolator(CLOSE_ALPHA_INTERPOLATOR);
            indicateAnimation.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0f));
            indicateAnimation.setDuration(500);
            animators.add(indicateAnimation);
        }
    }

    private void buildTemplateAlphaAnimation(List<Animator> animators, final float startValue,
            final float endValue, int startDelay) {
        View templateView = mSheet.findViewById(R.id.form_combination_template);
        // A missing template view only skips its fade; its translation was already built
        // separately in buildPanelTranslationAnimation.
        if (templateView != null) {
            buildAlphaAnimationForView(templateView, animators,
                    new Pair<Float, Float>(startValue, endValue), mSharpCurveInterpolator, startDelay);
        }
    }
}
