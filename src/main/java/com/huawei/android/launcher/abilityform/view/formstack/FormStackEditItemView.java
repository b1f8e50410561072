package com.huawei.android.launcher.abilityform.view.formstack;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.huawei.android.launcher.ItemInfo;

import java.util.Optional;

/**
 * A card of the form stack editor, drawn from its snapshot with rounded corners. A press shrinks it a
 * little until the finger lifts, and a mask can darken it while it is dragged or the editor closes.
 */
public class FormStackEditItemView extends View {
    private static final float PRESSED_SCALE = 0.96f;
    private static final long CLICK_ANIM_DURATION = 150L;

    private final Bitmap mBitmap;
    private Paint mMaskPaint;
    private int mMaskAlpha;
    private float mOutlineRadius;
    private ValueAnimator mClickAnimator;

    public FormStackEditItemView(Context context, Bitmap bitmap) {
        super(context);
        mBitmap = bitmap;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mOutlineRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setOutlineRadius(float radius) {
        mOutlineRadius = radius;
        invalidateOutline();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(mBitmap.getWidth(), widthMeasureSpec),
                resolveSize(mBitmap.getHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        boolean hasMask = mMaskPaint != null && mMaskAlpha > 0;
        int layer = hasMask ? canvas.saveLayer(0, 0, getWidth(), getHeight(), null) : -1;
        canvas.drawBitmap(mBitmap, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
        if (hasMask) {
            mMaskPaint.setAlpha(mMaskAlpha);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Draws the paint over the card with this alpha; a null paint removes the mask.
     */
    public void drawMaskOverlay(Paint paint, int alpha) {
        mMaskPaint = paint;
        mMaskAlpha = alpha;
        invalidate();
    }

    /**
     * Darkens the card with a black mask of this alpha.
     */
    public void setMaskAlpha(int alpha) {
        if (mMaskPaint == null) {
            mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mMaskPaint.setColor(Color.BLACK);
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        mMaskAlpha = alpha;
        invalidate();
    }

    public int getMaskPaintAlpha() {
        return mMaskPaint == null ? 0 : mMaskAlpha;
    }

    public Optional<ItemInfo> getItemInfo() {
        return getTag() instanceof ItemInfo ? Optional.of((ItemInfo) getTag()) : Optional.empty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            animateScaleTo(PRESSED_SCALE);
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            handleActionUp();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The finger lifted: the card grows back from its press.
     */
    public void handleActionUp() {
        if (getScaleX() != 1f || (mClickAnimator != null && mClickAnimator.isRunning())) {
            animateScaleTo(1f);
        }
    }

    /**
     * Stops the press animation and shows the card at full size.
     */
    public void cancelClickAnim() {
        if (mClickAnimator != null) {
            mClickAnimator.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * Puts the card back as it was before a drag moved, scaled or tilted it.
     */
    public void resetInfo() {
        cancelClickAnim();
        setTranslationX(0f);
        setTranslationY(0f);
        setRotationX(0f);
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    private void animateScaleTo(float scale) {
        if (mClickAnimator != null) {
            mClickAnimator.cancel();
        }
        mClickAnimator = ValueAnimator.ofFloat(getScaleX(), scale);
        mClickAnimator.setDuration(CLICK_ANIM_DURATION);
        mClickAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setScaleX(value);
            setScaleY(value);
        });
        mClickAnimator.start();
    }
}
