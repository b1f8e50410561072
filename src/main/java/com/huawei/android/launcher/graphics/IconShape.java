package com.huawei.android.launcher.graphics;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The shape app icons are drawn in (a circle), how much of the icon square it fills, and the
 * reveal that grows a view's outline from that shape into a window's rounded rectangle.
 */
public final class IconShape {
    /**
     * Part of the icon square that the circle fills.
     */
    private static final float CIRCLE_NORMALIZATION_SCALE = 0.92f;

    private static final IconShape CIRCLE = new IconShape();

    private IconShape() {
    }

    public static IconShape getShape() {
        return CIRCLE;
    }

    public static float getNormalizationScale() {
        return CIRCLE_NORMALIZATION_SCALE;
    }

    /**
     * Icons are fitted to the shape when they are made.
     */
    public boolean enableShapeDetection() {
        return true;
    }

    /**
     * Moves the view's clip outline between the circle in the start rectangle and the end
     * rectangle with the end corner radius; reversed, it runs from the end back to the circle.
     */
    public Animator createRevealAnimator(View target, Rect startRect, Rect endRect, float endRadius, boolean isReversed) {
        final Rect start = new Rect(startRect);
        final float startRadius = start.width() / 2f;
        final Rect current = new Rect();
        final float[] radius = new float[1];
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> {
            float fraction = isReversed ? 1f - animation.getAnimatedFraction() : animation.getAnimatedFraction();
            current.set(lerp(start.left, endRect.left, fraction), lerp(start.top, endRect.top, fraction),
                    lerp(start.right, endRect.right, fraction), lerp(start.bottom, endRect.bottom, fraction));
            radius[0] = startRadius + (endRadius - startRadius) * fraction;
            target.invalidateOutline();
        });
        target.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(current, radius[0]);
            }
        });
        target.setClipToOutline(true);
        return animator;
    }

    private static int lerp(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
