package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;

/**
 * This class to define glow effect for application installing state at home.
 *
 */
public class InstallGlowAnimation {
    /**
     * Only alpha and shader change on this paint; alpha drives the pulse and the shader gives the
     * ring shape.
     */
    private Paint mGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mIconSize;

    private ValueAnimator mGlowAnimator;

    private float mRadiu;

    /**
     * Constructor.
     *
     * @param iconSize The icon size.
     */
    public InstallGlowAnimation(int iconSize) {
        initGlow(iconSize);
    }

    /**
     * Create animator.
     */
    public void createGlowAnimator() {
        if (mGlowAnimator != null) {
            // If already exist, no need to create again.
            return;
        }
        // Alpha goes 0 to 255 in 750 ms, then back down, with no end, so one full pulse takes 1500
        // ms. It stops only through cancel.
        mGlowAnimator = ValueAnimator.ofInt(0, 255);
        mGlowAnimator.setDuration(750);
        mGlowAnimator.setInterpolator(Curves.SHARP);
        mGlowAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mGlowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mGlowAnimator.addUpdateListener(animation -> {
            int animatedVal = (int) animation.getAnimatedValue();
            mGlowPaint.setAlpha(animatedVal);
        });
        mGlowAnimator.addListener(new AnimStatusListenerAdapter("InstallGlowAnimation_mGlowAnimator") {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancel also reaches onAnimationEnd, so the glow is always hidden once the
                // animator stops.
                mGlowPaint.setAlpha(0);
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Start the animation.
     */
    public void startAnimator() {
        // The null and running checks sit inside the posted task because release or another start
        // may happen before it runs on the main thread.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (mGlowAnimator == null) {
                return;
            }
            if (mGlowAnimator.isRunning()) {
                return;
            }
            mGlowAnimator.start();
        });
    }

    /**
     * Determine whether the animation is running.
     *
     * @return true if the animation is running.
     */
    public boolean isAnimatorRunning() {
        return mGlowAnimator != null && mGlowAnimator.isRunning();
    }

    /**
     * Stop the animation.
     */
    public void stopAnimatorFromDownloadAnimThread() {
        // This hands the stop to the main thread whenever an animator exists, so it runs after any
        // start task already posted there.
        if (mGlowAnimator != null) {
            Executors.MAIN_EXECUTOR.execute(this::stopAnimator);
        }
    }

    /**
     * Stop the animation.
     */
    public void stopAnimator() {
        // Alpha is cleared even when there is no animator, so a stale frame draws nothing.
        mGlowPaint.setAlpha(0);
        if (mGlowAnimator != null && mGlowAnimator.isRunning()) {
            mGlowAnimator.cancel();
        }
    }

    /**
     * Release all resources for recycling.
     */
    public void releaseResource() {
        if (mGlowAnimator != null) {
            mGlowAnimator.cancel();
            mGlowAnimator.removeAllUpdateListeners();
            mGlowAnimator.removeAllListeners();
            // After this, startAnimator does nothing until createGlowAnimator builds a new
            // animator.
            mGlowAnimator = null;
        }
    }

    /**
     * Draw glow animation.
     *
     * @param canvas The canvas.
     * @param isValidForGlow Whether need draw glow animation.
     * @param view The host view.
     */
    public void drawGlowAnimation(Canvas canvas, boolean isValidForGlow, View view) {
        if (!isValidForGlow) {
            return;
        }
        if (view == null || canvas == null) {
            Logger.err("InstallGlowAnimation", "drawGlowAnimation view is null");
            stopAnimator();
            return;
        }
        if (mIconSize <= 0) {
            Logger.err("InstallGlowAnimation", String.format(
                    Locale.ROOT, "drawGlowAnimation iconSize:%d", mIconSize));
            stopAnimator();
            return;
        }

        int x = view.getScrollX();
        int y = view.getScrollY();
        int top = view.getPaddingTop();

        // This centres the icon square horizontally and adds scroll so it follows the content. For
        // example, width 200 and iconSize 120 give an offset of 40.
        x += (view.getWidth() - mIconSize) / 2;
        y += top;

        canvas.save();
        canvas.translate(x, y);
        // The glow is limited to the icon square.
        canvas.clipRect(0, 0, mIconSize, mIconSize);
        canvas.translate(0, 0);
        mGlowPaint.setFilterBitmap(false);
        // Set the transfer mode to SRC_ATOP
        mGlowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawCircle(mRadiu, mRadiu, mRadiu, mGlowPaint);
        mGlowPaint.setXfermode(null);
        canvas.restore();
    }

    /**
     * Reset the size of icon.
     *
     * @param iconSize The icon size.
     */
    public void reset(int iconSize) {
        initGlow(iconSize);
    }

    private void initGlow(int iconSize) {
        // The field starts at 0, so an initial size of 0 returns here and no shader is set.
        if (mIconSize == iconSize) {
            return; // Load the cached value, don't calc again
        }

        mIconSize = iconSize;
        if (mIconSize <= 0) {
            return; // Current is invalid, skip init
        }

        // The paint starts invisible until the animator raises alpha.
        mGlowPaint.setAlpha(0);
        mRadiu = mIconSize / 2f;
        int[] grads = new int[] {0, 0x00000000, 0x51ffffff, 0x00000000, 0x00000000};
        // The gradient is transparent out to 70% of the radius, then a white band with alpha 0x51
        // fades out by 90%. With a radius of 60 the ring runs from 42 to 54 px.
        float[] gradPos = new float[] {0.0f, 0.70f, 0.70f, 0.90f, 1.0f};
        Shader shader = new RadialGradient(mRadiu, mRadiu, mRadiu, grads, gradPos, Shader.TileMode.REPEAT);
        mGlowPaint.setShader(shader);
    }
}
