/*
 * Static helpers for the form-combination ring effect: they work out the cell box behind the ring,
 * build a background drawable at a given pixel size, and fade views around an expanded form in or
 * out. The class keeps no fields. The blur view stores its latest animator and visibility flag in
 * its own view tags, so each call to getBlurViewAnimator cancels the fade still running from the
 * one before. getBackgroundAnimators and setBackgroundAlpha pick the same views: the other
 * children of the layout's container, the form's title view, the quick navi view and the hotseat.
 * The first returns alpha animators for them; the second sets their alpha at once.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragUtils;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * 组合卡片成组动效辅助类
 */
public class FormGroupRingAnimatorHelper {
    /**
     * 获取组合卡片成环动效背景和边框的CellAndSpan
     *
     * @param animatorType 动画状态
     * @param targetView 目标图标view
     * @param formItemInfo 组合卡片成组图标的Item info
     * @return CellAndSpan 背景box的x，y和宽高span
     */
    public static CellAndSpan getFormGroupRingCellAndSpan(int animatorType, View targetView, ItemInfo formItemInfo) {
        // A type of -1, a null view, or a tag that is not an ItemInfo gives a default-constructed
        // CellAndSpan instead of null.
        if (animatorType == -1 || targetView == null
                || !(targetView.getTag() instanceof ItemInfo)) {
            return new CellAndSpan();
        }
        ItemInfo shortcutAndWidgetInfo = (ItemInfo) targetView.getTag();
        // 类型0使用目标图标自身的位置，类型1和2使用组合后的位置
        if (animatorType != 0) {
            // Any type other than 0, 1 or 2 also gives a default CellAndSpan. Types 1 and 2 pass
            // both item infos to DragUtils to get the combined box.
            return animatorType != 1
                && animatorType != 2
                    ? new CellAndSpan()
                    : DragUtils.getFormCombinationCellAndSpan(shortcutAndWidgetInfo, formItemInfo);
        } else {
            // For type 0, an icon at cell (1,2) with span 2x2 gives exactly that box.
            return new CellAndSpan(shortcutAndWidgetInfo.getCellX(), shortcutAndWidgetInfo.getCellY(),
                shortcutAndWidgetInfo.getSpanX(), shortcutAndWidgetInfo.getSpanY());
        }
    }

    /**
     * 获取组合卡片成组背景
     *
     * @param context 上下文对象
     * @param backgroundDrawableSize 背景图片的尺寸
     * @return 卡片背景图
     */
    public static Optional<Drawable> getFormContainerRingDrawable(Context context, int[] backgroundDrawableSize) {
        // The size array must hold exactly two entries, width then height in pixels.
        if (context == null || backgroundDrawableSize == null || backgroundDrawableSize.length != 2) {
            return Optional.empty();
        }
        Drawable resourceDrawable = ContextCompat.getDrawable(context, R.drawable.form_combination_bg);
        Optional<Bitmap> bitmap = IconBitmapUtils.createBitmap(backgroundDrawableSize[0], backgroundDrawableSize[1],
            Bitmap.Config.ARGB_8888);
        // If the bitmap cannot be made, the unscaled resource drawable is returned as it is. If
        // the resource is also missing, the result is empty.
        if (!bitmap.isPresent() || resourceDrawable == null) {
            return Optional.ofNullable(resourceDrawable);
        }
        Bitmap newBitmap = bitmap.get();
        Canvas canvas = new Canvas(newBitmap);
        // The bounds cover the whole bitmap, so the resource is stretched to fill it, for example
        // 400x200.
        resourceDrawable.setBounds(0, 0, backgroundDrawableSize[0], backgroundDrawableSize[1]);
        resourceDrawable.draw(canvas);
        // Detaching the bitmap means the canvas no longer refers to it once the drawable wraps it.
        canvas.setBitmap(null);
        return Optional.of(new BitmapDrawable(context.getResources(), newBitmap));
    }

    /**
     * 获取已选背景透明度动画或背景透明度动画
     *
     * @param isBlurViewVisibleAnimator 是否显示
     * @param blurView 背景图
     * @return 透明度动画
     */
    public static Optional<Animator> getBlurViewAnimator(boolean isBlurViewVisibleAnimator,
        View blurView) {
        if (blurView == null) {
            Logger.info("FormRingAnimatorHelper", "blur view is null");
            return Optional.empty();
        }
        ObjectAnimator changeBlurAnimator;
        // Appearing always starts from 0 whatever the current alpha is, with the default duration.
        // Disappearing starts from the current alpha and lasts 300 ms, so a half-visible view
        // fades out without a jump.
        if (isBlurViewVisibleAnimator) {
            changeBlurAnimator = LauncherAnimUtils.ofFloat(blurView, View.ALPHA, new float[]{0.0f, 1.0f});
        } else {
            changeBlurAnimator = LauncherAnimUtils.ofFloat(blurView, View.ALPHA, new float[]{blurView.getAlpha(), 0.0f});
            changeBlurAnimator.setDuration(300);
        }
        // The previous animator is read before the tag is overwritten below, otherwise it could
        // not be cancelled.
        Object dragBlurViewAnimator = blurView.getTag(R.id.drag_blur_view_anim);
        blurView.setTag(R.id.drag_blur_view_visible, Boolean.valueOf(isBlurViewVisibleAnimator));
        // A running earlier fade is cancelled so that two animators do not drive the same alpha at
        // once.
        if (dragBlurViewAnimator instanceof Animator && ((Animator) dragBlurViewAnimator).isRunning()) {
            ((Animator) dragBlurViewAnimator).cancel();
        }
        // The new animator is only stored and returned, not started; the caller must start it.
        blurView.setTag(R.id.drag_blur_view_anim, changeBlurAnimator);
        return Optional.of(changeBlurAnimator);
    }

