/*
 * Draws the dimmed backdrop of the form stack guide: a full-view rectangle in the guide background
 * color with two rounded holes cut through it. One hole sits over the stack view and a narrower
 * one also covers its top bar. setRect must run with the stack bounds before anything is drawn,
 * and until both rectangles exist onDraw paints nothing.
 */
package com.huawei.android.launcher.abilityform.view.formstackguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.layout.LayoutUtil;

public class FormStackGuideBackgroundView extends View {
    /**
     * 自定义圆角矩形的圆角的X，Y轴半径
     */
    private float mForegroundRadius;
    private float mBackgroundRadius;
    private Paint mRectPaint;

    /**
     * 自定义的矩形
     */
    private RectF mForegroundRectF;
    private RectF mBackgroundRectF;
    private PorterDuffXfermode mPorterDuffXFerMode;

    public FormStackGuideBackgroundView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FormStackGuideBackgroundView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initParams(context);
    }

    private void initParams(Context context) {
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setAntiAlias(true);
        mPorterDuffXFerMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        if (getResources() != null) {
            mRectPaint.setColor(getResources().getColor(R.color.form_stack_guide_background));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mForegroundRectF == null || mBackgroundRectF == null || canvas == null) {
            return;
        }
        // Drawing into an offscreen layer keeps the CLEAR mode within this view's own pixels, so
        // the holes turn transparent when the layer is restored.
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), mRectPaint);
        mRectPaint.setXfermode(mPorterDuffXFerMode);
        canvas.drawRoundRect(mBackgroundRectF, mBackgroundRadius, mBackgroundRadius, mRectPaint);
        canvas.drawRoundRect(mForegroundRectF, mForegroundRadius, mForegroundRadius, mRectPaint);
        // The paint is shared with the fill above, so the mode must be reset or the next frame's
        // fill would be cleared as well.
        mRectPaint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    /**
     * 设置矩形
     *
     * @param formStackViewRect 卡片堆叠区Rect
     * @param topBarHeight 卡片堆叠区上侧栏高度
     */
    public void setRect(Rect formStackViewRect, int topBarHeight) {
        if (formStackViewRect == null) {
            return;
        }
        float radius = AbilityFormUtil.getFaRadius(getContext());
        if (Float.compare(radius, 0) == 0) {
            radius = LayoutUtil.dpToPx(getContext(), 16f);
        }
        mForegroundRadius = radius;
        mForegroundRectF = new RectF(formStackViewRect);
        int rectWidth = formStackViewRect.right - formStackViewRect.left;
        // A zero-width rect leaves mBackgroundRectF unset, so after such a first call nothing is
        // drawn.
        if (rectWidth <= 0) {
            return;
        }
        float spaceDp = Utilities.isLandscape(getContext()) ? 15f : 12f;
        float space = LayoutUtil.dpToPx(getContext(), spaceDp);
        // The back hole is inset by space on each side and its radius scales by the same width
        // ratio. For a 300 px rect and a 30 px space, the ratio is 240 / 300 = 0.8. A ratio at or
        // below zero, when the insets exceed the width, falls back to 0.9.
        float ratio = (rectWidth - 2 * space) / rectWidth;
        if (Float.compare(ratio, 0) <= 0) {
            ratio = 0.9f;
        }
        mBackgroundRadius = ratio * mForegroundRadius;
        int left = (int) (formStackViewRect.left + space);
        int right = (int) (formStackViewRect.right - space);
        // The back hole extends upward by topBarHeight, so the stack's top bar is uncovered too.
        Rect backgroundRect = new Rect(left, formStackViewRect.top - topBarHeight, right, formStackViewRect.bottom);
        mBackgroundRectF = new RectF(backgroundRect);
        postInvalidate();

    }

}
