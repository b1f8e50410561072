/*
 * Shows a bitmap of the dragged item on top of the launcher's DragLayer and keeps it under the
 * finger while dragging. The constructor crops the bitmap taken from a DragParam, computes the
 * enlarged scale and optionally prepares a short lift animation. show() adds the view to the
 * DragLayer, places it so the registration point sits under the touch point, and posts the
 * animation start. move() and the animation listener share mLayoutParams and the accumulated
 * mOffsetX/mOffsetY, so show() has to run before either of them. remove() detaches the view in a
 * posted task, and DragParam is a chained-setter holder for the constructor's inputs.
 */
package com.huawei.android.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.BaseDragLayer;

import java.util.Locale;

/**
 * While dragging, the user interacts with the DragView (not the original view).  The DragView needs to be able to
 * move "skim" across the screen (i.e., not necessarily exactly where he touched the app icon).
 * <p>
 * 拖动图标的view
 *
 */
public class DragView extends View {
    /**
     * Lift animation; null when the DragParam turned animation off, and only started from the task
     * posted by show().
     */
    private ValueAnimator mAnim;

    private Bitmap mBitmap;

    /**
     * Set by show() and then shared by move(), the animation listener and getCurrentLocation();
     * null until show() runs.
     */
    private DragLayer.LayoutParams mLayoutParams;

    private Point mDragVisualizeOffset = null;

    private Rect mDragRegion = null;

    private DragLayer mDragLayer = null;

    private ItemInfo mDragInfo = null;

    private View mDragSource = null;

    private Paint mPaint;

    private boolean mHasDrawn = false;

    /**
     * Total shift the lift animation has applied so far; move() adds it to the touch position so
     * the animation's shift survives finger movement.
     */
    private float mOffsetX = 0;

    private float mOffsetY = 0;

    private int mInitWidth;

    private int mInitHeight;

    private int mRegistrationX;

    private int mRegistrationY;

    private float mTouchX = 0;

    private float mScaleFactor = 1.0f;

    /**
     * 构造
     * @param params
     */
    public DragView(Launcher launcher, DragParam params) {
        super(launcher);
        // On any missing input the view is left empty: mBitmap stays null, so onMeasure, onDraw
        // and show() all skip their work.
        if (launcher == null || params == null || params.mBitmap == null) {
            return;
        }
        mDragLayer = launcher.getDragLayer();

        mInitWidth = params.mBitmap.getWidth();
        mInitHeight = params.mBitmap.getHeight();
        Resources resources = getResources();
        float dragViewExtraPixels = resources.getInteger(R.integer.config_dragViewExtraPixels);
        float maxValue = DataProcessUtil.getMaxValue(mInitWidth, mInitHeight);
        float initScale = params.mInitScale;
        // Enlarges the view by a fixed pixel amount on its larger side, then applies initScale;
        // e.g. maxValue 100, extra 10, initScale 1.0 gives 110 / 100 * 1.0 = 1.1.
        mScaleFactor = ((float)maxValue + dragViewExtraPixels) / maxValue * initScale;

        // mScaleFactor must be computed before this call, because initDragViewAnim captures it as
        // the animation's end scale.
        if (params.isNeedAnimation) {
            initDragViewAnim(resources, initScale);
        } else {
            setScaleX(mScaleFactor);
            setScaleY(mScaleFactor);
        }

        // The region runs from (mLayoutLeft, mLayoutTop) to the bottom-right corner of the source,
        // so it stays inside the source bitmap.
        mBitmap = Bitmap.createBitmap(params.mBitmap,
            params.mLayoutLeft,
            params.mLayoutTop,
            mInitWidth - params.mLayoutLeft,
            mInitHeight - params.mLayoutTop);
        // The default drag region covers the whole cropped bitmap from its own origin;
        // setDragRegion can replace it later.
        mDragRegion = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mRegistrationX = params.mRegistrationX;
        mRegistrationY = params.mRegistrationY;
        // Measuring with UNSPECIFIED specs runs onMeasure at once, so the measured size equals the
        // cropped bitmap size before the view is ever laid out.
        final int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(ms, ms);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public DragView(Context context) {
        super(context);
    }

    /**
     * Starts the view at initScale and animates over 200 ms to mScaleFactor, while shifting it by
     * the dragViewOffsetX/Y dimensions.
     */
    private void initDragViewAnim(Resources resources, float initScale) {
        setScaleX(initScale);
        setScaleY(initScale);

        final int offsetX = resources.getDimensionPixelSize(R.dimen.dragViewOffsetX);
        final int offsetY = resources.getDimensionPixelSize(R.dimen.dragViewOffsetY);

        mAnim = LauncherAnimUtils.ofFloat(new float[] {
                0, 1
        });
        final float initialScaleX = initScale;
        final float initialScaleY = initScale;
        final float finalScaleX = mScaleFactor;
        final float finalScaleY = mScaleFactor;

        mAnim.setDuration(200L);
        mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnim.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            float value = (Float)animation.getAnimatedValue();
            // Step from the offset applied so far to the offset for the current animation value
            int x = (int)(value * offsetX - mOffsetX);
            int y = (int)(value * offsetY - mOffsetY);
            // Only the integer step is added, so truncation never accumulates; e.g. offsetX 20: at
            // value 0.5 the step is 10 (total 10), at value 1 the step is 20 - 10 = 10 (total 20).
            mOffsetX += x;
            mOffsetY += y;

            // Linear blend between start and end scale; e.g. from 1.0 to 1.1 at value 0.5 gives
            // 1.05.
            float scaleX = initialScaleX + (value * (finalScaleX - initialScaleX));
            float scaleY = initialScaleY + (value * (finalScaleY - initialScaleY));
            setScaleX(scaleX);
            setScaleY(scaleY);

            // Once the view has been detached, the animation is cancelled so it stops moving
            // layout params that no longer belong to a shown view.
            if (getParent() == null) {
                animation.cancel();
            } else {
                // The same step is applied directly to the layout params, so the view shifts even
                // when move() is not being called.
                mLayoutParams.setX(mLayoutParams.getX() + x);
                mLayoutParams.setY(mLayoutParams.getY() + y);
                mDragLayer.requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a usable bitmap the measured size is not set here.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set before the bitmap check, so hasDrawn() turns true after the first draw pass even
        // when nothing is painted.
        mHasDrawn = true;

        // The Paint is created lazily here, in setAlpha and in setColor, whichever runs first; all
        // three share it.
        if (null == mPaint) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
        }

        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        if (null == mPaint) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
        }

        // Maps the 0..1 view alpha to a 0..255 paint alpha, e.g. 0.5 gives 127. The view alpha set
        // by super and the paint alpha are both applied.
        int paintAlpha = (int)(255 * alpha);
        mPaint.setAlpha(paintAlpha);
        invalidate();
    }

