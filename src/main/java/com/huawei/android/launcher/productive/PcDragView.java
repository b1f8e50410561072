/*
 * Shows a dragged icon as its own floating window: the view draws a cropped bitmap and is added to
 * the window manager at the touch point minus a registration point. show() must run first, since
 * it creates the window layout params that move(), getCurrentLocation() and the animation listener
 * read; before that, these return early or null. Once shown, a 200 ms animation scales the view
 * from the initial scale to mScaleFactor and shifts the window by two dimension-resource offsets.
 * move() then rewrites the window position on each touch, and remove() posts the window's removal
 * to the view's message queue.
 */
package com.huawei.android.launcher.productive;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * PC模式拖拽view
 */
public class PcDragView extends DragView {
    private static final String TAG = "DragView ";

    // 源视图相对于拖拽view可视化的偏移量
    private Point mDragVisualizeOffset = null;

    // 拖拽源视图的边界
    private Rect mRegion = null;
    /**
     * Window manager taken from the launcher activity; it holds this view as a separate window, so
     * position changes go through updateViewLayout rather than a view parent.
     */
    private WindowManager mDragLayer = null;
    /**
     * Null until show() creates it, which is why move(), getCurrentLocation() and the animation
     * listener check it first.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private Bitmap mDragBitmap;
    private Paint mPaint;

    /**
     * Point inside the bitmap that stays under the finger: window position is touch position minus
     * this point.
     */
    private int mRegistrationX;
    private int mRegistrationY;
    private int mInitWidth;
    private int mInitHeight;
    private boolean mHasDrawn = false;

    /**
     * Shift the animation has already applied to the window, so each frame adds only the
     * difference; resetLayoutParams() sets it back to zero.
     */
    private float mOffsetX = 0.0f;
    private float mOffsetY = 0.0f;

    /**
     * Computed once in the constructor and added to every position that move() sets.
     */
    private float mDragLayerOffsetX;
    private float mDragLayerOffsetY;

    // 拖拽阴影的touch位置
    private float mTouchX = 0.0f;

    // 拖拽的阴影缩放比率
    private float mScaleFactor = 1.0f;

    // 更新背景改变大小的动画
    private ValueAnimator mAnim;

    /**
     * PcDragView构造方法
     *@param launcher 启动器实例
     *@param bitmap 拖拽图标的背景
     *@param registrationX 拖拽图标的位置 X
     *@param registrationY 拖拽图标的位置 Y
     *@param cropX 背景裁切 X
     *@param cropY 背景裁切 Y
     *@param bitmapWidth 背景图宽度
     *@param bitmapHeight 背景图高度
     *@param initialScale 图标大小缩放比率
     *@param isFromBottom 拖拽图标的方向是否来自底部
     */
    public PcDragView(
            PcHomeLauncher launcher, Bitmap bitmap, int registrationX, int registrationY,
            int cropX, int cropY, int bitmapWidth, int bitmapHeight, final float initialScale,
            boolean isFromBottom) {
        super(launcher);
        mDragLayer = ((Activity) launcher).getSystemService(WindowManager.class);

        // 将阴影的初始尺寸设置为初始图标的大小
        mInitWidth = bitmapWidth;
        mInitHeight = bitmapHeight;

        // 缩放效果是以当前背景大小为基础，故要将目前图像的大小加上动画效果后的图像大小28
        mScaleFactor = (bitmapWidth + (isFromBottom ? 0.0f : 28.0f)) / bitmapWidth * initialScale;
        setScaleX(initialScale);
        setScaleY(initialScale);

        int[] dragLayerPos = new int[2];
        int width = 0;
        int height = 0;
        // The dialog's drag layer position and size are read only when not from bottom and both
        // dialog and drag layer exist; otherwise they stay 0.
        if (!isFromBottom && launcher.getPcHomeDialog() != null
               && launcher.getPcHomeDialog().getDragLayer() != null) {
            FrameLayout dragLayer = launcher.getPcHomeDialog().getDragLayer();
            dragLayer.getLocationInWindow(dragLayerPos);
            width = dragLayer.getWidth();
            height = dragLayer.getHeight();
        }
        Point screenSize = LayoutUtil.getScreenSize(getContext(), false, false);
        int screenWidth = isFromBottom ? 0 : screenSize.x;
        int screenHeight = isFromBottom ? 0 : screenSize.y;
        // Example: screen 1920x1080, drag layer at (100, 50) sized 1600x900 gives offsets 220 and
        // 130; from bottom every term is 0, so the offsets are 0.
        mDragLayerOffsetX = screenWidth - width - dragLayerPos[0];
        mDragLayerOffsetY = screenHeight - height - dragLayerPos[1];
        mAnim = LauncherAnimUtils.ofFloat(new float[] { 0.0f, 1.0f });
        mAnim.setDuration(200L);
        mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        Resources res = getResources();
        final int offsetX = res.getDimensionPixelSize(2131165718);
        final int offsetY = res.getDimensionPixelSize(2131165719);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    Logger.warn(TAG, "onAnimationUpdate input param is null.");
                    return;
                }

