/*
 * Builds the animation that leaves the form-stack edit page and folds its child pages back into
 * the stack. exitEditPage checks its inputs and records each child's start state in an
 * ExitAnimParam: translation, scale, alpha, inner form scale, screen rect and rotation. It also
 * records the rect the stack returns to. One linear 0-to-1 ValueAnimator drives every frame, and
 * its update listener runs the alpha, translation, rotation, scale, mask and inner-scale helpers
 * for each visible child. These helpers share that snapshot, indexed by child position. The
 * returned AnimatorSet also fades the blur background when global blur is unsupported and fades
 * the first visible swipe-delete container.
 */
package com.huawei.android.launcher.abilityform.animation.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditItemView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditPageView;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ExitEditPageAnim {
    /**
     * Tag prefix passed to every Logger call in this class.
     */
    private static final String EXIT_EDIT_PAGE = "ExitEditPageAnim ";

    /**
     * Type name under which the returned set is registered with AnimationManager.
     */
    private static final String ANIM_TYPE_EXIT_EDIT_PAGE = "ability_exit_edit_page_anim";

    private static final int DEFAULT_LAYER_FORM_STACK = 656;

    /**
     * Value of getLayoutType() that turns on the extra scale adjustment in childScaleAnim.
     */
    private static final int FORM_FULL_STACK = 4;

    /**
     * Base value passed with the child count to LongSlideFormStackAnim.calculationDuration to get
     * the main animator's length.
     */
    private static final long EXIT_DURATION_BASE_VALUE = 670L;

    private static final long ANIM_300_DURATION = 300L;

    private static final float MIN_PROGRESS = 0.0f;

    private static final float MAX_PROGRESS = 1.0f;

    private static final float FORM_SCALE_DEFAULT_VALUE = 0.9f;

    /**
     * Divisor applied to end scales for the full-stack layout; an end scale of 1.0 becomes about
     * 1.4286 and 0.9 becomes about 1.2857.
     */
    private static final float FULL_STACK_SCALE_RATIO = 0.7f;

    /**
     * Tension and friction shared by the blur fade and by the spring interpolator that shapes
     * movement, rotation, scale and the current page's mask.
     */
    private static final float SLIDE_INTERPOLATOR_TENSION = 1.8f;

    private static final float SLIDE_INTERPOLATOR_FRICTION = 1.3f;

    private static final float VIEW_ALPHA_VISIBLE = 1.0f;

    private static final float VIEW_ALPHA_INVISIBLE = 0.0f;

    /**
     * Splits the next page's mask animation into a fade-out half and an overlay fade-in half.
     */
    private static final float SLIDING_HALF_PROGRESS = 0.5f;

    /**
     * Highest overlay alpha drawn on the next page by nextPageMask.
     */
    private static final float MASK_MAX_ALPHA = 229.0f;

    private static final int MIN_ALPHA = 0;

    /**
     * Returns an empty Optional when checkParamValidate fails, so callers must handle that case.
     * Otherwise the set is built but not started; the caller starts it.
     */
    public static Optional<AnimatorSet> exitEditPage(FormStackEditPageView editPageView, int currentPageIndex,
        AbilityFormStackView formStackView, Rect formStackViewRect) {
        if (!checkParamValidate(editPageView, currentPageIndex, formStackView)) {
            return Optional.empty();
        }
        ValueAnimator exitAnim = ValueAnimator.ofFloat(MIN_PROGRESS, MAX_PROGRESS);
        // The snapshot is taken before the animator runs, so every frame interpolates from the
        // state the children had when exit began.
        ExitAnimParam exitAnimParam = getAnimParam(editPageView, currentPageIndex, formStackView, formStackViewRect);
        int childCount = editPageView.getChildCount();
        exitAnim.addUpdateListener(getUpdateListenerOfExitAnim(
                editPageView, exitAnimParam, childCount,
                editPageView.getLayoutType() == FORM_FULL_STACK));
        exitAnim.addListener(getStartEndListenerOfExitAnim(editPageView, currentPageIndex, formStackView));
        // The animator itself stays linear; each helper then applies its own curve to the raw
        // fraction.
        exitAnim.setInterpolator(Curves.LINEAR);
        long duration = calculateDuration(childCount);
        exitAnim.setDuration(duration);
        Logger.info(EXIT_EDIT_PAGE,"exit edit anim duration:" + duration);
        AnimatorSet exitEditAnimatorSet =
                AnimationManager.createInterruptAnimSet(ANIM_TYPE_EXIT_EDIT_PAGE, DEFAULT_LAYER_FORM_STACK,
                        AnimationManager.InterruptType.END);
        exitEditAnimatorSet.play(exitAnim);

        // The 200 ms blur fade is added only without global blur support; addCloseUnifiedBlurAnim
        // is the separate public entry for the unified blur drawable.
        if (!UnifiedBlurUtils.isSupportGlobalBlur()) {
            createBlurAnimation(exitEditAnimatorSet);
        }

        createHideSwipeDeleteContainer(editPageView, exitEditAnimatorSet);
        return Optional.of(exitEditAnimatorSet);
    }

    /**
     * Gathers every per-child start value and every target the update listener needs. All lists
     * are sized and filled in child order, so list index i refers to child i.
     */
    private static ExitAnimParam getAnimParam(
            FormStackEditPageView editPageView, int currentPageIndex, AbilityFormStackView formStackView,
            Rect formStackViewRect) {
        int childCount = editPageView.getChildCount();
        Rect targetRect = new Rect();
        DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
        // With at most one child and a non-empty supplied rect, that rect is the target. Otherwise
        // the stack view's current bounds relative to the drag layer are measured, which also
        // covers a null or empty supplied rect.
        if (childCount <= 1 && formStackViewRect != null && !formStackViewRect.isEmpty()) {
            targetRect.set(formStackViewRect);
        } else {
            // get current view Location
            dragLayer.getViewRectRelativeToSelf(formStackView, targetRect);
        }

        List<Rect> editFormLocationRectList = new ArrayList<>(childCount);
        List<Float> editFormRotationList = new ArrayList<>(childCount);
        // Fills the two lists with each child's on-screen rect and rotation; childTransAnim and
        // childRotationAnim read them by index.
        LongSlideFormStackAnim.getEditFormLocationAndRotationList(
                editPageView, dragLayer, editFormLocationRectList, editFormRotationList);

        List<PointF> editFormTransPointList = new ArrayList<>(childCount);
        List<Float> editFormScaleList = new ArrayList<>(childCount);

        List<Float> alphaList = new ArrayList<>(childCount);
        List<Float> editFormItemScaleList = new ArrayList<>(childCount);

        getEditFormTransAndScaleList(editFormTransPointList, editFormScaleList,
                alphaList, editFormItemScaleList, editPageView);

        ExitAnimParam exitAnimParam = new ExitAnimParam(
                targetRect, editFormLocationRectList, editFormRotationList,
                editFormTransPointList, editFormScaleList);

        // A stored second-form scale of zero or less is treated as unset and replaced by 0.9.
        float secondFormInitScale =
                Float.compare(formStackView.getSecondFormInitScale(), MIN_PROGRESS) <= 0
                        ? FORM_SCALE_DEFAULT_VALUE
                        : formStackView.getSecondFormInitScale();
        // Half the height lost when the target rect is shrunk to the second-form scale; for a 400
        // px target at 0.9 this is (0.1 * 400) / 2 = 20 px. childTransAnim subtracts it for pages
        // that are not current.
        float scaleOffset = ((MAX_PROGRESS - secondFormInitScale)
                * targetRect.height()) / 2;

        FormStackEditItemView editItemView = getFormItemViewBySwipeLayout(
                editPageView.getChildAt(currentPageIndex)).orElse(null);
        // Mask alpha of the current page's item view at the start. 0 (also used when no item view
        // is found) makes childMaskAnim leave the current page alone, and nextPageMask then uses
        // its single-phase overlay.
        int curPageEditItemMaskPaintAlpha = editItemView != null ? editItemView.getMaskPaintAlpha() : MIN_ALPHA;

        int nextPageIndex = getNextPageIndex(currentPageIndex, childCount);
        exitAnimParam
                .setCurrentIndex(currentPageIndex)
                .setNextPageIndex(nextPageIndex)
                .setChildCount(childCount)
                .setEditFormAlphaList(alphaList)
                .setSecondFormInitScale(secondFormInitScale)
                .setScaleOffset(scaleOffset)
                .setTopBarHeight(formStackView.getTopBarHeight())
                .setEditFormItemScaleList(editFormItemScaleList)
                .setMaskPaint(formStackView.getMaskPaint())
                .setCurPageEditItemMaskPaintAlpha(curPageEditItemMaskPaintAlpha);
        return exitAnimParam;
    }

    /**
     * Fades the blur view found by id in the drag layer from fully opaque to transparent over 200
     * ms; if the view is absent nothing is added.
     */
    private static void createBlurAnimation(AnimatorSet exitEditAnimatorSet) {
        DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
        // blur
        View blurBackground = dragLayer.findViewById(R.id.form_stack_edit_blur_view_id);
        if (blurBackground != null) {
            ObjectAnimator blurAnimator = ObjectAnimator.ofFloat(blurBackground, "alpha", 1.0f, 0.0f);
            blurAnimator.setInterpolator(new HwSpringInterpolator(SLIDE_INTERPOLATOR_TENSION,
                    SLIDE_INTERPOLATOR_FRICTION));
            blurAnimator.setDuration(200);
            exitEditAnimatorSet.play(blurAnimator);
        }
    }

    /**
     * Public helper that adds a 300 ms unified-blur close animator for the edit blur view to the
     * given set. It logs and returns on null arguments, and returns quietly when there is no
     * Launcher or no blur view.
     */
    public static void addCloseUnifiedBlurAnim(AnimatorSet animatorSet, UnifiedBlurDrawable blurDrawable) {
        if (animatorSet == null || blurDrawable == null) {
            Logger.err(EXIT_EDIT_PAGE,"addCloseUnifiedBlurAnim params is invalid, return");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        int blurViewId = R.id.form_stack_edit_blur_view_id;
        View blurBackground = dragLayer.findViewById(blurViewId);
        if (blurBackground != null) {
            long duration = ANIM_300_DURATION;
            UnifiedBlurAnimationHelper.createCloseBlurAnimator(animatorSet, blurBackground, duration);
        }
    }

    /**
     * Searches children in order and fades only the first swipe-delete container that is currently
     * visible, linearly over 200 ms. Hidden containers and children without one are ignored.
     */
    private static void createHideSwipeDeleteContainer(
            FormStackEditPageView editPageView, AnimatorSet exitEditAnimatorSet) {
        int childCount = editPageView.getChildCount();
        View swipeDeleteContainer = null;
        for (int i = 0; i < childCount; i++) {
            View child = editPageView.getChildAt(i);
            if (child != null) {
                View container = child.findViewById(R.id.swipe_delete_container);
                if (container != null && container.getVisibility() == View.VISIBLE) {
                    swipeDeleteContainer = container;
                    break;
                }
            }
        }

        if (swipeDeleteContainer == null) {
            return;
        }

        ObjectAnimator hideContainerAnimator = ObjectAnimator.ofFloat(
                swipeDeleteContainer, "alpha", 1.0f, 0.0f);
        hideContainerAnimator.setInterpolator(Curves.LINEAR);
        long duration = 200;
        hideContainerAnimator.setDuration(duration);
        exitEditAnimatorSet.play(hideContainerAnimator);
    }

    /**
     * Start and end hooks of the main exit animator.
     */
    private static AnimatorListenerAdapter getStartEndListenerOfExitAnim(FormStackEditPageView editPageView,
        int currentPageIndex, AbilityFormStackView formStackView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info(EXIT_EDIT_PAGE,"exit edit page anim start.");
                super.onAnimationStart(animation);
                View currentView = editPageView.getChildAt(currentPageIndex);
                if (currentView != null) {
                    // Setting Z to the child count lifts the current page above its siblings while
                    // all pages converge on the target rect.
                    currentView.setZ(editPageView.getChildCount());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the animation ends, the stack resets the attributes of its current page,
                // which undoes per-frame values such as those written here.
                formStackView.resetFormAttribute(formStackView.getCurrentPage());
                Logger.info(EXIT_EDIT_PAGE,"exit edit page anim end.");
            }
        };
    }

    /**
     * The spring interpolator is created once per exit and shared by every frame; the raw fraction
     * still goes to the alpha and mask helpers that use their own curves.
     */
    private static ValueAnimator.AnimatorUpdateListener getUpdateListenerOfExitAnim(
            final FormStackEditPageView editPageView, ExitAnimParam exitAnimParam,
            int childCount, boolean needScaleAdjust) {
        TimeInterpolator interpolator = new HwSpringInterpolator(
                SLIDE_INTERPOLATOR_TENSION, SLIDE_INTERPOLATOR_FRICTION);
        return animator -> {
            if (exitAnimParam == null) {
                return;
            }
            float interpolatorProgress = animator.getAnimatedFraction();
            float animatedProgress = interpolator.getInterpolation(interpolatorProgress);
            for (int i = 0; i < childCount; i++) {
                View childView = editPageView.getChildAt(i);
                if (childView == null) {
                    continue;
                }

                // Alpha is updated first, so a child that has faded fully out skips the remaining
                // helpers for this frame.
                childAlphaAnim(childView, i, interpolatorProgress, exitAnimParam);
                if (Float.compare(childView.getAlpha(), VIEW_ALPHA_INVISIBLE) <= 0) {
                    continue;
                }
                childTransAnim(childView, i, animatedProgress, exitAnimParam);
                childRotationAnim(childView, i, animatedProgress, exitAnimParam);
                childScaleAnim(childView, i, animatedProgress, exitAnimParam, needScaleAdjust);
                childMaskAnim(childView, i, animatedProgress, interpolatorProgress, exitAnimParam);
                formItemScaleAnim(childView, i, animatedProgress, exitAnimParam.mEditFormItemScaleList);
            }
        };
    }

    /**
     * Moves the child from its captured translation toward the offset that aligns its centre with
     * the target rect's centre. Example: target centreY 500 and child centreY 300 give deltaY 200.
     * The current page ends at 200; any other page ends at 200 minus the top bar height minus
     * mScaleOffset, which keeps it above the current page.
     */
    private static void childTransAnim(View childView, int index, float animatedProgress,
            ExitAnimParam exitAnimParam) {
        float startX = exitAnimParam.mEditFormTransPointF.get(index).x;
        float startY = exitAnimParam.mEditFormTransPointF.get(index).y;
        float deltaStartX = exitAnimParam.mFormStackTargetRect.centerX()
                - exitAnimParam.mEditFormLocationRectList.get(index).centerX();
        float deltaStartY = exitAnimParam.mFormStackTargetRect.centerY()
                - exitAnimParam.mEditFormLocationRectList.get(index).centerY();
        float endY = index == exitAnimParam.mCurrentIndex
                ? deltaStartY
                : deltaStartY - exitAnimParam.mTopBarHeight - exitAnimParam.mScaleOffset;
        float resultX = startX + ((deltaStartX - startX) * animatedProgress);
        float resultY = startY + ((endY - startY) * animatedProgress);
        childView.setTranslationX(resultX);
        childView.setTranslationY(resultY);
    }

    private static void childRotationAnim(View childView, int index,
            float animatedProgress, ExitAnimParam exitAnimParam) {
        // Only the inner surface view is rotated about X, from the captured rotation down to 0 as
        // progress reaches 1; children without that view keep their rotation.
        View contentView = childView.findViewById(R.id.swipe_surface_view);
        if (contentView != null) {
            float rotate = exitAnimParam.mEditFormRotationList.get(index)
                    * (MAX_PROGRESS - animatedProgress);
            contentView.setRotationX(rotate);
        }
    }

    private static void childAlphaAnim(View childView, int index,
            float interpolatorProgress, ExitAnimParam exitAnimParam) {
        int currentIndex = exitAnimParam.mCurrentIndex;
        // The raw fraction is reshaped with the friction curve before use, so alpha follows a
        // curve that differs from the spring used for movement.
        interpolatorProgress = Curves.FRICTION_CURVES.getInterpolation(interpolatorProgress);
        float alphaStart = exitAnimParam.mEditFormAlphaList.get(index);
        int nextPageIndex = getNextPageIndex(currentIndex, exitAnimParam.mChildCount);
        // Only the current page and the page picked by getNextPageIndex finish visible; every
        // other child fades to 0 from its captured alpha.
        float alphaEnd = (index == currentIndex || index == nextPageIndex) ? VIEW_ALPHA_VISIBLE : VIEW_ALPHA_INVISIBLE;
        interpolatorProgress = alphaStart + ((alphaEnd - alphaStart) * interpolatorProgress);
        childView.setAlpha(interpolatorProgress);
    }

    /**
     * The current page ends at scale 1, the others at the second-form scale, and both are divided
     * by 0.7 for the full-stack layout. When the captured scale already equals the end scale, the
     * view's scale is not written at all.
     */
    private static void childScaleAnim(View childView, int index,
            float animatedProgress, ExitAnimParam exitAnimParam, boolean needScaleAdjust) {
        float endScale = MAX_PROGRESS;
        if (index != exitAnimParam.mCurrentIndex) {
            endScale = exitAnimParam.mSecondFormInitScale;
        }

        if (needScaleAdjust) {
            endScale /= FULL_STACK_SCALE_RATIO;
        }

        float startScale = exitAnimParam.mEditFormScaleList.get(index);
        if (Float.compare(startScale, endScale) == 0) {
            return;
        }
        float resultScale = startScale + ((endScale - startScale) * animatedProgress);
        childView.setScaleX(resultScale);
        childView.setScaleY(resultScale);
    }

    /**
     * Mask changes apply only when there are at least two children, and only to the current and
     * next pages that also have an item view.
     */
    private static void childMaskAnim(View childView, int index, float animatedProgress,
            float interpolatorProgress, ExitAnimParam exitAnimParam) {
        if (exitAnimParam.mChildCount <= 1) {
            return;
        }

        if (index != exitAnimParam.mNextPageIndex && index != exitAnimParam.mCurrentIndex) {
            return;
        }

        FormStackEditItemView itemView = getFormItemViewBySwipeLayout(childView).orElse(null);
        if (itemView == null) {
            return;
        }

        if (index == exitAnimParam.mCurrentIndex && exitAnimParam.mCurPageEditItemMaskPaintAlpha == MIN_ALPHA) {
            return;
        }

        // The current page's mask fades linearly with spring progress from its captured alpha to
        // 0, truncated to an int.
        if (index == exitAnimParam.mCurrentIndex) {
            float alpha = exitAnimParam.mCurPageEditItemMaskPaintAlpha
                    * (MAX_PROGRESS - animatedProgress);
            itemView.setMaskAlpha((int) alpha);
        } else {
            nextPageMask(exitAnimParam, interpolatorProgress, animatedProgress, itemView);
        }
    }

    /**
     * When the current page had a mask, the next page runs in two phases on the friction-free raw
     * fraction. In the first half it fades by the captured alpha, e.g. 100 at fraction 0.25 gives
     * 100 * (1 - 0.5) = 50. In the second half it draws the overlay, e.g. fraction 0.75 gives
     * (int) (229 * 0.25 / 0.5) = 114. Without a captured mask, the overlay simply rises to 229
     * with spring progress.
     */
    private static void nextPageMask(ExitAnimParam exitAnimParam, float interpolatorProgress,
        float animatedProgress, FormStackEditItemView itemView) {
        if (exitAnimParam.mCurPageEditItemMaskPaintAlpha > MIN_ALPHA) {
            if (Float.compare(interpolatorProgress, SLIDING_HALF_PROGRESS) <= 0) {
                float curAlpha = exitAnimParam.mCurPageEditItemMaskPaintAlpha
                        * (MAX_PROGRESS - interpolatorProgress / SLIDING_HALF_PROGRESS);
                itemView.setMaskAlpha((int) curAlpha);
            } else {
                int curAlpha = (int) (MASK_MAX_ALPHA * (interpolatorProgress - SLIDING_HALF_PROGRESS)
                        / SLIDING_HALF_PROGRESS);
                itemView.drawMaskOverlay(exitAnimParam.mMaskPaint, curAlpha);
            }
        } else {
            float alphaProgress = MASK_MAX_ALPHA * animatedProgress;
            itemView.drawMaskOverlay(exitAnimParam.mMaskPaint, (int) alphaProgress);
        }
    }

    /**
     * Scales the inner form item from its captured scale back to 1. It does nothing when there is
     * no item view, when the index has no entry in the list, or when the captured scale is already
     * exactly 1.
     */
    private static void formItemScaleAnim(View view, int index,
            float animatedProgress, List<Float> editFormItemScaleList) {
        View itemView = getFormItemViewBySwipeLayout(view).orElse(null);
        if (itemView == null || CollectionUtil.isArrayIndexOutOfBounds(editFormItemScaleList, index)) {
            return;
        }
        float startFormScale = editFormItemScaleList.get(index);
        if (Float.compare(startFormScale, MAX_PROGRESS) == 0) {
            return;
        }
        float endFormScale = MAX_PROGRESS;
        float scale = startFormScale + ((endFormScale - startFormScale) * animatedProgress);
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
    }

    /**
     * Captures, in child order, each child's alpha, X scale (used for both axes), translation and
     * inner item scale. When a child has no item view, 1 is recorded, which formItemScaleAnim
     * later treats as nothing to animate.
     */
    private static void getEditFormTransAndScaleList(List<PointF> editFormTransPointList,
                                                      List<Float> editFormScaleList,
                                                      List<Float> alphaList,
                                                      List<Float> editFormItemScaleList,
                                                      FormStackEditPageView editPageView) {
        int childCount = editPageView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = editPageView.getChildAt(i);
            if (child != null) {
                alphaList.add(child.getAlpha());
                editFormScaleList.add(child.getScaleX());
                editFormTransPointList.add(new PointF(child.getTranslationX(), child.getTranslationY()));

                View itemView = getFormItemViewBySwipeLayout(child).orElse(null);
                editFormItemScaleList.add(itemView != null ? itemView.getScaleX() : MAX_PROGRESS);
            }
        }
    }

    /**
     * The item view is taken as the first child of the form container inside the given page; an
     * empty result comes from a null page, a missing or empty container, or a first child of any
     * other type.
     */
    private static Optional<FormStackEditItemView> getFormItemViewBySwipeLayout(View itemView) {
        if (itemView == null) {
            return Optional.empty();
        }
        View swipeContainer = itemView.findViewById(R.id.form_stack_edit_form_container);
        View formView = null;
        if (swipeContainer instanceof ViewGroup && ((ViewGroup) swipeContainer).getChildCount() > 0) {
            formView = ((ViewGroup) swipeContainer).getChildAt(0);
        }

        if (formView instanceof FormStackEditItemView) {
            return Optional.of((FormStackEditItemView) formView);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Requires a non-empty edit page with a child at the given index, a stack view, a Launcher and
     * its drag layer; getAnimParam and createBlurAnimation depend on the drag layer without
     * checking it again.
     */
    private static boolean checkParamValidate(FormStackEditPageView editPageView, int currentPageIndex,
        AbilityFormStackView formStackView) {
        return editPageView != null
                && editPageView.getChildCount() > 0
                && editPageView.getChildAt(currentPageIndex) != null
                && formStackView != null
                && Launcher.getLauncher() != null
                && Launcher.getLauncher().getDragLayer() != null;
    }

    private static long calculateDuration(int childCount) {
        return LongSlideFormStackAnim.calculationDuration(childCount, EXIT_DURATION_BASE_VALUE);
    }

    /**
     * Picks the page that ends visible behind the current one. With two or fewer children it
     * mirrors the index: with two, 0 maps to 1 and 1 maps to 0, and one child gives 0. With five
     * children, indices 0 to 2 give 3, index 3 gives 2, and index 4 gives 3.
     */
    private static int getNextPageIndex(int currentIndex, int childCount) {
        if (childCount <= 2) {
            return childCount - 1 - currentIndex;
        }

        return currentIndex <= childCount - 3 ? childCount - 2 : currentIndex - 1;
    }

    /**
     * Snapshot of start values and targets for one exit run, built once in getAnimParam and read
     * on every frame. Its lists are indexed by child position. mNextPageIndex is stored here, but
     * childAlphaAnim recomputes the same value from mCurrentIndex and mChildCount.
     */
    private static class ExitAnimParam {
        private int mChildCount;

        private int mCurPageEditItemMaskPaintAlpha;

        private int mCurrentIndex;

        private int mNextPageIndex;

        private float mScaleOffset;

        private float mSecondFormInitScale;

        private float mTopBarHeight;

        private List<Float> mEditFormAlphaList;

        private List<Float> mEditFormItemScaleList;

        private List<PointF> mEditFormTransPointF;

        private List<Float> mEditFormScaleList;

        private List<Float> mEditFormRotationList;

        private List<Rect> mEditFormLocationRectList;

        private Rect mFormStackTargetRect;

        private Paint mMaskPaint;

        /**
         * Holds the passed rect and lists by reference; the other fields are filled by the chained
         * setters.
         */
        private ExitAnimParam(Rect formStackTargetRect, List<Rect> editFormLocationRectList,
                              List<Float> editFormRotationList, List<PointF> editFormTransPointF,
                              List<Float> editFormScaleList) {
            mFormStackTargetRect = formStackTargetRect;
            mEditFormLocationRectList = editFormLocationRectList;
            mEditFormRotationList = editFormRotationList;
            mEditFormTransPointF = editFormTransPointF;
            mEditFormScaleList = editFormScaleList;
        }

        private ExitAnimParam setChildCount(int childCount) {
            mChildCount = childCount;
            return this;
        }

        private void setCurPageEditItemMaskPaintAlpha(int pageEditItemMaskPaintAlpha) {
            mCurPageEditItemMaskPaintAlpha = pageEditItemMaskPaintAlpha;
        }

        private ExitAnimParam setCurrentIndex(int currentIndex) {
            mCurrentIndex = currentIndex;
            return this;
        }

        private ExitAnimParam setEditFormAlphaList(List<Float> editFormAlphaList) {
            mEditFormAlphaList = editFormAlphaList;
            return this;
        }

        private ExitAnimParam setEditFormItemScaleList(List<Float> editFormItemScaleList) {
            mEditFormItemScaleList = editFormItemScaleList;
            return this;
        }

        private ExitAnimParam setMaskPaint(Paint maskPaint) {
            mMaskPaint = maskPaint;
            return this;
        }

        private ExitAnimParam setNextPageIndex(int nextPageIndex) {
            mNextPageIndex = nextPageIndex;
            return this;
        }

        private ExitAnimParam setScaleOffset(float scaleOffset) {
            mScaleOffset = scaleOffset;
            return this;
        }

        private ExitAnimParam setSecondFormInitScale(float secondFormInitScale) {
            mSecondFormInitScale = secondFormInitScale;
            return this;
        }

        private ExitAnimParam setTopBarHeight(float topBarHeight) {
            mTopBarHeight = topBarHeight;
            return this;
        }
    }
}
