/*
 * Swipe row for the form stack edit page. It animates its form item into and out of a dragged look
 * and passes finger-up events to that item. animateDragState builds a 200 ms animator that darkens
 * the item through a black SRC_ATOP mask and shrinks it slightly. isInDragState changes only when
 * that animation ends. onTouchEvent passes ACTION_UP to the form container's first child before
 * the usual swipe handling.
 */
package com.huawei.android.launcher.abilityform.view.formstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;

import huawei.android.widget.SwipeLayout;

import java.util.Optional;

/**
 * A SwipeLayout can be operated when form stack is in editing
 */
public class FormStackSwipeLayout extends SwipeLayout {
    /**
     * Set only in onAnimationEnd, so while an animator runs this still reports the earlier state.
     */
    private boolean isInDragState;

    private Paint mMaskPaint;

    public FormStackSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormStackSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaskPaint = initMaskPaint();
    }

    /**
     * SRC_ATOP draws black only over pixels that are already drawn, so the mask keeps the item's
     * shape and leaves transparent areas clear.
     */
    private Paint initMaskPaint() {
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        maskPaint.setXfermode(porterDuffXfermode);
        maskPaint.setColor(Color.BLACK);
        return maskPaint;
    }

    /**
     * @param isAnimateIn true to animate into the drag state, false to animate out of it
     * @return the animator of the drag state, or empty when there is no form item view
     */
    public Optional<Animator> animateDragState(boolean isAnimateIn) {
        // Returns empty when the container is missing or empty, or its first child is not a
        // FormStackEditItemView; the caller then has nothing to play.
        View itemContainer = findViewById(R.id.form_stack_edit_form_container);
        if (!(itemContainer instanceof ViewGroup) || ((ViewGroup) itemContainer).getChildCount() <= 0) {
            return Optional.empty();
        }

        View itemView = ((ViewGroup) itemContainer).getChildAt(0);
        if (!(itemView instanceof FormStackEditItemView)) {
            return Optional.empty();
        }

        // Animating in runs the value from 0 to 1, animating out runs it from 1 to 0.
        ValueAnimator valueAnimator = isAnimateIn
                ? LauncherAnimUtils.ofFloat(new float[] {0, 1})
                : LauncherAnimUtils.ofFloat(new float[] {1, 0});
        valueAnimator.setDuration(200L);
        // interpolator resource id
        valueAnimator.setInterpolator(LauncherAnimUtils.loadInterpolator(getContext(), com.huawei.android.launcher.R.interpolator.sharp_curve));
        FormStackEditItemView finalItemView = (FormStackEditItemView) itemView;
        valueAnimator.addUpdateListener(
                (ValueAnimator animation) -> {
                    float value = (float) animation.getAnimatedValue();
                    // mask
                    finalItemView.drawMaskOverlay(mMaskPaint, (int) (38.0F * value));
                    // scale
                    float scale = 1f - 0.01999998F * value;
                    finalItemView.setScaleX(scale);
                    finalItemView.setScaleY(scale);
                    finalItemView.invalidate();
                }
        );

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After animating out, the mask is cleared with a null paint.
                if (!isAnimateIn) {
                    finalItemView.drawMaskOverlay(null, 0);
                }
                isInDragState = isAnimateIn;
            }
        });
        return Optional.of(valueAnimator);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The form item is told about the release before super runs, so it is notified whatever
        // the swipe handling does with the event.
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            handleActionUp();
        }
        return super.onTouchEvent(event);
    }

    private void handleActionUp() {
        RelativeLayout container = findViewById(R.id.form_stack_edit_form_container);
        if (container == null) {
            return;
        }

        View itemView = container.getChildAt(0);
        if (itemView instanceof FormStackEditItemView) {
            ((FormStackEditItemView) itemView).handleActionUp();
        }
    }

    public boolean isInDragState() {
        return isInDragState;
    }
}
