/*
 * A temporary view added to a parent's overlay above a source view, where it renders a
 * FloatingDrawable and animates it in and out. startFloatingAnimation positions the view, hides
 * the original icon through the callback and runs the enter animator from the drawable's current
 * value. exitFloatingAnimation runs the exit animator from a matching point; when it ends, the
 * original icon is shown again and the view leaves the overlay. Both animators push their value
 * into the shared drawable and invalidate, so reversing midway continues from the current value.
 * The launcher hover state is set to true on enter and false on exit. A configuration change
 * cancels everything, restores the icon and removes the view.
 */
package com.huawei.android.launcher.productive.hover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.productive.utils.PcUtils;

import java.util.Optional;

/**
 * FloatingHoverView for floating animation.
 *
 */
public class FloatingHoverView extends View {

    /**
     * IconUpdateCallback interface, which used to update view icon.
     */
    public interface IconUpdateCallback {
        /**
         * callback which used to hide original dragView icon.
         */
        void hideOriginalIcon();

        /**
         * callback which used to show original dragView icon
         */
        void showOriginalIcon();
    }

    /**
     * Source view: gives the position for the overlay and receives the hover state.
     */
    private final View mView;
    /**
     * Parent whose overlay hosts this view; its screen location is the origin for positioning.
     */
    private final ViewGroup mViewGroup;
    private final FloatingDrawable mDrawable;
    private ValueAnimator mEnterAnimator;
    private ValueAnimator mExitAnimator;
    /**
     * Optional; every call goes through Optional, so null means no icon updates.
     */
    private IconUpdateCallback mIconUpdateCallback;

    /**
     * Each animator gets its own instance; both write into the same drawable.
     */
    private class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Object value = animation.getAnimatedValue();
            if (mDrawable != null && value instanceof Float) {
                mDrawable.updateAnimationValue((Float) value);
                invalidate();
            }
        }
    }

    public FloatingHoverView(Context context, View view, ViewGroup viewGroup, Bitmap iconBitmap) {
        super(context);
        mView = view;
        mViewGroup = viewGroup;
        mDrawable = new FloatingDrawable(getContext(), iconBitmap, view);
        initEnterAnimation();
        initExitAnimation();
    }

    /**
     * Start floating animation.
     *
     * @param width bitmap width
     * @param height bitmap height
     */
    public void startFloatingAnimation(int width, int height) {
        // Cancelling fires the exit listener's onAnimationEnd, which shows the icon and removes
        // this view; doing that before addOverLay keeps the removal from undoing the re-add.
        if (mExitAnimator.isRunning()) {
            mExitAnimator.cancel();
        }
        addOverLay(width, height);
        // Twice the bitmap size, matching the 2w x 2h frame that addOverLay sets.
        mDrawable.setBounds(0, 0, width * 2, height * 2);
        Optional.ofNullable(mIconUpdateCallback).ifPresent(IconUpdateCallback::hideOriginalIcon);
        startEnterAnimation();
    }

    /**
     * Exit floating animation.
     */
    public void exitFloatingAnimation() {
        if (mEnterAnimator.isRunning()) {
            mEnterAnimator.cancel();
        }
        // Starts the exit part-way, in proportion to how far the drawable got, e.g. value 0.7
        // gives fraction 0.3, so a half-entered icon does not take the full exit time.
        mExitAnimator.setCurrentFraction(1.0f - mDrawable.getAnimationValue());
        mExitAnimator.start();
        PcUtils.setLauncherHoverState(mView, false);
    }

    /**
     * Notify floating hover view to update location used to move in same direction with finger.
     *
     * @param pointerX current pointer X location
     * @param pointerY current pointer Y location
     */
    public void onMove(int pointerX, int pointerY) {
        // Only updates the drawable; the frame position set in addOverLay stays fixed.
        if (mDrawable != null) {
            mDrawable.updatePointerLocation(pointerX, pointerY);
            invalidate();
        }
    }

    /**
     * Cancel all animation.
     */
    public void cancelAnimation() {
        if (mEnterAnimator != null && mEnterAnimator.isRunning()) {
            mEnterAnimator.cancel();
        }
        if (mExitAnimator != null && mExitAnimator.isRunning()) {
            mExitAnimator.cancel();
        }
    }

    /**
     * Set the callback which used to update original view icon during start or exit animation.
     *
     * @param callback the callback used to update icon
     */
    public void setIconUpdateCallback(IconUpdateCallback callback) {
        mIconUpdateCallback = callback;
    }

    /**
     * Remove itself from view tree.
     */
    public void remove() {
        mViewGroup.getOverlay().remove(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Order matters: cancelling first stops further invalidations before the icon is restored
        // and the view detached.
        cancelAnimation();
        Optional.ofNullable(mIconUpdateCallback).ifPresent(IconUpdateCallback::showOriginalIcon);
        remove();
    }

    private void startEnterAnimation() {
        if (mExitAnimator.isRunning()) {
            mExitAnimator.cancel();
        }
        // A fresh start uses value 0; after an interrupted exit it resumes from the drawable's
        // current value.
        mEnterAnimator.setCurrentFraction(mDrawable.getAnimationValue());
        mEnterAnimator.start();
        PcUtils.setLauncherHoverState(mView, true);
    }

    /**
     * Centers the frame horizontally on the source view and vertically on its icon area, in parent
     * coordinates. Example: parent at screen (0,100), view at (40,160), width 80, top padding 10,
     * bitmap 48x48 gives center (80,94) and frame 32..128 by 46..142.
     */
    private void addOverLay(int bitmapWidth, int bitmapHeight) {
        final int[] startXY = new int[2];
        final int[] controlXY = new int[2];
        mViewGroup.getLocationOnScreen(startXY);
        mView.getLocationOnScreen(controlXY);
        int centerX = (controlXY[0] - startXY[0]) + mView.getWidth() / 2;
        int centerY = (controlXY[1] - startXY[1]) + mView.getPaddingTop() + bitmapHeight / 2;
        setLeft(centerX - bitmapWidth);
        setTop(centerY - bitmapHeight);
        setRight(centerX + bitmapWidth);
        setBottom(centerY + bitmapHeight);
        mViewGroup.getOverlay().add(this);
    }

    private void initEnterAnimation() {
        // Enter runs 0 to 1 and exit 1 to 0, both through the same listener type.
        mEnterAnimator = FloatingAnimationUtils.ofFloat(0.0f, 1.0f);
        mEnterAnimator.addUpdateListener(new AnimatorUpdateListener());
    }

    private void initExitAnimation() {
        mExitAnimator = FloatingAnimationUtils.ofFloat(1.0f, 0.0f);
        mExitAnimator.addUpdateListener(new AnimatorUpdateListener());
        // Runs on natural end and also after cancel, which is what restores the icon when
        // startFloatingAnimation interrupts an exit.
        mExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Optional.ofNullable(mIconUpdateCallback).ifPresent(IconUpdateCallback::showOriginalIcon);
                remove();
            }
        });
    }
}
