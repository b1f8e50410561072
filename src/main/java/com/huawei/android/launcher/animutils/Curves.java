package com.huawei.android.launcher.animutils;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.huawei.animation.physical.interpolator.SpringInterpolator;

/**
 * The launcher's shared animation curves: cubic Bézier curves given by their two control points,
 * and springs given by stiffness and damping.
 */
public class Curves {
    public static final Interpolator LINEAR = new LinearInterpolator();

    /**
     * Speeds up quickly and slows down gently: the default for moves on screen.
     */
    public static final Interpolator STANDARD = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /**
     * Even speeding up and slowing down, for things that leave and may come back.
     */
    public static final Interpolator SHARP = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    /**
     * A strong start that glides out, like a thing slowed by friction.
     */
    public static final Interpolator FRICTION_CURVES = new PathInterpolator(0.2f, 0f, 0.2f, 1f);

    /**
     * Starts slowly and speeds up to the end, for fading or moving out.
     */
    public static final Interpolator ACCELERATION = new PathInterpolator(0.4f, 0f, 1f, 1f);

    /**
     * A soft ease in and a long ease out.
     */
    public static final Interpolator IOS_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /**
     * Edge effect of the page dots that reaches its end fast.
     */
    public static final Interpolator QUICK_BEZIER = new PathInterpolator(0.2f, 0f, 0f, 1f);

    /**
     * Edge effect of the page dots that follows slowly.
     */
    public static final Interpolator SLOW_BEZIER = new PathInterpolator(0.4f, 0f, 0.6f, 1f);

    /**
     * Fading an app's icon out as it is removed.
     */
    public static final Interpolator REMOVE_APP_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /**
     * Background of a card folder as it changes size.
     */
    public static final Interpolator CARD_BACKGROUND_RESIZE_INTERPOLATOR = new PathInterpolator(0.2f, 0f, 0.2f, 1f);

    /**
     * Items of a card folder as it changes size.
     */
    public static final Interpolator CARD_ITEM_RESIZE_INTERPOLATOR = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    /**
     * Items of a card folder when a resize interrupts another: it starts already moving.
     */
    public static final Interpolator CARD_ITEM_RESIZE_INTERPOLATOR_2 = new PathInterpolator(0.1f, 0.3f, 0.1f, 1f);

    /**
     * Icons in a card folder: a spring of stiffness 158 and damping 23.
     */
    public static final Interpolator CARD_FOLDER_ICON_INTERPOLATOR_158_23 = new SpringInterpolator(158f, 23f);

    private Curves() {
    }
}
