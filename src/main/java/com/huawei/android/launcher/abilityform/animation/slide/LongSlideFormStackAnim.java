/*
 * Animates the change from a stacked form view into its edit sheet. enterFormStackEditPage checks
 * the views, then measures two sets of data in drag-layer coordinates: the stack's rectangle, and
 * the rectangle and rotation of each edit-page child. It also records each stack child's scale and
 * translation in ascending Z order. A single 0-to-1 animator then moves, scales, fades, masks and
 * tilts each page child on every frame, from its stack pose toward its edit-page pose, while a
 * blur or alpha animation on the drag layer's blur view plays in the same set. When the animator
 * starts, the sheet is shown and the stack hidden; when it ends, the stack is shown again and the
 * page children's masks are cleared.
 */
package com.huawei.android.launcher.abilityform.animation.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditItemView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditPageView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * the animation of long slide to edit.
 *
 */
public class LongSlideFormStackAnim {
    private static final String TAG = "LongSlideFormStackAnim";

    /**
     * 进入长按编辑自适应可滑动表格的动画
     * */
    public static void enterFormStackEditPage(AbilityFormStackView stackView, FormStackEditSheet editSheetView,
            View curSlideView, boolean isNeedBlurBgAnim) {
        Logger.info(TAG, "enterFormStackEditPage isNeedBlurBgAnim: " + isNeedBlurBgAnim);
        // Returning here skips the whole animation. The checks also guarantee that the drag layer
        // fetched next is non-null and that both the stack and the page have at least one child.
        if (!checkParams(stackView, editSheetView, curSlideView)) {
            return;
        }

        // 获取最外层的布局
        final DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
        // The stack's rectangle in drag-layer coordinates is the shared start point that
        // childTransAnim measures every page child's offset from.
        Rect entityRectInDragLayer = new Rect();
        dragLayer.getViewRectRelativeToSelf(stackView, entityRectInDragLayer);

        FormStackEditPageView pageView = editSheetView.getPageView();
        ValueAnimator entityBoundsAnim = ValueAnimator.ofFloat(0f, 1f);

        // The listener builds its EnterAnimParam right here, so page-child positions, rotations
        // and stack-child poses are captured before the animation starts and reused on every
        // frame.
        entityBoundsAnim.addUpdateListener(getUpdateListener4EnterAnim(stackView, dragLayer,
                pageView, entityRectInDragLayer));
        // Visibility switching is tied to this card animator, not to the whole set, so it follows
        // the card motion rather than the blur animation.
        entityBoundsAnim.addListener(getStartEndListener4EnterAnim(stackView, editSheetView));
        // Duration follows the stack's child count, capped at 730 ms: for example, 3 children give
        // -225 + 900 - 100 = 575 ms.
        long editAnimDuration = calculationDuration(stackView.getChildCount(), 730L);
        entityBoundsAnim.setDuration(editAnimDuration);
        entityBoundsAnim.setInterpolator(new HwSpringInterpolator(1.5f, 1.3f));

        AnimatorSet animatorSet = AnimationManager.createInterruptAnimSet(64,
                AnimationManager.InterruptType.END);
        animatorSet.play(entityBoundsAnim);
        // The blur view's animation joins the same set, so it starts together with the card
        // animation.
        setBlurViewEnterAnim(isNeedBlurBgAnim, dragLayer, animatorSet);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info(TAG, "enterFormStackEditPage onAnimationStart");
                // Without global blur support this start step only logs. With it, screen icon
                // alpha is switched off and the popup's blur foreground is removed before the
                // first frame.
                if (!UnifiedBlurUtils.isSupportGlobalBlur()) {
                    return;
                }
                UnifiedBlurUtils.setScreenIconAlpha(false);
                PopupContainerWithArrow.removeBlurViewForeground();
            }
        });
        Logger.info(TAG, "enter edit anim duration:" + editAnimDuration);
        animatorSet.start();
    }

    /**
     * Picks one of three blur-view animations. Without global blur it adds a 200 ms linear fade
     * from 0 to 1. With global blur and isNeedBlurBgAnim, it adds a 300 ms open-blur animation,
     * but only when the background is a UnifiedBlurDrawable. Otherwise it adds the popup blur
     * scale change over 300 ms. A missing blur view adds nothing to the set.
     */
    private static void setBlurViewEnterAnim(boolean isNeedBlurBgAnim, DragLayer dragLayer, AnimatorSet animatorSet) {
        View blurView = dragLayer.findViewById(R.id.form_stack_edit_blur_view_id);
        if (blurView == null) {
            Logger.warn(TAG, "setBlurViewEnterAnim blurView is null");
            return;
        }
        if (!UnifiedBlurUtils.isSupportGlobalBlur()) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(blurView, View.ALPHA, 0f, 1f);
            alpha.setInterpolator(Curves.LINEAR);
            alpha.setDuration(200L);
            animatorSet.play(alpha);
            return;
        }
        if (isNeedBlurBgAnim) {
            // 背景模糊、有尺寸和圆角动画
            if (blurView.getBackground() instanceof UnifiedBlurDrawable) {
                UnifiedBlurAnimationHelper.createOpenBlurAnimator(animatorSet, blurView, 300L);
                // Alpha is set to 1 directly because this branch adds no alpha animator, only the
                // blur animation.
                blurView.setAlpha(1f);
            }
        } else {
            PopupContainerWithArrow.changeBlurScale(animatorSet, 300L);
        }
    }

    /**
     * 计算动画时长，不超过6个卡片时使用二次公式
     * <p>
     * @param childCount 代表当前有几个卡片在表格内
     * @param maxDurationLong 动画时长上限
     */
    public static long calculationDuration(int childCount, long maxDurationLong) {
        // The formula is -25n² + 300n - 100, capped at maxDurationLong. With the 730 cap used on
        // entry, n = 1 gives 175, n = 4 gives 700, and n = 5 gives 775, which the cap cuts to 730.
        // Above six children the cap is returned directly.
        if (childCount > 6) {
            return maxDurationLong;
        }
        // 公式中的起始偏差
        long minDuration = 100;
        // 代表动画的一个上限，不能超出这个值
        long maxDuration = maxDurationLong;
        // 动画和卡片个数的秒数差别
        double k = 300;
        // 二次项系数
        double a = 25;
        // 根据系数、卡片个数和起始偏差获得动画时长范围
        double x = -(a * childCount * childCount) + k * childCount - minDuration;
        // 对于公式计算动画进行一个范围限制，确保不大于最大时长
        return (long) Math.min(x, maxDuration);
    }

    /**
     * 打开动画的开始，结束监听器
     * */
    private static AnimatorListenerAdapter getStartEndListener4EnterAnim(AbilityFormStackView stackView,
            FormStackEditSheet editSheetView) {
        // Both callbacks run on the card animator. The end callback makes the stack visible again
        // and clears the mask overlays that childMaskAnim drew.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                SystemTraceHelper.traceOnce("enterStackFormEditStart");
                super.onAnimationStart(animation);
                ((View) editSheetView).setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the stack's layout space while the page
                // children move out from its rectangle.
                stackView.setVisibility(View.INVISIBLE);
                initEditFormAlpha(editSheetView);
                Logger.info(TAG, "enter edit page anim start.");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stackView.setVisibility(View.VISIBLE);
                resetChildAttribute(editSheetView);
                SystemTraceHelper.traceOnce("enterStackFormEditEnd");
                if (TalkBackUtils.isTalkbackEnabled()) {
                    TalkBackUtils.setDragLayerNoAccessibility();
                    TalkBackHelper.announceForEnterFormStackEditSheet();
                }
                Logger.info(TAG, "enter edit page anim end.");
            }
        };
    }

    /**
     * Drawing each edit item's mask with a null paint and alpha 0 leaves every mask fully
     * transparent, including the one faded on the third-from-last child. Children without a
     * FormStackEditItemView are left alone.
     */
    private static void resetChildAttribute(FormStackEditSheet editSheetView) {
        if (editSheetView == null || editSheetView.getPageView() == null) {
            return;
        }
        ViewGroup pageView = editSheetView.getPageView();
        int childCount = pageView.getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0; i < childCount; ++i) {
            View child = pageView.getChildAt(i);
            if (child == null) {
                continue;
            }
            // 其他卡片直接显示遮罩全透明
            getEditItemBySwipeLayout(child).ifPresent(view -> view.drawMaskOverlay(null, 0));
        }
    }

    /**
     * Children beyond the page's show-max count start semi-transparent. With 5 children and a
     * show-max of 3, indices 0 and 1 get alpha 0.7; a page with 3 or fewer children is left
     * untouched.
     */
    private static void initEditFormAlpha(FormStackEditSheet editSheetView) {
        if (editSheetView == null || editSheetView.getPageView() == null) {
            return;
        }

        FormStackEditPageView pageView = editSheetView.getPageView();
        int totalChildCount = pageView.getChildCount();
        // 不足显示最大数目的卡片无需处理半透明染色问题
        if (totalChildCount <= pageView.getShowMaxCount()) {
            return;
        }

        int showMaxCount = pageView.getShowMaxCount();
        for (int i = 0; i < totalChildCount - showMaxCount; ++i) {
            View child = pageView.getChildAt(i);
            if (child == null) {
                continue;
            }
            child.setAlpha(0.7f);
        }
    }

    /**
     * Builds the per-frame listener. The child count, parameters, mask paint and show-max count
     * are read once here, so a child added to the page after this call is not animated.
     */
    private static ValueAnimator.AnimatorUpdateListener getUpdateListener4EnterAnim(AbilityFormStackView stackView,
                                                                      DragLayer dragLayer,
                                                                      FormStackEditPageView pageView,
                                                                      Rect stackDisplayBounds) {
        int totalChildCount = pageView.getChildCount();
        EnterAnimParam param = getEnterAnimParam(stackView, dragLayer, pageView, stackDisplayBounds);
        Paint paint = stackView.getMaskPaint();
        int showMaxCount = pageView.getShowMaxCount();
        return valueAnimator -> {
            float percent = (float) valueAnimator.getAnimatedValue();
            for (int i = 0; i < totalChildCount; ++i) {
                View child = pageView.getChildAt(i);
                if (child == null) {
                    continue;
                }
                // All five steps read the same percent, so position, mask, alpha, scale and tilt
                // stay in step for each child. The mask step acts only on the third-from-last
                // child, and the alpha step skips the last two.
                childTransAnim(child, i, percent, param);
                childMaskAnim(child, i, percent, totalChildCount, paint);
                childAlphaAnim(child, i, percent, totalChildCount, showMaxCount);
                childScaleAnim(child, i, percent, showMaxCount, param);
                childRotationAnim(child, i, percent, param);
            }
        };
    }

    /**
     * Page child i is paired by index with the i-th edit rectangle and rotation, and with the i-th
     * stack child in ascending Z order. Children skipped while measuring make these lists shorter,
     * which the per-child steps guard against with size checks.
     */
    private static EnterAnimParam getEnterAnimParam(AbilityFormStackView stackView, DragLayer dragLayer,
                                                    FormStackEditPageView pageView, Rect stackDisplayBounds) {
        int totalChildCount = pageView.getChildCount();
        List<Rect> formRectBoundsList = new ArrayList<>(totalChildCount);
        List<Float> formRotationList = new ArrayList<>(totalChildCount);
        getEditFormLocationAndRotationList(pageView, dragLayer, formRectBoundsList, formRotationList);

        EnterAnimParam param = new EnterAnimParam(stackDisplayBounds, formRectBoundsList, stackView);
        param.setChildCount(totalChildCount);
        param.setEditFormRotationList(formRotationList);

        // 未获取到有效的初始缩放值时使用0.9
        float secondFormInitScale = (Float.compare(stackView.getSecondFormInitScale(), 0f) <= 0)
                ? 0.9f : stackView.getSecondFormInitScale();
        param.setSecondFormInitScale(secondFormInitScale);
        List<Float> stackFormScaleList = new ArrayList<>(totalChildCount);
        List<Float> stackFormTransListX = new ArrayList<>(totalChildCount);
        List<Float> stackFormTransListY = new ArrayList<>(totalChildCount);
        getScaleTransListOfFormStackChildren(stackView, stackFormScaleList, stackFormTransListX, stackFormTransListY);
        param.setStackFormScaleList(stackFormScaleList);
        param.setStackFormTransList(stackFormTransListX, stackFormTransListY);
        return param;
    }

    /**
     * Sets a translation of (1 - percent) times the gap between the child's stack start point and
     * its edit-rectangle centre. At percent 0 the child's centre sits over the stack; at percent 1
     * it rests at its own layout position.
     */
    private static void childTransAnim(View child, int index, float percent, EnterAnimParam param) {
        List<Rect> formRectBoundsList = param.mEditFormRectList;
        List<Float> stackFormTransListX = param.mStackFormTransListX;
        List<Float> stackFormTransListY = param.mStackFormTransListY;
        if (formRectBoundsList.size() <= index || stackFormTransListX.size() <= index
            || stackFormTransListY.size() <= index) {
            return;
        }
        Rect currentValue = param.mStackViewLocationRect;
        final float sv = 1 - percent;
        int childCount = param.mChildCount;
        float endY = formRectBoundsList.get(index).centerY();
        float secondStartY = stackFormTransListY.get(index);
        float startY;
        // Every child except the last two starts at the same Y: the stack centre, minus the top
        // bar height, minus half the height lost at the second form's scale. For example, a
        // 400-pixel-high stack centred at 1000, with a 0.9 scale and a 60-pixel bar, gives deltaY
        // 20 and startY 920. The last two children instead start from the stack centre plus their
        // recorded stack translationY.
        if (index < childCount - 2) {
            // 2: 原堆叠第0、1、2个点位的卡进入表格编辑主屏后，Y轴方向的位置一致
            AbilityFormStackView stackView = param.mStackView;
            // 第2个卡片Y的动画放到最大时，位于表格的中心位置
            float deltaY = (currentValue.height() * (1 - param.mSecondFormInitScale)) / 2;
            startY = (currentValue.centerY() - stackView.getTopBarHeight() - deltaY);
        } else {
            startY = currentValue.centerY() + secondStartY;
        }
        float valueY = startY - endY;
        float offsetYAnim = sv * valueY;

        float endX = formRectBoundsList.get(index).centerX();
        float secondStartX = stackFormTransListX.get(index);
        // X always starts from the stack centre plus the paired stack child's translationX, for
        // every index.
        float startX = currentValue.centerX() + secondStartX;
        float valueX = startX - endX;
        float offsetXAnim = sv * valueX;
        child.setTranslationX(offsetXAnim);
        child.setTranslationY(offsetYAnim);
    }

    /**
     * The third-from-last child's mask fades from alpha 229 to 0 as percent rises; halfway, 229 ×
     * 0.5 = 114.5 is truncated to 114.
     */
    private static void childMaskAnim(View child, int index, float percent, int totalChildCount, Paint maskPaint) {
        if (index != totalChildCount - 3) {
            // 只有倒数第三个子卡片需要有遮罩动画
            return;
        }
        FormStackEditItemView editItemView = getEditItemBySwipeLayout(child).orElse(null);
        if (editItemView == null) {
            return;
        }
        float startAlpha = 229.0f;
        editItemView.drawMaskOverlay(maskPaint, (int) (startAlpha * (1 - percent)));
    }

    /**
     * The last two children keep whatever alpha they have. The third-from-last starts opaque and
     * every earlier child starts invisible; each ends at 0.7 if it lies beyond the show-max count,
     * otherwise at 1. With 5 children and a show-max of 3, indices 0 and 1 go from 0 to 0.7,
     * reaching 0.35 halfway, and index 2 stays at 1.
     */
    private static void childAlphaAnim(View child, int index, float percent, int totalChildCount, int showMaxCount) {
        if (index >= totalChildCount - 2) {
            return;
        }
        float alphaStart;
        if (index == totalChildCount - 3) {
            alphaStart = 1f;
        } else {
            alphaStart = 0f;
        }
        float alphaEnd = index < totalChildCount - showMaxCount
                ? 0.7f : 1f;
        float alphaValue = (alphaEnd - alphaStart) * percent + alphaStart;
        child.setAlpha(alphaValue);
    }

    /**
     * Interpolates linearly from the paired stack child's recorded scale to 0.9 for children
     * beyond the show-max count, or to 1 for the rest. A stack scale of 0.8 ending at 1 is 0.9 at
     * percent 0.5.
     */
    private static void childScaleAnim(View child, int index, float percent,
        int showMaxCount, EnterAnimParam param) {
        List<Float> stackFormScaleList = param.mStackFormScaleList;
        if (index >= stackFormScaleList.size()) {
            return;
        }
        float scaleStart = stackFormScaleList.get(index);
        float scaleEnd = index < param.mChildCount - showMaxCount
            ? 0.9f : 1;
        float scaleValue = (scaleEnd - scaleStart) * percent + scaleStart;
        child.setScaleX(scaleValue);
        child.setScaleY(scaleValue);
    }

    /**
     * Tilts the child's swipe surface about the X axis from 0 up to the rotation measured before
     * the animation, so a measured -8 degrees is -4 halfway. Children whose rotation was not
     * recorded, or that lack a swipe surface, are untouched.
     */
    private static void childRotationAnim(View child, int index, float percent, EnterAnimParam param) {
        List<Float> editFormRotationList = param.mEditFormRotationList;
        if (index >= editFormRotationList.size()) {
            return;
        }
        View swp = child.findViewById(R.id.swipe_surface_view);
        if (swp == null) {
            return;
        }
        float offsetEnd = editFormRotationList.get(index);
        float startAnim = offsetEnd * percent;
        swp.setRotationX(startAnim);
    }

    /**
     * Returns the first child of the form container only when it is a FormStackEditItemView. Any
     * other layout, including an empty or non-ViewGroup container, yields an empty Optional.
     */
    private static Optional<FormStackEditItemView> getEditItemBySwipeLayout(View child) {
        // 根据统一规范需要获取的child[0]为FormStackEditItemView
        View container = child.findViewById(R.id.form_stack_edit_form_container);
        if (container instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) container;
            if (viewGroup.getChildCount() <= 0) {
                return Optional.empty();
            }
            View childView = viewGroup.getChildAt(0);
            if (!(childView instanceof FormStackEditItemView)) {
                return Optional.empty();
            }
            return Optional.of((FormStackEditItemView) childView);
        }
        return Optional.empty();
    }

    private static void getScaleTransListOfFormStackChildren(AbilityFormStackView stackView,
        List<Float> stackFormScaleList, List<Float> stackFormTransListX, List<Float> stackFormTransListY) {
        int childCount = stackView.getChildCount();
        List<View> childList = new ArrayList<>(childCount);
        for (int i = 0; i <  childCount; ++i) {
            childList.add(stackView.getChildAt(i));
        }
        // Sorting by Z lists the stack children from lowest to highest elevation. The stream sort
        // is stable, so children with equal Z keep their child order.
        childList.stream()
            .sorted((View view1, View view2) -> {
                // A null child compares equal to anything and is then dropped in
                // getStackViewStartScale, so the recorded lists can be shorter than the child
                // count.
                if (view1 == null || view2 == null) {
                    return 0;
                }
                return Float.compare(view1.getZ(), view2.getZ());
            })
            .forEach(child -> getStackViewStartScale(child, stackFormScaleList,
                stackFormTransListX, stackFormTransListY));
    }

    /**
     * Appends one entry to each of the three lists per non-null child, keeping the lists the same
     * length.
     */
    private static void getStackViewStartScale(View child, List<Float> stackFormScaleList,
        List<Float> stackFormTransListX, List<Float> stackFormTransListY) {
        if (child == null) {
            return;
        }
        stackFormTransListX.add(child.getTranslationX());
        stackFormTransListY.add(child.getTranslationY());
        float defaultScale = child.getScaleX();
        // For a stack child whose layout tag reports type 4, the scale is divided by 0.7, so a
        // stored scale of 0.63 is recorded as 0.9.
        if ((child.getTag() instanceof IFormLayout)
            && ((IFormLayout) child.getTag()).getFormLayout() == 4) {
            // 堆叠卡片attach时scale为正常卡片的0.7，编辑后需要恢复回去
            defaultScale /= 0.7f;
        }
        stackFormScaleList.add(defaultScale);
    }

    /**
     * check the parameter
     * <p>
     * @param formStackView the parent view of all form
     * @param editSheetView the edit page
     * @param curSlideView the view led to edit
     * @return true means check passed, false means not passed
     */
    private static boolean checkParams(AbilityFormStackView formStackView,
            FormStackEditSheet editSheetView, View curSlideView) {
        // Besides the null checks, both the stack and the edit page must have at least one child;
        // each failure is logged and cancels the enter animation.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            Logger.warn(TAG, "checkParams is false:launcher or dragLayer is null.");
            return false;
        }

        if (formStackView == null || editSheetView == null || editSheetView.getPageView() == null
            || curSlideView == null) {
            Logger.warn(TAG, "checkParams is false:editSheetView and pageView or curSlideView is null.");
            return false;
        }

        if (formStackView.getChildCount() <= 0) {
            Logger.warn(TAG, "checkParams is false:stackView children size is 0.");
            return false;
        }

        if (editSheetView.getPageView().getChildCount() <= 0) {
            Logger.warn(TAG, "checkParams is false:childCount is 0.");
            return false;
        }
        return true;
    }

    /**
     * get all the left, top, right, bottom and rotationX of all form which is edit
     * <p>
     * @param pageView the edit page
     * @param dragLayer the most bottom layout in the launcher
     * @param outRectBoundsList the out all rect in form
     * @param outRotationList the out all rotationX in form
     */
    public static void getEditFormLocationAndRotationList(FormStackEditPageView pageView, DragLayer dragLayer,
            List<Rect> outRectBoundsList, List<Float> outRotationList) {
        // With a null page or drag layer, the output lists stay as they were passed in.
        if (pageView == null || dragLayer == null) {
            return;
        }
        Rect rectInDragLayer = new Rect();
        dragLayer.getViewRectRelativeToSelf(pageView, rectInDragLayer);
        // 表格页面下的子量个数
        int childCount = pageView.getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = pageView.getChildAt(index);
            if (child == null) {
                continue;
            }
            View rotateView = child.findViewById(R.id.swipe_surface_view);
            View scaleView = child.findViewById(R.id.form_stack_edit_form_container);
            // A child missing either the container or the swipe surface adds no entry to either
            // list, which shifts later entries to lower indices.
            if (scaleView == null || rotateView == null) {
                continue;
            }
            Point point = getLeftAndTopOfEditForm(scaleView, rectInDragLayer, rotateView);
            int left = point.x;
            int top = point.y;
            // Width and height come from the container's layout size, so neither scale nor
            // rotation affects the rectangle.
            int right = left + scaleView.getWidth();
            int bottom = top + scaleView.getHeight();
            Rect rectBounds = new Rect();
            rectBounds.set(left, top, right, bottom);
            // Either output list may be null, in which case only the other one is filled.
            if (outRectBoundsList != null) {
                outRectBoundsList.add(rectBounds);
            }
            if (outRotationList != null) {
                outRotationList.add(rotateView.getRotationX());
            }
        }
    }

    /**
     * 获取编辑态下卡片自适应左，上边距参数
     */
    public static Point getLeftAndTopOfEditForm(View scaleView, Rect rectInDragLayer, View rotateView) {
        // 从scaleView开始逐级向上累加，直到FormStackEditPageView
        View child = scaleView;
        // left and top is margin of edit form
        int left = rectInDragLayer.left;
        int top = rectInDragLayer.top;
        // Walks from the container up to, but not including, the FormStackEditPageView. It adds
        // each view's layout top and, for every view except the swipe surface, its layout left.
        // For example, a page at (40, 300), a container at left 12 top 10, a swipe surface at left
        // 16 top 20 and a page child at left 0 top 500 give (52, 830). The walk stops early if a
        // parent is not a View.
        while (child != null && !(child instanceof FormStackEditPageView)) {
            top += child.getTop();
            // rotateView在这里不进行平移偏差，即left是原始值，不用再重复的left加一次
            if (child != rotateView) {
                left += child.getLeft();
            }
            if (!(child.getParent() instanceof View)) {
                break;
            }
            child = (View) child.getParent();
        }
        return new Point(left, top);
    }

    /**
     * 进入表格编辑动画时需要用到的参数信息类
     */
    private static class EnterAnimParam {
        // rotation 和在表格页面的矩形坐标一一对应
        private List<Float> mEditFormRotationList;
        // 中间第二个表格初始化的scale
        private float mSecondFormInitScale;

        /**
         * The stack's rectangle in drag-layer coordinates, the shared start point for every
         * translation.
         */
        private Rect mStackViewLocationRect;
        /**
         * The edit-page child count, which decides which children take the shared start Y and the
         * 0.9 end scale.
         */
        private int mChildCount;
        private AbilityFormStackView mStackView;
        /**
         * Edit-form rectangles in drag-layer coordinates, indexed like the page children they were
         * measured from.
         */
        private List<Rect> mEditFormRectList;

        /**
         * Stack-child scales and translations in ascending Z order; these three lists always have
         * the same length.
         */
        private List<Float> mStackFormScaleList;
        private List<Float> mStackFormTransListX;
        private List<Float> mStackFormTransListY;

        /**
         * The remaining fields are filled by the setters in getEnterAnimParam before the object
         * reaches the update listener; until then the lists are null.
         */
        private EnterAnimParam(Rect rect, List<Rect> formRectList, AbilityFormStackView stackView) {
            mStackViewLocationRect = rect;
            mEditFormRectList = formRectList;
            mStackView = stackView;
        }

        private void setChildCount(int childCount) {
            mChildCount = childCount;
        }

        private void setEditFormRotationList(List<Float> rotationList) {
            mEditFormRotationList = rotationList;
        }

        private void setSecondFormInitScale(float scale) {
            mSecondFormInitScale = scale;
        }

        private void setStackFormScaleList(List<Float> scaleList) {
            mStackFormScaleList = scaleList;
        }

        private void setStackFormTransList(List<Float> transListX, List<Float> transListY) {
            mStackFormTransListX = transListX;
            mStackFormTransListY = transListY;
        }
    }
}
