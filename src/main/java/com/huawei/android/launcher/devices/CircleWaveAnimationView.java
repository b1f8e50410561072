/*
 * Draws up to three expanding, fading filled circles around a settable center, clipped to a
 * rounded square, as a ripple while a drag is in progress. start registers a vsync callback. On
 * each frame, onTrigger measures elapsed time from mCurrentTime, gives the three waves times 800
 * ms apart, and requests a redraw. onDraw clips the canvas and turns each wave time into a radius
 * and alpha through drawWaveCircle, getFloatRadius and getWaveAlpha. Nothing is drawn until
 * updateCenterPoint moves the center off the origin, and stop removes the callback from the timer.
 */
package com.huawei.android.launcher.devices;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.common.utils.VsyncTimer;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.io.ResourceUtil;

/**
 * 拖拽无障碍水波纹类
 *
 */
public class CircleWaveAnimationView extends View {
    private static final String TAG = CircleWaveAnimationView.class.getSimpleName();

    /**
     * Fixed at construction from PerfTestUtils.isBetaModel(); when false, monitorTrigger returns
     * at once and counts nothing.
     */
    private final boolean mIsMonitorEnable = PerfTestUtils.isBetaModel();
    private int mTriggerTimes = 0;
    /**
     * Elapsed time of each wave in uptime milliseconds. The second and third lag by 800 and 1600,
     * so they stay at or below zero, and are skipped, during the first 800 and 1600 ms.
     */
    private long mWaveTimeOne = 0;
    private long mWaveTimeTwo = 0;
    private long mWaveTimeThree = 0;
    /**
     * Peak paint alpha on the 0 to 255 scale, about 10 percent opacity; calWaveAlphaMax lowers it
     * during the first 500 ms after start.
     */
    private float mWaveAlphaMax = 25.5f;

    private Interpolator mFadingInterpolator;
    private Paint mSolidPaintWave;

    private VsyncTimer mVsyncTimer;
    /**
     * Uptime taken in start(); onTrigger and calWaveAlphaMax both measure elapsed time from it.
     */
    private long mCurrentTime = 0;
    private float mCenterX;
    private float mCenterY;
    /**
     * Corner radius of the clip. mSize is the side of the clip square and the default measured
     * size; it is set to the longer screen side, so the square covers the screen in either
     * orientation.
     */
    private int mRadius;
    private int mSize;
    private boolean mIsPlayScanning;
    /**
     * Vsync callback that ignores its argument and runs onTrigger on each frame.
     */
    private VsyncTimer.VsyncCallback mCallback = l -> onTrigger();

    /**
     * Path and rectangles reused by clipCanvas on every draw instead of being allocated per frame.
     */
    private Path mPath = new Path();
    private Rect mDstRect = new Rect();
    private RectF mDstRectF = new RectF();

