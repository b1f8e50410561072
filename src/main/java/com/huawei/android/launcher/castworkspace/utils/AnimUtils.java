/*
 * Animation helpers for the cast desktop. WIDTH_PROPERTY and HEIGHT_PROPERTY let an animator drive
 * a view's layout width or height. loadInterpolator loads an interpolator resource and falls back
 * to linear timing when the resource cannot be found.
 */
package com.huawei.android.launcher.castworkspace.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Locale;

/**
 * Animation helpers of the cast desktop.
 */
public final class AnimUtils {
    /**
     * Animates a view's layout width.
     */
    public static final Property<View, Integer> WIDTH_PROPERTY = new LayoutSizeProperty("width", true);

    /**
     * Animates a view's layout height.
     */
    public static final Property<View, Integer> HEIGHT_PROPERTY = new LayoutSizeProperty("height", false);

    private static final String TAG = "AnimUtils";

    private AnimUtils() {
    }

    /**
     * Loads an interpolator resource; a resource the system lacks gives a linear interpolator.
     */
    public static Interpolator loadInterpolator(Context context, int id) {
        try {
            return AnimationUtils.loadInterpolator(context, id);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "loadInterpolator NotFoundException id=%d", id));
            // Linear timing keeps the animation running without the missing curve.
            return new LinearInterpolator();
        }
    }

    /**
     * One class serves both properties: isWidth picks the side of the LayoutParams that it reads
     * and writes.
     */
    private static final class LayoutSizeProperty extends Property<View, Integer> {
        private final boolean isWidth;

        LayoutSizeProperty(String name, boolean isWidth) {
            super(Integer.class, name);
            this.isWidth = isWidth;
        }

        @Override
        public Integer get(View view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                // A view without params reports its laid-out size instead, which is 0 before its
                // first layout.
                return isWidth ? view.getWidth() : view.getHeight();
            }
            // This is the requested size, so it can be MATCH_PARENT (-1) or WRAP_CONTENT (-2)
            // rather than pixels. An animation that starts from get would then start from that
            // constant.
            return isWidth ? params.width : params.height;
        }

        @Override
        public void set(View view, Integer value) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                // With no params there is nothing to write into, so the value is dropped.
                return;
            }
            if (isWidth) {
                params.width = value;
            } else {
                params.height = value;
            }
            // Setting the params again requests a new layout, so each animated value shows on the
            // next frame.
            view.setLayoutParams(params);
        }
    }
}
