/*
 * Card view that can clip its drawn content to its own rounded-corner shape, and that passes
 * blur-background calls on to an inner content child. onSizeChanged builds a path covering the
 * view rectangle minus the rounded rectangle drawn with the superclass radius. draw then renders
 * the card into an offscreen layer and erases that corner path, but only when forced clipping is
 * set on this instance or the static preview flag is set. The child is looked up once in
 * onFinishInflate, and each BlurBackground method forwards to it only if the child implements that
 * interface.
 */
package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

public class AbilityFormCardView extends HwAdvancedCardView implements BlurBackground {
    /**
     * Static, so one call to setIsOnPreviewDrawBitmap turns corner clipping on or off for every
     * card at once, whatever each card's own forced-clip flag says.
     */
    private static boolean sIsOnPreviewDrawBitmap = false;
    private boolean mIsForceClipRoundCorner = false;
    private Paint mClearPaint;
    /**
     * Null until the first onSizeChanged, so draw falls back to plain drawing before the view has
     * been laid out.
     */
    private Path mClearPath;
    private FrameLayout mHostViewContent;

    public AbilityFormCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbilityFormCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearPaint = new Paint();
        // Anti-aliasing softens the erased corner edge; under CLEAR mode the erased pixels do not
        // depend on the paint color.
        mClearPaint.setAntiAlias(true);
        mClearPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (mClearPath != null && (mIsForceClipRoundCorner || sIsOnPreviewDrawBitmap)) {
            // Clear everything outside the rounded corners
            int sc = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            // Drawing into the separate layer makes CLEAR erase only this card's pixels and not
            // whatever lies beneath; restoreToCount then composites the layer back with
            // transparent corners.
            super.draw(canvas);
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(mClearPath, mClearPaint);
            canvas.restoreToCount(sc);
            // Reset after use so the shared paint holds no CLEAR mode between frames.
            mClearPaint.setXfermode(null);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF rect = new RectF(0, 0, w, h);
        float radius = super.getRadius();
        Path clearPath = new Path();
        // The radius is read only here, so a radius change reaches the clip path at the next size
        // change. For example, a 200x100 view with radius 16 leaves four thin corner slivers
        // outside the 16-pixel arcs, and those are what draw erases.
        clearPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        mClearPath = new Path();
        mClearPath.addRect(rect, Path.Direction.CW);
        mClearPath.op(clearPath, Path.Op.DIFFERENCE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // If no child has this id the field stays null, and every forwarding method below then
        // does nothing.
        mHostViewContent = findViewById(R.id.ability_form_host_view_content_form);
    }

    @Override
    public void refreshBlurBackground() {
        if (mHostViewContent instanceof BlurBackground) {
            ((BlurBackground) mHostViewContent).refreshBlurBackground();
        }
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        if (mHostViewContent instanceof BlurBackground) {
            ((BlurBackground) mHostViewContent).setIsInScaleAnimation(isInScaleAnimation);
        }
    }

    @Override
    public void setBackgroundDirty(boolean isDirty) {
        if (mHostViewContent instanceof BlurBackground) {
            ((BlurBackground) mHostViewContent).setBackgroundDirty(isDirty);
        }
    }

    @Override
    public void setBlurBackgroundChange(float scale, float alpha) {
        if (mHostViewContent instanceof BlurBackground) {
            ((BlurBackground) mHostViewContent).setBlurBackgroundChange(scale, alpha);
        }
    }

    /**
     * 使用其他图标定位方式
     *
     * @param recordLocation 图标位置信息
     */
    public void useRecordLocation(int[] recordLocation) {
        // Only the concrete content view takes a record location; any other child type ignores it.
        if (mHostViewContent instanceof AbilityFormContentView) {
            AbilityFormContentView abilityFormContentView = (AbilityFormContentView) mHostViewContent;
            abilityFormContentView.setUseRecordLocation(recordLocation);
        }
    }

    /**
     * 设置是否预览绘制标志位
     *
     * @param isOnPreviewDrawBitmap 是否预览绘制bitmap状态
     */
    public static void setIsOnPreviewDrawBitmap(boolean isOnPreviewDrawBitmap) {
        sIsOnPreviewDrawBitmap = isOnPreviewDrawBitmap;
    }

    @Override
    public boolean getForceClipRoundCorner() {
        return mIsForceClipRoundCorner;
    }

    @Override
    public void setForceClipRoundCorner(boolean isForceClipRoundCorner) {
        mIsForceClipRoundCorner = isForceClipRoundCorner;
    }
}