    public CircleWaveAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setWillNotDraw设置成false, 才会走onDraw
        setWillNotDraw(false);
        init(context);
    }

    public CircleWaveAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getSize(widthMeasureSpec), getSize(heightMeasureSpec));
    }

    /**
     * EXACTLY keeps the spec size, AT_MOST caps it at mSize, and UNSPECIFIED uses mSize; e.g.
     * AT_MOST 1080 with mSize 2340 gives 1080.
     */
    private int getSize(int measureSpec) {
        int defaultSize = mSize;
        int measureSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                break;
            case View.MeasureSpec.AT_MOST:
                measureSize = measureSize >= defaultSize ? defaultSize : measureSize;
                break;
            case View.MeasureSpec.UNSPECIFIED:
                measureSize = defaultSize;
                break;
            default:
                measureSize = 0;
                break;
        }
        return measureSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clipping before drawing keeps every circle inside the rounded square.
        clipCanvas(canvas);
        drawCircleWave(canvas);
    }

    private void clipCanvas(Canvas canvas) {
        updateRect(mDstRect, 0, 0, mSize, mSize);
        mDstRectF.set(mDstRect);
        mPath.reset();
        mPath.addRoundRect(mDstRectF, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
    }

    private void updateRect(Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * 拖拽播放水波纹方法
     */
    public void playScanningAnimation() {
        Logger.info(TAG, "playScanningAnimation");
        start();
        setVisibility(VISIBLE);
    }

    /**
     * 拖拽结束清除水波纹方法
     */
    public void stopScanningAnimation() {
        Logger.info(TAG, "stopScanningAnimation");
        stop();
        setVisibility(GONE);
    }

    /**
     * 当前是否播放拖拽动画中
     *
     * @return 是否播放中
     */
    public boolean isPlayScanning() {
        return mIsPlayScanning;
    }

    /**
     * 以当前圆心绘制水波纹
     *
     * @param canvas 画布
     */
    public void drawCircleWave(Canvas canvas) {
        // 坐标未更新时不做动效
        if (Math.abs(mCenterX) < 1e-7 && Math.abs(mCenterY) < 1e-7) {
            return;
        }
        // All three waves share one paint; drawWaveCircle sets its alpha before each circle it
        // draws.
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeOne);
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeTwo);
        drawWaveCircle(canvas, mSolidPaintWave, mWaveTimeThree);
    }

    /**
     * 更新当前动画圆心
     *
     * @param centerX 中心点x坐标
     * @param centerY 中心点y坐标
     */
    public void updateCenterPoint(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }

    /**
     * 开始动画
     */
    public void start() {
        mIsPlayScanning = true;

        // The timer is created once and reused across start and stop cycles; mCurrentTime is reset
        // afterwards, so the waves restart from zero.
        if (mVsyncTimer == null) {
            mVsyncTimer = new VsyncTimer();
        }
        mVsyncTimer.addVsyncCallback(mCallback);
        mVsyncTimer.start();
        mCurrentTime = SystemClock.uptimeMillis();
    }

    /**
     * 停止动画
     */
    public void stop() {
        mIsPlayScanning = false;
        // Before the first start the timer is null, and stop only clears the flag.
        if (mVsyncTimer != null) {
            mVsyncTimer.removeVsyncCallback(mCallback);
            mVsyncTimer.stop();
        }
    }

    private void init(Context context) {
        // 绘制圆形使用画笔
        mSolidPaintWave = new Paint();
        mSolidPaintWave.setStyle(Paint.Style.FILL);
        // The fill color comes from the theme's colorPrimary; drawWaveCircle overwrites its alpha
        // for every circle.
        int colorPrimary = ResourceUtil.getAttrId(context, android.R.attr.colorPrimary);
        mSolidPaintWave.setColor(context.getColor(colorPrimary));
        // 系统插值器资源
        mFadingInterpolator = AnimationUtils.loadInterpolator(context, com.huawei.android.launcher.R.interpolator.friction25);

        // The corner radius: the app's own dimension stands for the vendor theme's attribute (33620220).
        int radius = com.huawei.android.launcher.R.dimen.circle_wave_radius;
        mRadius = (int) context.getResources().getDimension(radius);
        Point point = CellNumCalculator.getScreenSize(LauncherApplication.getActiveInstance(), false, true);
        mSize = point.x < point.y ? point.y : point.x;
        mCenterX = 0;
        mCenterY = 0;
    }

    /**
     * The wave curves span 4500 ms, but a wave repeats every 4350 ms, so a new ring starts while
     * the old one is in its last 150 ms. With r = waveTime % 4350: when r < 150, the new ring is
     * drawn at r and, after the first cycle, the old one at r + 4350; otherwise a single ring is
     * drawn at r + 150. E.g. waveTime 4400 gives r 50 and rings at 50 and 4400, while waveTime
     * 5000 gives r 650 and one ring at 800.
     */
    private void drawWaveCircle(Canvas canvas, Paint solidPaint, long waveTime) {
        // Waves two and three are still at or below zero early on and draw nothing.
        if (waveTime <= 0) {
            return;
        }
        // 单个波纹周期时长
        long pieceTime = 4350;
        long waveTimeRemainder = waveTime % pieceTime;
        if (waveTimeRemainder < 150) {
            float radiusTime = getFloatRadius(waveTimeRemainder);
            solidPaint.setAlpha(getWaveAlpha(waveTimeRemainder));
            canvas.drawCircle(mCenterX, mCenterY, radiusTime, solidPaint);
            // 保证一个时间周期内绘制两个圆圈，避免圆的断层
            if (waveTime > pieceTime) {
                radiusTime = getFloatRadius(waveTimeRemainder + pieceTime);
                solidPaint.setAlpha(getWaveAlpha(waveTimeRemainder + pieceTime));
                canvas.drawCircle(mCenterX, mCenterY, radiusTime, solidPaint);
            }
        } else {
            waveTimeRemainder = waveTimeRemainder + 4500 - pieceTime;
            float radiusTime = getFloatRadius(waveTimeRemainder);
            solidPaint.setAlpha(getWaveAlpha(waveTimeRemainder));
            canvas.drawCircle(mCenterX, mCenterY, radiusTime, solidPaint);
        }
    }

    private boolean onTrigger() {
        monitorTrigger();

        long time = SystemClock.uptimeMillis() - mCurrentTime;
        // The peak is recomputed before the new times, so the next draw's getWaveAlpha uses the
        // current value.
        mWaveAlphaMax = calWaveAlphaMax();
        mWaveTimeOne = time;
        mWaveTimeTwo = time - 800;
        mWaveTimeThree = time - 1600;
        // requestLayout, then an invalidate of the view's bounds in parent coordinates, makes
        // onDraw run with the new times.
        requestLayout();
        getParent().invalidateChild(this, new Rect(getLeft(), getTop(), getRight(), getBottom()));
        return true;
    }

    private void monitorTrigger() {
        if (!mIsMonitorEnable) {
            return;
        }
        mTriggerTimes++;
        // Logs whether the timer is running once per 1000 frames, then restarts the count.
        if (mTriggerTimes >= 1000) {
            mTriggerTimes = 0;
            Logger.info(TAG, "monitorTrigger -> is VsyncTimer started:"
                    + (mVsyncTimer != null && mVsyncTimer.isStart()) + ", view:" + this);
        }
    }

    /**
     * During the first 500 ms the peak falls linearly from 25.5: at 250 ms it is (1 - 0.35) * 25.5
     * = 16.575, and near 500 ms about 7.65. Outside that window the previous value is returned, so
     * the peak stays where the last in-window frame left it.
     */
    private float calWaveAlphaMax() {
        long time = SystemClock.uptimeMillis() - mCurrentTime;
        if (time <= 0 || time >= 500) {
            return mWaveAlphaMax;
        }
        return (1 - time * 0.0014f) * 25.5f;
    }

    /**
     * 获取 float 类型 radius
     *
     * @param totalTime 总时间
     * @return 返回对应时间的圆形半径
     */
    private float getFloatRadius(long totalTime) {
        // Maps 0 to 4500 ms through the interpolator onto a radius of up to 600; any time outside
        // that range gives 0.
        float radius = mFadingInterpolator.getInterpolation(totalTime * 1.0f / 4500)
                * 600.0f;
        if (totalTime > 4500 || totalTime < 0) {
            radius = 0;
        }
        return radius;
    }

    /**
     * 获取当前alpha值
     *
     * @param totalTime 总时间
     * @return 幅度的增长速度先慢后快
     */
    private int getWaveAlpha(long totalTime) {
        int alpha;
        // Alpha rises over 0 to 2250 ms towards mWaveAlphaMax through the interpolator, then falls
        // back over 2250 to 4500. The int cast truncates, so a peak of 25.5 yields at most 25.
        if (totalTime > 4500 || totalTime < 0) {
            alpha = 0;
        } else if (totalTime < 2250) {
            alpha = (int) (mWaveAlphaMax
                    * mFadingInterpolator.getInterpolation(totalTime * 1.0f / 2250));
        } else {
            alpha = (int) (mWaveAlphaMax - mWaveAlphaMax * mFadingInterpolator.getInterpolation(
                    (totalTime - 2250) * 1.0f / 2250));
        }
        return alpha;
    }
}
