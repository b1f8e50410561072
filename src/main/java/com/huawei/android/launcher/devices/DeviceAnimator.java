/*
 * Animates an item view's circular background between an unselected and a selected color. The
 * constructor reads both colors and an inset from resources. Each playAnim call cancels any
 * running animation and starts a 200 ms ARGB animator that recolors a freshly built oval drawable
 * on every frame.
 */
package com.huawei.android.launcher.devices;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.io.ResourceUtil;

/**
 * 设备颜色变化动画类
 *
 */

public class DeviceAnimator {
    private static final String TAG = "DeviceAnimator";

    // 被选中时的颜色
    private int mSelectedColor;

    // 非选中时的颜色
    private int mUnSelectedColor;
    /**
     * Inset applied on all four sides of the oval within the view's bounds.
     */
    private int mPadding;
    /**
     * Only the most recent animator is kept; cancelAnim acts on it alone.
     */
    private ValueAnimator mColorAnimator;

    public DeviceAnimator(Context context) {
        // With a null context, or when a resource is missing, any color or padding not yet read
        // stays 0, which as a color is fully transparent.
        if (context == null || context.getResources() == null) {
            return;
        }
        try {
            Resources res = context.getResources();
            int colorAccent = ResourceUtil.getAttrId(context, android.R.attr.colorAccent);
            mSelectedColor = res.getColor(colorAccent, context.getTheme());
            mUnSelectedColor = res.getColor(R.color.black_alpha_10_color, context.getTheme());
            mPadding = (int) res.getDimension(R.dimen.device_icon_padding);
        } catch (Resources.NotFoundException resNotFound) {
            Logger.err(TAG, "resources not found.");
        }
    }

    /**
     * 播放动画
     *
     * @param itemView 设备图标布局view
     * @param isSelect 是否选中
     * @param listener 动画播放监听器
     */
    public void playAnim(View itemView, boolean isSelect, Animator.AnimatorListener listener) {
        if (itemView == null) {
            return;
        }
        if (isSelect) {
            // 未选中——》选中
            playAnimator(itemView, mUnSelectedColor, mSelectedColor, listener);
        } else {
            // 选中——》未选中
            playAnimator(itemView, mSelectedColor, mUnSelectedColor, listener);
        }
    }

    private void playAnimator(View targetView, int startColor, int endColor, Animator.AnimatorListener listener) {
        // 取消可能正在执行的动画
        cancelAnim();
        mColorAnimator = ValueAnimator.ofArgb(startColor, endColor);

        // 创建一个圆形背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL); // 设置为椭圆形
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { gradientDrawable });
        // The oval is inset by mPadding on every side, so the colored circle is smaller than the
        // view.
        layerDrawable.setLayerInset(0, mPadding, mPadding, mPadding, mPadding);
        // 设置颜色渐变动画的监听器
        mColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() instanceof Integer) {
                    gradientDrawable.setColor((Integer) animation.getAnimatedValue());
                    // The same LayerDrawable is set on every frame; only the oval's color changes
                    // between frames.
                    targetView.setBackground(layerDrawable);
                }
            }
        });
        mColorAnimator.setDuration(200);

        // The listener is attached only to this animator, so it does not carry over to later
        // calls.
        if (listener != null) {
            mColorAnimator.addListener(listener);
        }
        mColorAnimator.start();
    }

    private void cancelAnim() {
        if (mColorAnimator != null && mColorAnimator.isRunning()) {
            mColorAnimator.cancel();
        }
    }
}