                final float value = (Float) animator.getAnimatedValue();
                // Deltas are truncated to int and added to mOffsetX/Y, so the sum of all frames
                // lands on the full offset. Example: offsetX 20, value 0.5 gives delta 10; value
                // 1.0 then gives 20 - 10 = 10.
                int deltaX = (int) ((value * offsetX) - mOffsetX);
                int deltaY = (int) ((value * offsetY) - mOffsetY);
                mOffsetX += (float) deltaX;
                mOffsetY += (float) deltaY;
                // Scale is applied every frame even when the window update below is skipped.
                float scale = initialScale + (value * (mScaleFactor - initialScale));
                setScaleX(scale);
                setScaleY(scale);
                // No parent means the window is not added or was removed, so the animation stops
                // instead of updating a missing window.
                if (getParent() == null) {
                    animator.cancel();
                } else {
                    if (mLayoutParams == null) {
                        animator.cancel();
                        return;
                    }
                    mLayoutParams.x += deltaX;
                    mLayoutParams.y += deltaY;
                    // 动态更新拖拽阴影的移动
                    mDragLayer.updateViewLayout(PcDragView.this, mLayoutParams);
                }
            }
        });

        // 抓取剪切后的位图
        mDragBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, bitmapWidth, bitmapHeight);
        // Defaults to the whole bitmap; setDragRegion can replace it.
        mRegion = new Rect(0, 0, bitmapWidth, bitmapHeight);
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        // onMeasure ignores the specs and uses the bitmap size, so the measured size that
        // getCurrentLocation relies on is valid before the view is attached.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        // remove() clears this hardware layer before taking the window away.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public PcDragView(
            PcHomeLauncher launcher, Bitmap bitmap, int registrationX, int registrationY,
            int cropX, int cropY, int bitmapWidth, int bitmapHeight, final float initialScale) {
        // Same as the full constructor with isFromBottom false, so the drag-layer offsets and the
        // enlarged scale factor apply.
        this(launcher, bitmap, registrationX, registrationY, cropX, cropY, bitmapWidth,
                bitmapHeight, initialScale, false);
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    @Override
    public Point getDragVisualizeOffset() {
        return mDragVisualizeOffset;
    }

    @Override
    public void setDragVisualizeOffset(Point visualizeOffset) {
        mDragVisualizeOffset = visualizeOffset;
    }

    @Override
    public void setDragRegion(Rect region) {
        mRegion = region;
    }

    @Override
    public Rect getDragRegion() {
        return mRegion;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mDragBitmap.getWidth(), mDragBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn(TAG, "onDraw input param is null.");
            return;
        }
        mHasDrawn = true;
        // onDraw, setAlpha and setColor all create the Paint lazily and share it, so alpha and
        // color filter set earlier survive the first draw.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
        }
        canvas.drawBitmap(mDragBitmap, 0.0f, 0.0f, mPaint);
    }

    @Override
    public boolean hasDrawn() {
        return mHasDrawn;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setFilterBitmap(true);
            mPaint.setAntiAlias(true);
        }
        // Maps 0..1 to 0..255 paint alpha, for example 0.5 becomes 127.
        mPaint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    @Override
    public void show(int touchX, int touchY) {
        // A new params object on each call, sized to the cropped bitmap.
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.width = mDragBitmap.getWidth();
        mLayoutParams.height = mDragBitmap.getHeight();
        // Example: touch (500, 300) with registration (40, 40) places the window at (460, 260);
        // unlike move(), the drag-layer offsets are not added here.
        mLayoutParams.x = touchX - mRegistrationX;
        mLayoutParams.y = touchY - mRegistrationY;

        // 添加 drag view
        mDragLayer.addView(PcDragView.this, mLayoutParams);
        // Posting starts the animation on the view's message queue after addView has been issued,
        // so the listener finds a parent.
        PcDragView.this.post(new Runnable() {
            @Override
            public void run() {
                mAnim.start();
            }
        });
    }

    @Override
    public void move(int touchX, int touchY) {
        // Also covers null, because instanceof is false for null.
        if (!(mLayoutParams instanceof WindowManager.LayoutParams)) {
            return;
        }

        // This sets an absolute position, so any shift the animation added to x and y is replaced
        // on the next move. X and Y both add their offsets.
        mLayoutParams.x = touchX - mRegistrationX + (int) mDragLayerOffsetX;
        mLayoutParams.y = touchY - mRegistrationY + (int) mDragLayerOffsetY;
        // Only X is kept, for getTouchX().
        mTouchX = touchX;
        // After remove() the params are still updated but the window is not touched.
        if (getParent() == null) {
            return;
        }
        mDragLayer.updateViewLayout(PcDragView.this, mLayoutParams);
    }

    @Override
    public void remove() {
        // Removal runs on the view's message queue, and the hardware layer is dropped first.
        PcDragView.this.post(new Runnable() {
            @Override
            public void run() {
                setLayerType(View.LAYER_TYPE_NONE, null);
                mDragLayer.removeView(PcDragView.this);
            }
        });
    }

    public void cancelAnimation() {
        if (mAnim != null) {
            if (mAnim.isRunning()) {
                mAnim.cancel();
            }
        }
    }

    @Override
    public float getTouchX() {
        return mTouchX;
    }

    public void resetLayoutParams() {
        // Only the animation's accumulated shift is cleared; the window params keep their current
        // position.
        mOffsetY = 0;
        mOffsetX = 0;
        requestLayout();
    }

    @Override
    public Rect getCurrentLocation() {
        if (!(mLayoutParams instanceof WindowManager.LayoutParams)) {
            return null;
        }

        // Uses the window position and the unscaled measured size, so the current animation scale
        // is not reflected.
        return new Rect(mLayoutParams.x, mLayoutParams.y,
                mLayoutParams.x + getMeasuredWidth(), mLayoutParams.y + getMeasuredHeight());
    }

    /**
     * 设置拖拽控件的颜色
     *
     * @param color 叠加的颜色，为0时清除颜色滤镜
     */
    public void setColor(int color) {
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
        }
        // A nonzero color tints with SRC_ATOP, which covers only the bitmap's opaque pixels and
        // keeps its transparency; 0 removes the tint.
        if (color != 0) {
            ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mPaint.setColorFilter(filter);
        } else {
            mPaint.setColorFilter(null);
        }

        invalidate();
    }

    @Override
    public int getInitWidth() {
        // The cropped bitmap width given at construction, unaffected by the animation's scaling.
        return mInitWidth;
    }

    @Override
    public int getInitHeight() {
        return mInitHeight;
    }
}
