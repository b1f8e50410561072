/*
 * Animates removing one card from the form stack edit page and then removes it. The deleted card
 * slides sideways and fades while its delete icon drawable advances. If other cards remain, they
 * move at the same time to their new slots, changing translation, scale, alpha and tilt. Start
 * values are read from every child before removal, and end values are computed for the slots left
 * after removal, both stored in a DeleteAnimParam. When the other cards settle, the slide state is
 * written back to the parent's slide animator; when the whole set ends, the card is detached and
 * the sheet may close.
 */
package com.huawei.android.launcher.abilityform.animation.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditPageView;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.drawable.delete.DeleteDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Delete edit item animation
 */
public class DeleteEditItemAnim {
    /**
     * Delete item
     *
     * @param item the item view to remove
     * @param parent the edit page view holding the item
     */
    public static void deleteItem(View item, FormStackEditPageView parent) {
        if (item == null || parent == null) {
            return;
        }
        // Both the hide animation and the other cards' animation are added to this one set, so the
        // end listener below runs only after both have finished.
        AnimatorSet animatorSet = AnimationManager.createInterruptAnimSet(
            "edit_form_delete_anim", 16, AnimationManager.InterruptType.END);
        delItemHideAnim(animatorSet, item);
        // With a single child there is nothing to rearrange, and getEndAttribute would work with a
        // new last index of -1.
        if (parent.getChildCount() > 1) {
            otherItemAnim(item, parent, animatorSet);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info("DeleteEditItemAnim", "delete edit item anim start.");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is removed only here, after the animation. Until then, every index used
                // by the other animations still counts the deleted card.
                parent.removeTargetView(item);
                // After removal, one child or none means the stack no longer needs the edit sheet,
                // so it is closed if the adapter and sheet exist.
                if (parent.getChildCount() <= 1) {
                    if (parent.getAdapter() != null && parent.getAdapter().getFormStackEditSheet() != null) {
                        parent.getAdapter().getFormStackEditSheet().closeEditSheet(true, 0);
                    }
                }
                Logger.info("DeleteEditItemAnim", "delete edit item anim end.");
            }
        });
        animatorSet.start();
    }

    /**
     * Slides the deleted card one full width out of the page and fades it to transparent in 250
     * ms. If the card's delete icon holds a DeleteDrawable, its progress runs in step with the
     * slide.
     */
    private static void delItemHideAnim(AnimatorSet animatorSet, View item) {
        final View view = item.findViewById(R.id.img_delete);
        DeleteDrawable deleteDrawable = null;
        if (view instanceof AppCompatImageView) {
            Drawable drawable = ((AppCompatImageView) view).getDrawable();
            if (drawable instanceof DeleteDrawable) {
                deleteDrawable = (DeleteDrawable) drawable;
            }
        }
        final float currentTrans = item.getTranslationX();
        // The card leaves toward the end edge: positive (right) in RTL, negative (left) otherwise.
        final float deltaTrans = RtlUtil.isRtl(item.getResources()) ? item.getWidth()
            : -item.getWidth();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        final DeleteDrawable finalDrawable = deleteDrawable;
        valueAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            // Interpolates linearly from the current offset, so a card already partly swiped
            // continues from where it is. Example: LTR, width 300, current 20, progress 0.5 gives
            // 20 + (-320 × 0.5) = -140.
            float value = currentTrans + (deltaTrans - currentTrans) * progress;
            item.setTranslationX(value);
            item.setAlpha(1.0f - progress);
            if (finalDrawable != null) {
                finalDrawable.setProgress(progress);
            }
        });
        valueAnimator.setDuration(250L);
        animatorSet.play(valueAnimator);
    }

    /**
     * Records start and end attributes, then builds a 500 ms spring-interpolated set for the
     * remaining cards. It is played alongside the hide animation in the shared set.
     */
    private static void otherItemAnim(View item, FormStackEditPageView parent, AnimatorSet animatorSet) {
        DeleteAnimParam param = new DeleteAnimParam();
        getStartAttribute(param, parent);
        getEndAttribute(param, item, parent);

        AnimatorSet otherAnimatorSet = new AnimatorSet();
        addAnimOfOtherItem(otherAnimatorSet, param, parent, item);
        otherAnimatorSet.setDuration(500L);
        otherAnimatorSet.setInterpolator(new HwSpringInterpolator(1.5f, 2.0f));
        final FormStackEditSlideAnim slideAnim = parent.getFormStackEditSlideAnim();
        otherAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the cards rest in their new slots, the slide animator adopts the same slide
                // offset and shown page used to place them. Keeping slide state stops later layout
                // from discarding that offset.
                slideAnim.setCurrentSlideValue(param.mSlideDelta);
                slideAnim.setCurrentShowPage(param.mCurrentShowPage);
                slideAnim.setIsKeepSlideState(true);
            }
        });
        animatorSet.play(otherAnimatorSet);
    }

    private static void addAnimOfOtherItem(AnimatorSet animatorSet, DeleteAnimParam param,
        FormStackEditPageView parent, View item) {
        int childCount = parent.getChildCount();
        // Start lists are indexed by the old position i. End lists are indexed by the slot the
        // child will take once the deleted card is gone.
        int itemIndex = parent.indexOfChild(item);
        for (int i = 0; i < childCount; i++) {
            if (i == itemIndex) {
                continue;
            }
            View child = parent.getChildAt(i);
            // Children after the deleted card shift up one slot. Example: deleting index 1 sends
            // child 3 to slot 2.
            int index = i > itemIndex ? i - 1 : i;
            float startTrans = param.mStartTransList.get(i);
            // startTrans minus startTop cancels to minus the layout top, so the result is the
            // translation that puts the child's top at the target top. Example: layout top 100,
            // translation 10, target 250 gives 250 + 10 - 110 = 150.
            float endTrans = param.mEndLocationList.get(index).top + startTrans - param.mStartLocationList.get(i).top;
            ObjectAnimator translationAnim = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, startTrans, endTrans);
            ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(child, LauncherAnimUtils.SCALE_PROPERTY,
                param.mStartScaleList.get(i),
                param.mEndScaleList.get(index));
            scaleAnim.addListener(new AnimStatusListenerAdapter("DeleteEditItemAnim_OtherItemScaleAnim"));
            animatorSet.playTogether(translationAnim, scaleAnim);
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(child, View.ALPHA, param.mStartAlphaList.get(i),
                    param.mEndAlphaList.get(index)),
                ObjectAnimator.ofFloat(child.findViewById(R.id.swipe_surface_view), View.ROTATION_X,
                    param.mStartRotationList.get(i), param.mEndRotationList.get(index)));
        }
    }

    /**
     * Captures each child's current scale X, alpha, Y translation and swipe surface tilt, plus its
     * on-screen bounds with translation applied. Every child is included, the deleted one too.
     */
    private static void getStartAttribute(DeleteAnimParam param, FormStackEditPageView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View currentChild = parent.getChildAt(i);
            param.mStartScaleList.add(currentChild.getScaleX());
            param.mStartAlphaList.add(currentChild.getAlpha());
            param.mStartTransList.add(currentChild.getTranslationY());
            final View view = currentChild.findViewById(R.id.swipe_surface_view);
            param.mStartRotationList.add(view.getRotationX());
            float trans = currentChild.getTranslationY();
            param.mStartLocationList.add(
                new RectF(currentChild.getLeft(), currentChild.getTop() + trans, currentChild.getRight(),
                    currentChild.getBottom() + trans));
        }
    }

    private static void getEndAttribute(DeleteAnimParam param, View item, FormStackEditPageView parent) {
        // Clamps the shown page to the last index left after removal. Example: five cards showing
        // page 4 becomes page 3.
        int currentCenterPage = parent.getFormStackEditSlideAnim().getCurrentShowPage();
        int childCount = parent.getChildCount();
        if (currentCenterPage >= childCount - 1) {
            currentCenterPage = childCount - 2;
        }
        float divideSize = LayoutUtil.dpToPx(parent.getContext(), 24.0f);
        float childHeight = item.getMeasuredHeight();
        // start y of first child
        int currentPosY = parent.calculateChildStartAndShowCount(childHeight, divideSize,
            childCount - 1);
        // center x of the page
        int centerXOfFirstChild = parent.calculatePageCenter();
        int childWidth = item.getMeasuredWidth();
        int showMaxCount = parent.getShowMaxCount();
        float showRatio = parent.getShowRatio();
        // slide value for the new show page
        float slideDelta = (childCount - 2 - currentCenterPage) * (childHeight * parent.getShowRatio());
        param.mSlideDelta = slideDelta;
        param.mCurrentShowPage = currentCenterPage;
        // Runs once per remaining slot, so every end list ends with childCount - 1 entries.
        for (int i = 0; i < childCount - 1; i++) {
            float endAlpha = calculateEndAlpha(parent, i, currentCenterPage);
            param.mEndAlphaList.add(endAlpha);

            float endRotation = calculateEndRotation(parent, i, childCount - 2 - currentCenterPage, childCount - 1);
            param.mEndRotationList.add(endRotation);

            float endScale = calculateEndScale(parent, i, childCount - 2 - currentCenterPage, childCount - 1);
            param.mEndScaleList.add(endScale);

            PointF point = new PointF(divideSize, childHeight * parent.getShowRatio());
            float endTrans = calculateEndTrans(i, childCount - 2 - currentCenterPage, slideDelta, point,
                childCount - 1 - showMaxCount);
            RectF endLocation = calculateEndLocation(currentPosY, centerXOfFirstChild, childWidth,
                (int) childHeight, endTrans);
            param.mEndLocationList.add(endLocation);

            // the start position only advances from the card just before the visible range on
            if (i < childCount - 1 - parent.getShowMaxCount() - 1) {
                continue;
            }
            int maskSize = -parent.getFormMaskSize(i, childCount - 1, showMaxCount, (int) childHeight, showRatio);
            // The slot just before the visible range advances only by the divider gap, since
            // height plus (divide - height) leaves about divideSize.
            if (i == childCount - 1 - showMaxCount - 1) {
                maskSize = (int) (divideSize - childHeight);
            }
            currentPosY += (int) childHeight + maskSize;
        }
    }

    /**
     * Slots past the shown page become invisible. The shown page and up to showMaxCount - 1 below
     * it stay opaque, and older ones dim to 0.7. Example: max 3, page 4 gives index 5 → 0, indices
     * 2–4 → 1, indices 0–1 → 0.7.
     */
    private static float calculateEndAlpha(FormStackEditPageView parent, int index, int currentCenterPage) {
        int showMaxCount = parent.getShowMaxCount();
        float endAlpha;
        if (index > currentCenterPage) {
            endAlpha = 0.0f;
        } else if (index > currentCenterPage - showMaxCount) {
            endAlpha = 1.0f;
        } else {
            endAlpha = 0.7f;
        }
        return endAlpha;
    }

    private static float calculateEndRotation(FormStackEditPageView parent, int index, int showIndex,
        int childCount) {
        int showMaxCount = parent.getShowMaxCount();
        float endRotation = parent.getRotationByIndex(index, childCount, showMaxCount);
        // The per-page tilt step depends on the layout type and falls back to -6 degrees.
        float deltaRotationX = StackEditConfig.FORM_DELTA_ROTATION_X.getOrDefault(parent.getLayoutType(),
            -6.0f);
        int endIndex = childCount - showMaxCount;
        // Example: count 4, max 3, so endIndex is 1; with showIndex 1, index 0 has endPage 0 and
        // keeps its base rotation, while index 2 has endPage 1 and gets one extra step.
        int endPage = index < endIndex ? showIndex - (endIndex - index) : showIndex;
        if (index >= endIndex || endPage > 0) {
            endRotation += endPage * deltaRotationX;
        }
        return endRotation;
    }

    private static float calculateEndScale(FormStackEditPageView parent, int index, int showIndex,
        int childCount) {
        float scale = 1.0f;
        int endIndex = childCount - parent.getShowMaxCount();
        int endPage = showIndex - (endIndex - index);
        // Only slots before the visible range with a negative page shrink. Example: count 4, max
        // 3, showIndex 0, index 0 gives endPage -1 and scale 0.9.
        if (index < endIndex && endPage < 0) {
            scale = 0.9f;
        }
        return scale;
    }

    /**
     * Slots at or past the boundary all take the slide offset. Earlier slots are stacked by page:
     * no gap below page 0, otherwise one divider plus one step per page. Example: showIndex 2,
     * boundary 2: index 1 gets divide + step, index 0 gets divide alone.
     */
    private static float calculateEndTrans(int index, int showIndex, float slide, PointF point, int boundaryIndex) {
        float endTrans = slide;
        if (index < boundaryIndex) {
            int endPage = showIndex - (boundaryIndex - index);
            endTrans = (endPage < 0 ? 0 : point.x) + point.y * Math.max(endPage, 0);
        }
        return endTrans;
    }

    /**
     * Centres a rect of the given size horizontally on centerX; its top is the slot start plus the
     * computed translation. Integer halving can shift an odd width left by one pixel.
     */
    private static RectF calculateEndLocation(int startY, int centerX, int width, int height, float endTrans) {
        int endLeft = centerX - width / 2;
        float endTop = startY + endTrans;
        return new RectF(endLeft, endTop, endLeft + width,
            height + endTop);
    }

    /**
     * Param when delete item
     */
    private static class DeleteAnimParam {
        private List<Float> mStartScaleList = new ArrayList<>(8);
        private List<Float> mStartAlphaList = new ArrayList<>(8);
        private List<Float> mStartTransList = new ArrayList<>(8);
        private List<Float> mStartRotationList = new ArrayList<>(8);
        private List<RectF> mStartLocationList = new ArrayList<>(8);
        private List<Float> mEndScaleList = new ArrayList<>(8);
        private List<Float> mEndAlphaList = new ArrayList<>(8);
        private List<Float> mEndRotationList = new ArrayList<>(8);
        private List<RectF> mEndLocationList = new ArrayList<>(8);
        private float mSlideDelta;
        private int mCurrentShowPage;
    }
}
