/*
 * Gives BubbleTextView and AbilityFormHostView children a mouse hover effect. On hover enter the
 * view takes focus and scales up by its padding. A radial light, drawn over a snapshot of the
 * view, becomes its foreground and follows the pointer on each move. On exit the view scales back
 * and the bitmaps are freed. The bitmaps, canvas, paint, gradient and matrix are shared fields.
 * onHoverEntry creates them and releaseRes clears them, so one listener follows one hovered view
 * at a time. A secondary-button press opens the launcher's long-click, and losing focus resets the
 * view.
 */
package com.huawei.android.launcher.abilityform.multimode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

/**
 * Provide focus listener for ability form host view.
 *
 */
public class AbilityFormGenericMotionFocusListener
        implements View.OnGenericMotionListener, View.OnFocusChangeListener {
    private static final String TAG = "AbilityFormGenericMotionFocusListener";
    /**
     * Interpolator of the hover scale animations.
     */
    private static final Interpolator INTERPOLATOR = new CubicBezierInterpolator(0.2f, 0.0f, 0.2f, 1.0f);
    /**
     * Hover resources. mHoverBitmap is shown as the foreground, and mBorderBitmap holds a snapshot
     * of the view that the light is painted onto. updateHoverLight draws only while all six are
     * set.
     */
    private Bitmap mHoverBitmap = null;
    private Bitmap mBorderBitmap = null;
    private Canvas mHoverCanvas = null;
    private Paint mHoverPaint = null;
    private RadialGradient mRadialGradient = null;
    private Matrix mGradientMatrix = null;

    /**
     * Returns true when the event is consumed. The button check runs before the action switch, so
     * a right-click is handled whatever the action is, and it ends by resetting all hover state.
     */
    private boolean handleEvent(View current, MotionEvent event) {
        // The comparison uses ==, so it matches only when the secondary button is the sole button
        // pressed.
        if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.warn(TAG, "launcher status error!");
                return false;
            }
            if (launcher.isInEditMode()) {
                Logger.warn(TAG, "launcher is in edit mode ignore confirm!");
                return false;
            }
            launcher.onLongClick(current);
            resetView(current);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                // Any focus border left for this view is removed before the view takes focus and
                // gets the hover effect.
                AbilityFormInnerFocusBoundController.removeBoundView(current);
                current.requestFocus();
                startEntryAnimation(current);
                onHoverEntry(current, event);
                return true;
            case MotionEvent.ACTION_HOVER_MOVE:
                // Until onHoverEntry has built every resource, this call returns at once.
                updateHoverLight(current, (int) event.getX(), (int) event.getY());
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                // An animation is still set only if the entry animation ran, since fillAfter keeps
                // it. resetView runs after the scale-back ends and clears it.
                if (current.getAnimation() != null) {
                    startExitAnimation(current, () -> resetView(current));
                }
                // Resources are freed now, not after the animation, so the foreground light
                // vanishes while the scale is still recovering.
                releaseRes(current);
                return true;
            default:
                return false;
        }
    }

    /**
     * The view grows by twice the child padding, relative to its smaller ratio. With a padding of
     * 8 px on a 200 x 100 view, paddingSize is 16, min(0.08, 0.16) gives 0.08, and the view scales
     * to 1.08 about its centre.
     */
    private void startEntryAnimation(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // An unmeasured view is skipped, since a zero size would make the scale ratio infinite.
        if (width == 0 || height == 0) {
            Logger.warn(TAG, "startEntryAnimation width or height is illegal!");
            return;
        }
        float paddingSize = view.getResources().getDimension(R.dimen.ability_form_child_form_padding) * 2.0f;
        float zoomScale = 1 + Math.min(paddingSize / width, paddingSize / height);
        Animation scaleAnimation = new ScaleAnimation(1.0f, zoomScale, 1.0f, zoomScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(INTERPOLATOR);
        scaleAnimation.setDuration(250);
        // fillAfter keeps the enlarged scale after the 250 ms run, until the exit animation or
        // clearAnimation replaces it.
        scaleAnimation.setFillAfter(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Mirrors the entry scale back to 1. On a zero size it returns without running the callback,
     * so resetView is not called from here in that case.
     */
    private void startExitAnimation(View view, Runnable animateFinishCallback) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width == 0 || height == 0) {
            Logger.warn(TAG, "startExitAnimation width or height is illegal!");
            return;
        }
        float paddingSize = view.getResources().getDimension(R.dimen.ability_form_child_form_padding) * 2.0f;
        float zoomScale = 1 + Math.min(paddingSize / width, paddingSize / height);
        Animation recoverAnimation = new ScaleAnimation(zoomScale, 1.0f, zoomScale, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        recoverAnimation.setInterpolator(INTERPOLATOR);
        recoverAnimation.setDuration(250);
        recoverAnimation.setFillAfter(true);
        recoverAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animateFinishCallback != null) {
                    animateFinishCallback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(recoverAnimation);
    }

    /**
     * Only views that Utilities.isMatchAnyClassType matches against BubbleTextView or
     * AbilityFormHostView reach handleEvent. For all others the event is left unconsumed.
     */
    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        if (event == null) {
            Logger.err(TAG, " onGenericMotion event is null");
            return false;
        }
        if (Utilities.isMatchAnyClassType(view, BubbleTextView.class, AbilityFormHostView.class)) {
            return handleEvent(view, event);
        }
        return false;
    }

    /**
     * Builds the hover resources at the view's measured size and installs the hover bitmap as the
     * foreground.
     */
    private void onHoverEntry(View view, MotionEvent event) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        IconBitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .ifPresent(bitmap -> mHoverBitmap = bitmap);
        // If no bitmap was created, nothing else is built, and later moves stay no-ops.
        if (mHoverBitmap == null) {
            return;
        }
        mHoverCanvas = new Canvas(mHoverBitmap);
        mHoverPaint = new Paint();
        mHoverPaint.setAntiAlias(true);
        mHoverPaint.setColor(Color.WHITE);
        // The gradient is centred on the origin with a radius of half the width. It runs from the
        // highlight colour to the edge colour and clamps beyond that. updateHoverLight moves it to
        // the pointer through mGradientMatrix.
        mRadialGradient = new RadialGradient(0.0f, 0.0f, width / 2.0f,
                view.getContext().getColor(R.color.hover_animutils_highLight_color),
                view.getContext().getColor(R.color.hover_animutils_edge_color), Shader.TileMode.CLAMP);
        mGradientMatrix = new Matrix();

        updateHoverLight(view, (int) event.getX(), (int) event.getY());
        // From now on, whatever is drawn into mHoverCanvas shows over the view each time the view
        // is invalidated.
        view.setForeground(new BitmapDrawable(view.getResources(), mHoverBitmap));
        initBorderBitmap(view);
    }

    /**
     * Snapshots the view's look into mBorderBitmap. A host view supplies its own bitmap, scaled to
     * the measured size, and any other view draws itself. If the host has no bitmap, mBorderBitmap
     * stays blank but non-null.
     */
    private void initBorderBitmap(View view) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        mBorderBitmap = IconBitmapUtils.createBitmap(width,
                height, Bitmap.Config.ARGB_8888).orElse(null);
        if (mBorderBitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(mBorderBitmap);
        if (view instanceof AbilityFormHostView) {
            Bitmap viewBitmap = ((AbilityFormHostView) view).getViewBitmap().orElse(null);
            if (viewBitmap == null) {
                return;
            }
            Rect srcRect = new Rect(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());
            Rect desRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(viewBitmap, srcRect, desRect, null);
            // The source bitmap is recycled right away, since its pixels now live in
            // mBorderBitmap.
            viewBitmap.recycle();
        } else {
            view.draw(canvas);
        }
    }

    /**
     * Clears the foreground and recycles both bitmaps, checking isRecycled first. It then nulls
     * every hover field so that updateHoverLight stops drawing. A second call only clears the
     * foreground again.
     */
    private void releaseRes(View view) {
        Logger.ii(TAG, "start release hover resource!");
        if (view != null) {
            view.setForeground(null);
        }
        if (mHoverBitmap != null) {
            if (!mHoverBitmap.isRecycled()) {
                mHoverBitmap.recycle();
            }
            mHoverBitmap = null;
        }
        if (mBorderBitmap != null) {
            if (!mBorderBitmap.isRecycled()) {
                mBorderBitmap.recycle();
            }
            mBorderBitmap = null;
        }
        if (mHoverCanvas != null) {
            mHoverCanvas = null;
        }
        if (mHoverPaint != null) {
            mHoverPaint = null;
        }
        if (mRadialGradient != null) {
            mRadialGradient = null;
        }
        if (mGradientMatrix != null) {
            mGradientMatrix = null;
        }
    }

    /**
     * Each pass wipes the hover bitmap and copies the snapshot back. It then paints a gradient
     * circle, with a radius of half the canvas width, centred on the pointer. For a pointer at
     * (40, 30), the matrix moves the gradient's centre from (0, 0) to (40, 30).
     */
    private void updateHoverLight(View view, int locationX, int locationY) {
        if (mHoverBitmap == null || mHoverBitmap.isRecycled()) {
            return;
        }
        if (mBorderBitmap == null || mBorderBitmap.isRecycled()) {
            return;
        }
        if (mHoverCanvas == null) {
            return;
        }
        if (mHoverPaint == null) {
            return;
        }
        if (mGradientMatrix == null) {
            return;
        }
        if (mRadialGradient == null) {
            return;
        }
        // CLEAR turns every pixel transparent, so the previous light leaves no trail.
        mHoverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mHoverCanvas.drawPaint(mHoverPaint);
        // The transfer mode and shader are reset so that the snapshot is copied as is.
        mHoverPaint.setXfermode(null);
        mHoverPaint.setShader(null);
        RectF desRect = new RectF(0, 0, mHoverCanvas.getWidth(), mHoverCanvas.getHeight());
        Rect srcRect = new Rect(0, 0, mBorderBitmap.getWidth(), mBorderBitmap.getHeight());
        mHoverCanvas.drawBitmap(mBorderBitmap, srcRect, desRect, mHoverPaint);

        // SRC_ATOP keeps the alpha already in the bitmap, so the light shows only where the
        // snapshot has opaque pixels and follows the view's shape.
        mHoverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mGradientMatrix.setTranslate(locationX, locationY);
        mRadialGradient.setLocalMatrix(mGradientMatrix);
        mHoverPaint.setShader(mRadialGradient);
        mHoverCanvas.drawCircle(locationX, locationY, mHoverCanvas.getWidth() / 2f, mHoverPaint);
        // invalidate makes the view redraw its foreground with the new light.
        view.requestLayout();
        view.invalidate();
    }

    /**
     * clearAnimation drops any scale held by fillAfter before the hover resources are freed.
     */
    private void resetView(View view) {
        AbilityFormInnerFocusBoundController.removeBoundView(view);
        view.clearAnimation();
        view.setForeground(null);
        releaseRes(view);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only a loss of focus resets the view. Gaining focus changes nothing here.
        if (!hasFocus) {
            resetView(view);
        }
    }
}