    /**
     * show 拖动图标
     * @param touchX
     * @param touchY
     */
    public void show(int touchX, int touchY) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            Logger.warn("DragView ", "show dragView return, bitmap is empty.");
            return;
        }
        // The view is added to the DragLayer before its custom-position layout params are
        // assigned.
        mDragLayer.addView(this);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.width = mBitmap.getWidth();
        lp.height = mBitmap.getHeight();

        // Puts the registration point under the finger; e.g. touch (300, 500) with registration
        // (40, 30) places the view's top-left at (260, 470).
        lp.setX(touchX - mRegistrationX);
        lp.setY(touchY - mRegistrationY);
        lp.setIsCustomPosition(true);
        setLayoutParams(lp);
        Logger.info("DragView ", String.format(Locale.ROOT,
            "show, layoutParams.width :%d,layoutParams.height :%d,layoutParams.x :%d ,layoutParams.y :%d", lp.width,
                lp.height, lp.getX(), lp.getY()));
        mLayoutParams = lp;
        // Posting delays the animation start until after the calls already queued behind this one
        // on the view's thread.
        post(() -> {
            if (mAnim != null) {
                mAnim.start();
            }
        });
    }

    public void move(int touchX, int touchY) {
        final DragLayer.LayoutParams lp = mLayoutParams;
        // Same placement as show() plus the shift accumulated by the animation; e.g. touch (310,
        // 505), registration (40, 30), offset (20, 12) gives (290, 487).
        lp.setX(touchX - mRegistrationX + (int)mOffsetX);
        lp.setY(touchY - mRegistrationY + (int)mOffsetY);
        // Only the latest X is kept; it is returned by getTouchX().
        mTouchX = touchX;
        mDragLayer.requestLayout();
    }

    public void remove() {
        // Done in a posted task so it runs after work already queued for this view; the hardware
        // layer is dropped before the view is detached.
        post(() -> {
            setLayerType(View.LAYER_TYPE_NONE, null);
            mDragLayer.removeView(DragView.this);
        });
    }

    public ItemInfo getDragInfo() {
        return mDragInfo;
    }

    public void setDragInfo(ItemInfo dragInfo) {
        mDragInfo = dragInfo;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void setDragVisualizeOffset(Point p) {
        mDragVisualizeOffset = p;
    }

    public Point getDragVisualizeOffset() {
        return mDragVisualizeOffset;
    }

    public void setDragRegion(Rect r) {
        mDragRegion = r;
    }

    public Rect getDragRegion() {
        return mDragRegion;
    }

    /**
     * Clears the animation shift, so the next move() places the view exactly at touch minus
     * registration; the current layout params stay as they are until then.
     */
    public void resetLayoutParams() {
        mOffsetX = mOffsetY = 0;
        requestLayout();
    }

    /**
     * setColor
     *
     * @param color
     */
    public void setColor(int color) {
        if (null == mPaint) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
        }

        // A colour of 0 clears the tint; any other value is drawn SRC_ATOP, so it covers only the
        // bitmap's non-transparent pixels.
        if (color != 0) {
            ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mPaint.setColorFilter(filter);
        } else {
            mPaint.setColorFilter(null);
        }
        invalidate();
    }

    public float getTouchX() {
        return mTouchX;
    }

    public void cancelAnimation() {
        // Cancelling only a running animation makes repeated calls, or calls before show(), do
        // nothing.
        if (mAnim != null && mAnim.isRunning()) {
            mAnim.cancel();
        }
    }

    public View getDragSource() {
        return mDragSource;
    }

    public void setDragSource(View dragSource) {
        mDragSource = dragSource;
    }

    /**
     * getCurrentLocation
     *
     * @return Rect
     */
    public Rect getCurrentLocation() {
        // Returns null until show() has assigned layout params.
        if (mLayoutParams == null) {
            return null;
        }
        // Uses the layout position and the measured size, which is the unscaled bitmap size; the
        // scale set through setScaleX/Y is not included.
        return new Rect(mLayoutParams.getX(), mLayoutParams.getY(), mLayoutParams.getX() + getMeasuredWidth(),
            mLayoutParams.getY() + getMeasuredHeight());
    }

    public int getInitWidth() {
        return mInitWidth;
    }

    public int getInitHeight() {
        return mInitHeight;
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    /**
     * DrawView依赖参数
     *
     */
    public static class DragParam {
        /**
         * Point inside the bitmap that the constructor copies; show() and move() keep it under the
         * touch point.
         */
        private int mRegistrationX;

        private int mRegistrationY;

        /**
         * Becomes true when either registration setter is called, even if only one coordinate is
         * given.
         */
        private boolean mHasRegistration;

        /**
         * Crop origin: the constructor keeps the bitmap from (mLayoutLeft, mLayoutTop) to the
         * bitmap's bottom-right corner.
         */
        private int mLayoutLeft;

        private int mLayoutTop;

        /**
         * Starting scale; it is multiplied into mScaleFactor and, with animation on, is the scale
         * the animation starts from.
         */
        private float mInitScale;

        // 拖动时是否需要动画，默认拖动时需要动画
        private boolean isNeedAnimation = true;

        // 参见DragView.mDragVisualizeOffset,mDragRegion
        private Point mDragOffset;

        private Rect mDragRegion;

        // drag in scroll容器的偏移量
        private int mDragLayerX;

        private int mDragLayerY;

        private DragSource mDragSource;

        private DragOptions mDragOptions;

        private Object mDragInfo;

        // dragview 需要的bitmap
        private Bitmap mBitmap;

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public DragParam setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Object getDragInfo() {
            return mDragInfo;
        }

        public DragParam setDragInfo(Object dragInfo) {
            mDragInfo = dragInfo;
            return this;
        }

        public int getDragLayerX() {
            return mDragLayerX;
        }

        public DragParam setDragLayerX(int dragLayerX) {
            mDragLayerX = dragLayerX;
            return this;
        }

        public int getDragLayerY() {
            return mDragLayerY;
        }

        public DragParam setDragLayerY(int dragLayerY) {
            mDragLayerY = dragLayerY;
            return this;
        }

        public Point getDragOffset() {
            return mDragOffset;
        }

        public DragParam setDragOffset(Point dragOffset) {
            mDragOffset = dragOffset;
            return this;
        }

        public Rect getDragRegion() {
            return mDragRegion;
        }

        public DragParam setDragRegion(Rect dragRegion) {
            mDragRegion = dragRegion;
            return this;
        }

        public DragSource getDragSource() {
            return mDragSource;
        }

        public DragParam setDragSource(DragSource dragSource) {
            mDragSource = dragSource;
            return this;
        }

        public float getInitScale() {
            return mInitScale;
        }

        public DragParam setInitScale(float initScale) {
            mInitScale = initScale;
            return this;
        }

        public boolean isNeedAnimation() {
            return isNeedAnimation;
        }

        public DragParam setIsNeedAnimation(boolean isNeedAnimation) {
            this.isNeedAnimation = isNeedAnimation;
            return this;
        }

        public DragParam setRegistrationX(int registrationX) {
            mRegistrationX = registrationX;
            mHasRegistration = true;
            return this;
        }

        public DragParam setRegistrationY(int registrationY) {
            mRegistrationY = registrationY;
            mHasRegistration = true;
            return this;
        }

        public boolean hasRegistration() {
            return mHasRegistration;
        }

        public DragParam setLayoutLeft(int layoutLeft) {
            mLayoutLeft = layoutLeft;
            return this;
        }

        public DragParam setLayoutTop(int layoutTop) {
            mLayoutTop = layoutTop;
            return this;
        }

        public DragOptions getDragOptions() {
            return mDragOptions;
        }

        public DragParam setDragOptions(DragOptions dragOptions) {
            mDragOptions = dragOptions;
            return this;
        }

        @Override
        public String toString() {
            // The bitmap, drag source, options, info and animation flag are left out of the text.
            return String.format(Locale.ENGLISH,
                "registration(%d, %d) dragLayer(%d, %d) layout(%d, %d) dragOffset:%s dragRegion:%s initScale:%s",
                mRegistrationX, mRegistrationY, mDragLayerX, mDragLayerY, mLayoutLeft, mLayoutTop, mDragOffset,
                mDragRegion, mInitScale);
        }
    }
}
