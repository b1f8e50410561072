/*
 * Runs the recent-tasks panel animations: edge mask fades, dock-line scaling, and CellLayout width
 * changes. Width changes go through processPreAnim, which skips the animation and still runs both
 * callbacks when the width already matches. The two-panel width animation also rescales child
 * icons each frame, and its end listener resets them to 1.0. startDockLineDragAnim cancels its
 * named predecessor so only one runs at a time.
 */
package com.huawei.android.launcher.productivity.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;

/**
 * 多任务页面布局变化相关动画类
 */
public class ProductivityRecentLayoutAnimation {
    /**
     * Always sets the default mask first, then replaces it with the mirrored drawable in RTL, so
     * the view never keeps the other direction's image.
     */
    private void setMaskResource(ImageView maskingImageView, boolean rtlLayout) {
        if (maskingImageView == null) {
            return;
        }
        maskingImageView.setImageResource(R.drawable.productivity_masking);
        if (rtlLayout) {
            maskingImageView.setImageResource(R.drawable.productivity_masking_rtl);
        }
    }

    /**
     * 实现边缘透明蒙层动画
     *
     * @param maskingImageView 蒙层
     * @param rtlLayout rtlLayout
     * @param endRunnable 动画结束回调
     */
    public void doMaskAlphaDownAnim(final ImageView maskingImageView, final boolean rtlLayout, final Runnable endRunnable) {
        if (maskingImageView == null) {
            return;
        }
        setMaskResource(maskingImageView, rtlLayout);
        // Fades from fully opaque to transparent over 400 ms, and endRunnable runs from
        // onAnimationEnd after the fade.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(maskingImageView, "alpha",
            new float[] {1.0f, 0.0f});
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }
        });
        objectAnimator.setDuration(400L);
        objectAnimator.start();
        maskingImageView.clearAnimation();
    }

    /**
     * 实现边缘不透明蒙层动画
     *
     * @param maskingImageView 蒙层
     * @param rtlLayout rtlLayout
     */
    public void doMaskAlphaUpAnim(final ImageView maskingImageView, final boolean rtlLayout) {
        if (maskingImageView == null) {
            return;
        }
        setMaskResource(maskingImageView, rtlLayout);
        // The reverse of the fade-out, without a completion callback. It reuses the same 400 ms
        // duration so show and hide take equal time.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(maskingImageView, "alpha",
            new float[] {0.0f, 1.0f});
        objectAnimator.setDuration(400L);
        objectAnimator.start();
    }

    /**
     * 处理背景的动画
     *
     * @param cellLayout CellLayout
     * @param toWidthForAnim 动画完成后的宽度
     * @param startAction 动画开始回调
     * @param endRunnable 动画结束回调
     */
    public void doLayoutWidthVariationAnim(CellLayout cellLayout, int toWidthForAnim, Runnable startAction,
        final Runnable endRunnable) {
        if (!processPreAnim(cellLayout, toWidthForAnim, startAction, endRunnable)) {
            return;
        }
        // ObjectAnimator drives the wrapper's setWidth through the "width" property, which writes
        // layout params and requests layout each frame. The start value is the layout's current
        // measured width. The listener gets a null layout, so no child scales are reset here.
        ObjectAnimator layoutWidthAnim = ObjectAnimator.ofInt(new ProductivityViewWrapper(cellLayout), "width",
            new int[] {cellLayout.getWidth(), toWidthForAnim});
        layoutWidthAnim.addListener(getAnimStartEndListener(null, startAction, endRunnable));
        layoutWidthAnim.setInterpolator(Curves.FRICTION_CURVES);
        layoutWidthAnim.setDuration(400L).start();
    }

    /**
     * 处理内容区左右间距的动画以及内容的变化动画
     *
     * @param cellLayout CellLayout
     * @param toWidthForAnim 动画完成后的宽度
     * @param startAction 动画开始回调
     * @param endRunnable 动画结束回调
     * @param drawableWidth 宽度
     */
    public void layoutResetAnimForTowPanel(CellLayout cellLayout, final int toWidthForAnim, Runnable startAction,
        final Runnable endRunnable, int drawableWidth) {
        if (!processPreAnim(cellLayout, toWidthForAnim, startAction, endRunnable)) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = cellLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        final int startWidth = cellLayout.getWidth();
        // Animates a 0 to 1 fraction and computes the width by hand, so each frame can also
        // rescale the children. Example: start 400, target 1000, fraction 0.5 gives width 700.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[] {0.0f, 1.0f});
        valueAnimator.addUpdateListener(animator -> {
            int width = (int) (startWidth + (toWidthForAnim - startWidth) * ((Float) animator.getAnimatedValue()));
            layoutParams.width = width;
            cellLayout.requestLayout();
            recentLayoutChildAnim(cellLayout, width, drawableWidth);
        });
        valueAnimator.addListener(getAnimStartEndListener(cellLayout, startAction, endRunnable));
        valueAnimator.setInterpolator(new HwSpringInterpolator(1.0f, 1.2f));
        // Registered with the animation manager under END interrupt handling, so an interruption
        // ends it. That still fires the end listener, which resets child scales.
        AnimationManager.registerAnim(valueAnimator, 2048, AnimationManager.InterruptType.END);
        valueAnimator.setDuration(650L).start();
    }

    /**
     * Dock条拖拽动画
     *
     * @param view View
     * @param state 状态值，为0时放大
     */
    public void startDockLineDragAnim(View view, int state) {
        // Cancels any running dock-line animation first. Because the new one starts from the
        // view's current scale, a reversal mid-way continues without a jump.
        AnimationManager.cancelAnimation("dock_line_drag_anim");

        float startScale = view.getScaleX();
        // 状态为0时放大到1.5倍，否则还原
        float toScale = state == 0 ? 1.5f : 1.0f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY,
            new float[] {startScale, toScale});
        animator.setDuration(200L);
        animator.setInterpolator(Curves.SHARP);
        animator.addListener(new AnimStatusListenerAdapter("startDockLineDragAnim"));
        AnimationManager.registerAnim("dock_line_drag_anim", animator, 16,
            AnimationManager.InterruptType.END);
        animator.start();
    }

    /**
     * 内容区 子Item的动画
     *
     * @param cellLayout 参数
     * @param width 参数
     * @param startViewWidth 参数
     */
    public void recentLayoutChildAnim(CellLayout cellLayout, int width, int startViewWidth) {
        if (cellLayout == null || cellLayout.getInnerChildCount() <= 0) {
            return;
        }

        int count = cellLayout.getInnerChildCount();
        int panelStartX = cellLayout.getPaddingStart();
        // 图标在单元格内的水平边距
        int offset = (ProductivityDockData.getDockCellWidth() - ProductivityDockData.getIconSize()) / 2;

        // Walks children from last to first, so the last child gets index 0 and its trigger
        // position lies nearest the panel start.
        for (int i = count - 1; i >= 0; i--) {
            View child = cellLayout.getChildAt(i, 0);
            if (child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            float scale = 1.0f;

            int index = count - 1 - i;
            // Trigger position for this icon: (index + 1) cell widths plus start padding plus
            // index gaps, minus the icon's side margin and icon size. Example: cell 100, icon 60,
            // margin 20, gap 10, padding 0 gives 20 for index 0 and 130 for index 1.
            int startLocation = (index + 1) * ProductivityDockData.getDockCellWidth() + panelStartX + index
                * ProductivityDockData.getDockWidthCap() - offset - ProductivityDockData.getIconSize();

            // 宽度划过该图标区域时，图标缩放
            if (width >= startLocation && width < startLocation + startViewWidth) {
                // Grows linearly from 0.8 at the trigger toward 1.0 at trigger + startViewWidth.
                // Example: trigger 20, startViewWidth 100, width 70 gives 0.8 + 50 × 0.2 / 100 =
                // 0.9. Outside that band the scale falls back to 1.0.
                scale = 0.8f + (width - startLocation) * 0.19999999f / startViewWidth;
            }
            // 不在该区域内时，图标保持原始大小
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private boolean processPreAnim(CellLayout cellLayout, int toWidthForAnim, Runnable startAction,
        Runnable endRunnable) {
        // A null layout returns false without running either callback.
        if (cellLayout == null) {
            return false;
        }

        // No animation is needed when the width already matches, but both callbacks still run in
        // start-then-end order, so callers see the same sequence as an animated change.
        if (cellLayout.getWidth() == toWidthForAnim) {
            if (startAction != null) {
                startAction.run();
            }
            if (endRunnable != null) {
                endRunnable.run();
            }
            return false;
        }
        return true;
    }

    private AnimatorListenerAdapter getAnimStartEndListener(CellLayout cellLayout, final Runnable startAction,
        final Runnable endRunnable) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (startAction != null) {
                    startAction.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (endRunnable != null) {
                    endRunnable.run();
                }
                resetChildScale(cellLayout);
            }
        };
    }

    /**
     * Uses inner-child indexing rather than the (i, 0) lookup of recentLayoutChildAnim, and resets
     * every non-null child, visible or not.
     */
    private void resetChildScale(CellLayout cellLayout) {
        if (cellLayout == null || cellLayout.getInnerChildCount() <= 0) {
            return;
        }
        int count = cellLayout.getInnerChildCount();
        for (int i = 0; i < count; i++) {
            View view = cellLayout.getInnerChildAt(i);
            if (view != null) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        }
    }
}