    /**
     * 获取背景图标动画
     *
     * @param isAppear 添加/删除
     * @param animatorCellLayout 图标容器
     * @param expandedView 卡片对象
     * @return 动画集合
     */
    public static List<Animator> getBackgroundAnimators(boolean isAppear, CellLayout animatorCellLayout,
        View expandedView) {
        // The list is never null. It stays empty when the layout or its container is missing.
        List<Animator> alphaAnimator = new ArrayList<>(8);
        if (animatorCellLayout == null) {
            return alphaAnimator;
        }
        ShortcutAndWidgetContainer container = null;
        // Only the first ShortcutAndWidgetContainer child is used; any later ones are ignored.
        for (int i = 0, size = animatorCellLayout.getChildCount(); i < size; i++) {
            if (animatorCellLayout.getChildAt(i) != null
                    && animatorCellLayout.getChildAt(i) instanceof ShortcutAndWidgetContainer) {
                container = (ShortcutAndWidgetContainer) animatorCellLayout.getChildAt(i);
                break;
            }
        }
        if (container == null) {
            return alphaAnimator;
        }
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The expanded form is skipped so it stays visible. Each fade starts from the child's
            // current alpha, so turning back mid-fade does not flicker.
            if (container.getChildAt(i) != expandedView) {
                alphaAnimator.add(isAppear
                        ? LauncherAnimUtils.ofFloat(container.getChildAt(i), View.ALPHA,
                        new float[]{container.getChildAt(i).getAlpha(), 1.0f})
                        : LauncherAnimUtils.ofFloat(container.getChildAt(i), View.ALPHA,
                        new float[]{container.getChildAt(i).getAlpha(), 0.0f}));
            }
        }
        // Without a launcher, the list holds only the container children's animators.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return alphaAnimator;
        }
        addAnimator(alphaAnimator, launcher.getQuickNaviView(), isAppear);
        addAnimator(alphaAnimator, launcher.getHotseat(), isAppear);
        if (expandedView instanceof IAbilityFormContainer) {
            addAnimator(alphaAnimator, ((IAbilityFormContainer) expandedView).getTitleView(), isAppear);
        }
        return alphaAnimator;
    }

    /**
     * A null view adds nothing, so callers can pass views that may be absent.
     */
    private static void addAnimator(List<Animator> animatorList, View view, boolean isForAppear) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = LauncherAnimUtils.ofFloat(view, View.ALPHA,
            new float[]{view.getAlpha(), isForAppear ? 1.0F : 0.0F});
        animatorList.add(animator);
    }

    /**
     * 设置背景的透明度
     *
     * @param isAppear 添加/删除
     * @param animatorCellLayout 图标容器
     * @param expandedView 卡片对象
     */
    public static void setBackgroundAlpha(boolean isAppear, CellLayout animatorCellLayout, View expandedView) {
        if (animatorCellLayout == null) {
            Logger.warn("FormRingAnimatorHelper", "setBackgroundAlpha cellLayout is null");
            return;
        }
        ShortcutAndWidgetContainer container = null;
        for (int i = 0, size = animatorCellLayout.getChildCount(); i < size; i++) {
            if (animatorCellLayout.getChildAt(i) instanceof ShortcutAndWidgetContainer) {
                container = (ShortcutAndWidgetContainer) animatorCellLayout.getChildAt(i);
                break;
            }
        }
        if (container == null) {
            return;
        }
        int childCount = container.getChildCount();
        List<View> alphaViews = new ArrayList<>(8);
        for (int i = 0; i < childCount; i++) {
            // Null children are skipped here. Null launcher views are removed later by the stream
            // filter.
            if (container.getChildAt(i) == expandedView || container.getChildAt(i) == null) {
                continue;
            }
            alphaViews.add(container.getChildAt(i));
        }
        if (expandedView instanceof IAbilityFormContainer) {
            alphaViews.add(((IAbilityFormContainer) expandedView).getTitleView());
        }
        alphaViews.add(Launcher.getLauncher().getQuickNaviView());
        alphaViews.add(Launcher.getLauncher().getHotseat());
        Logger.info("FormRingAnimatorHelper", "setBackgroundAlpha viewList: " + alphaViews.size());
        // Alpha is set at once with no animation, for example 0 when isAppear is false, matching
        // where getBackgroundAnimators would end.
        alphaViews.stream().filter(Objects::nonNull).forEach(view -> view.setAlpha(isAppear ? 1.0f : 0.0f));
    }
}
