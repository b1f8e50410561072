/*
 * Scales a fixed initial offset by a factor that depends on time. Between startTime and startTime
 * + motionDuration the factor rises through motionInterpolator. Over the next resetDuration it
 * falls back through resetInterpolator, and after that the motion counts as finished. Callers
 * configure the motion with the chained setters, set a start time, then call updatePosition with
 * each frame's timestamp. The listener receives every computed position, and onReset once time
 * passes both phases.
 */
package com.huawei.gravity.animation.physical;

import android.animation.TimeInterpolator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 小行星运动控制类
 */
public class AsteroidMotion {

    private long motionDuration = 150;

    private long resetDuration = 300;

    private int width;

    private int height;

    private float initialX;

    private float initialY;

    private TimeInterpolator motionInterpolator = new AccelerateDecelerateInterpolator();

    private TimeInterpolator resetInterpolator = new AccelerateDecelerateInterpolator();

    private MotionListener listener;

    /**
     * True before the first updatePosition call, and again after the reset phase ends or reset()
     * runs; false while either phase is in progress.
     */
    private boolean finished = true;

    private long startTime;

    /**
     * Last position sent to onPositionChanged; onReset reports these values, and they are not set
     * back to zero.
     */
    private float currentX;

    private float currentY;

    /**
     * 构造函数
     * @param width 宽
     * @param height 高
     */
    public AsteroidMotion(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 设置小行星初始的偏转位置
     * @param initialX x轴
     * @param initialY y轴
     * @return AsteroidMotion
     */
    public AsteroidMotion setInitialOffset(float initialX, float initialY) {
        this.initialX = initialX;
        this.initialY = initialY;
        return this;
    }

    /**
     * 设置Motion动画的Interpolator
     * @param motionInterpolator
     * @return AsteroidMotion
     */
    public AsteroidMotion setMotionInterpolator(TimeInterpolator motionInterpolator) {
        this.motionInterpolator = motionInterpolator;
        return this;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setListener(MotionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置Motion是否已完成
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 设置Reset动画的Interpolator
     * @param resetInterpolator
     * @return AsteroidMotion
     */
    public AsteroidMotion setResetInterpolator(TimeInterpolator resetInterpolator) {
        this.resetInterpolator = resetInterpolator;
        return this;
    }

    /**
     * 根据当前的时间戳更新小行星的位置
     * @param currentTime 当前时间戳
     */
    public void updatePosition(long currentTime) {
        if (motionDuration == 0 || resetDuration == 0) {
            Log.e("GravityAsteroid", "motion duration or reset duration has not been set.");
            return;
        }
        if (motionInterpolator == null || resetInterpolator == null) {
            Log.e("GravityAsteroid", "gravity or reset interpolator has not been set.");
            return;
        }
        // Example with startTime 1000, the default 150/300 ms, the default interpolators and
        // initialX 40: at 1075 the motion fraction is 0.5, interpolated to 0.5, so x is 20; at
        // 1300 the reset fraction is (1300-1000-150)/300 = 0.5, the factor is 1-0.5 and x is again
        // 20; from 1450 on the call only reports onReset.
        float interpolation;
        // 运动阶段
        if (currentTime < startTime + motionDuration) {
            // The fraction (currentTime - startTime) / motionDuration runs from 0 to just under 1
            // in this phase; a currentTime before startTime gives a negative fraction.
            finished = false;
            // 当前阶段的动画比例
            interpolation = motionInterpolator.getInterpolation(
                                    (float) (currentTime - startTime) / motionDuration);

        // 重置阶段
        } else if (currentTime < startTime + motionDuration + resetDuration) {
            finished = false;
            interpolation = 1.0f - resetInterpolator.getInterpolation(
                                    (float) (currentTime - startTime - motionDuration)
                                    / resetDuration);
        } else {
            // 完成阶段
            finished = true;
            // Every later call also lands here, so onReset fires on each call past the end, with
            // the last computed position rather than zero.
            if (listener != null) {
                listener.onReset(currentX, currentY);
            }
            return;
        }
        currentX = initialX * interpolation;
        currentY = initialY * interpolation;
        if (listener != null) {
            listener.onPositionChanged(currentX, currentY);
        }
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 设置move动画的持续时间
     * @param motionDuration 持续时间(ms)
     * @return AsteroidMotion
     */
    public AsteroidMotion setMotionDuration(long motionDuration) {
        // Zero or negative values are ignored and the previous duration stays, 150 ms by default.
        if (motionDuration > 0) {
            this.motionDuration = motionDuration;
        }
        return this;
    }

    /**
     * 设置reset动画持续时间
     * @param resetDuration 持续时间(ms)
     * @return AsteroidMotion
     */
    public AsteroidMotion setResetDuration(long resetDuration) {
        // Zero or negative values are ignored and the previous duration stays, 300 ms by default.
        if (resetDuration > 0) {
            this.resetDuration = resetDuration;
        }
        return this;
    }

    /**
     * 判断当前的运动是否已经完成
     * @return 判断结果
     */
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Ends the motion at once without moving, and the listener gets the last computed position.
     * startTime is left unchanged, so a later updatePosition before the end time sets finished
     * back to false.
     */
    public void reset() {
        this.finished = true;
        if (listener != null) {
            listener.onReset(currentX, currentY);
        }
    }

    /**
     * 运动监听器
     */
    public interface MotionListener {

        /**
         * 运动中
         */
        void onPositionChanged(float x, float y);

        /**
         * 运动结束
         */
        void onReset(float currentX, float currentY);
    }
}
