/*
 * Singleton that tracks a swipe's horizontal motion and decides when it has paused far enough
 * sideways and close enough to the screen bottom to trigger single-hand mode. A down records the
 * start x; each move derives a velocity from consecutive x samples, checks the distance limits and
 * may report a pause; an up or cancel clears all state, including the listener, so
 * setSingleHandPauseListener must be called again for every gesture. The listener fires at most
 * once per gesture, with the side taken from the sign of the total horizontal displacement.
 */
package com.huawei.android.launcher.quickstep.singlehand;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.MotionEvent;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * 单手模式
 *
 */
public class MotionSingleHandDetector {
    private static final String TAG = "MotionSingleHandDetector ";

    private static MotionSingleHandDetector sInstance;

    // speed below which the motion counts as very slow
    private float mSpeedVerySlow;

    /**
     * Event time of the last sample; 0 means no sample yet.
     */
    private long mPreviousTime = 0;

    // speed limit for detecting a slowdown
    private float mSpeedSomewhatFast;

    // 单手模式下切换的横向距离阈值
    private float mHorizontalLimit;

    // 单手模式下切换的纵向距离阈值
    private float mVerticalLimit;

    /**
     * Last x sample; null until the first move of a gesture.
     */
    private Float mPreviousPosition = null;

    /**
     * Velocity in pixels per millisecond between the last two samples.
     */
    private Float mPreviousVelocity = null;

    /**
     * X at the start of the gesture, used for both the distance limit and the chosen side.
     */
    private Float mFirstPosition = null;

    // 设定单手模式下超过限定时间幅度则是单手模式
    private long mSingleHandTriggerTimeOut;

    /**
     * Time the current run of very slow samples began; 0 when no such run is active.
     */
    private long mSlowStartTime;

    // screen height used pause gesture
    private int mScreenHeight;

    private OnMotionPauseListener mOnMotionPauseListener;

    /**
     * Always true, since getInstance is the only caller of the constructor and passes true.
     */
    private final boolean mIsMakePauseHarderToTrigger;

    private boolean mIsMeetXLimit;

    private boolean mIsMeetYLimit;

    /**
     * True unless both the horizontal and the vertical limit are met; updatePaused does nothing
     * while it is set.
     */
    private boolean mIsDisallowPause;

    private boolean mIsPaused;

    /**
     * Latched true on the first reported pause and cleared only by clear, so a gesture reports
     * once.
     */
    private boolean mIsHasEverBeenPaused;

    private MotionSingleHandDetector(boolean slowFiltered) {
        mIsMakePauseHarderToTrigger = slowFiltered;

        initSingleHandle();
    }

    private void initSingleHandle() {
        Context ctx = LauncherApplication.getActiveInstance();
        Point screenSize = LayoutUtil.getScreenRealSize(ctx);
        Resources res = ctx.getResources();
        mSpeedVerySlow = res.getDimension(R.dimen.single_hand_limit_speed);
        mSpeedSomewhatFast = res.getDimension(R.dimen.single_hand_limit_speed_fast);

        final int screenWidth = screenSize.x;
        mScreenHeight = screenSize.y;

        // Example on a 1080x2340 screen: without quick switch the horizontal limit is 360 px, the
        // vertical one comes from resources and the timeout is 0; with quick switch they are 216
        // px, 234 px and 300 ms.
        if (!RecentsAnimUtils.isNeedQuickSwitch()) {
            mSingleHandTriggerTimeOut = 0;
            mHorizontalLimit = screenWidth * 0.33333334F;
            mVerticalLimit = res.getDimension(R.dimen.single_hand_limit_height_lite);
        } else {
            mHorizontalLimit = screenWidth * 0.2F;
            mVerticalLimit = mScreenHeight * 0.1F;
            mSingleHandTriggerTimeOut = 300;
        }
    }

    /**
     * Re-reads screen size and thresholds, for use when the display has changed.
     */
    public void resetSingleHandle() {
        initSingleHandle();
    }

    /**
     * Created lazily on first use; synchronized so only one instance is ever built.
     */
    public static synchronized MotionSingleHandDetector getInstance() {
        if (sInstance == null) {
            sInstance = new MotionSingleHandDetector(true);
        }
        return sInstance;
    }

    /**
     * 设置单手切换的回调
     * @param listener 回调
     * @param context 上下文环境
     */
    public void setSingleHandPauseListener(OnMotionPauseListener listener, Context context) {
        // If lazy mode is not enabled the previous listener, null after clear, is kept, so no
        // pause will be reported.
        if (!SingleHandVerified.isLazyModeEnable(context)) {
            return;
        }
        mOnMotionPauseListener = listener;
    }

    /**
     * 处理触摸事件
     * @param ev 触摸事件
     */
    public void onMotionEvent(MotionEvent ev) {
        if (ev == null) {
            Logger.info("onMotionEvent MotionEvent is null");
            return;
        }

        // getAction is not masked, so secondary-pointer actions fall to the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFirstPosition = ev.getX();
                LauncherAnimUtils.setIsSingleHandGestureDoing(false);
                LauncherAnimUtils.setIsJustProcessedSingleHand(false);
                break;
            case MotionEvent.ACTION_MOVE:
                updatePauseStatus(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
            default:
                break;
        }
    }

    private void updatePauseStatus(MotionEvent ev) {
        if (ev == null) {
            Logger.info("updatePauseStatus MotionEvent is null");
            return;
        }

        addMotionEvent(ev);
        final float xPos = ev.getX();
        final float yPos = ev.getY();
        // addMotionEvent above fills mFirstPosition if no down was seen, so this subtraction has a
        // start point.
        final float horizontalDelta = Math.abs(xPos - mFirstPosition);
        mIsMeetXLimit = Float.compare(horizontalDelta, mHorizontalLimit) >= 0;

        final float diffToScreenBottom = mScreenHeight - yPos;
        // The finger must be near the bottom: with height 2340 and limit 234, y=2200 leaves 140
        // and meets it.
        mIsMeetYLimit = Float.compare(diffToScreenBottom, mVerticalLimit) <= 0;
        mIsDisallowPause = !(mIsMeetXLimit & mIsMeetYLimit);

        updatePaused(mIsPaused, ev);
    }

    private void addMotionEvent(MotionEvent ev) {
        if (mFirstPosition == null) {
            mFirstPosition = ev.getX();
        }
        float currentPosition = ev.getX();
        long currentTime = ev.getEventTime();
        // velocity can only be computed once previous data exists
        if (mPreviousTime != 0 && mPreviousPosition != null) {
            // Clamped to 1 ms so two samples with the same timestamp do not divide by zero.
            long timeDelta = Math.max(1L, currentTime - mPreviousTime);
            // Example: x moving from 500 to 520 over 16 ms gives 1.25 px/ms.
            float currentVelocity = (currentPosition - mPreviousPosition) / timeDelta;
            // A pause check needs two velocities, so it first runs on the third sample of the
            // gesture.
            if (mPreviousVelocity != null) {
                checkMotionPaused(currentVelocity, mPreviousVelocity, currentTime, ev);
            }
            mPreviousVelocity = currentVelocity;
        }
        mPreviousTime = currentTime;
        mPreviousPosition = currentPosition;
    }

    private boolean isSingleHandRight() {
        if (mPreviousPosition == null) {
            return false;
        }
        // Positive means the finger ended right of its start; zero counts as left.
        final float displacement = mPreviousPosition - mFirstPosition;
        return Float.compare(displacement, 0) > 0;
    }

    private void checkMotionPaused(float currentVelocity, float previousVelocity, long currentTime, MotionEvent ev) {
        boolean pauseDetected = false;
        final float currentAbsolute = Math.abs(currentVelocity);
        final float previousAbsolute = Math.abs(previousVelocity);
        // strictly the same movement direction
        if ((Float.compare(currentVelocity, 0.0F) < 0) == (Float.compare(previousVelocity, 0.0F) < 0)) {
            boolean currentIsSlowEnough = Float.compare(currentAbsolute, mSpeedVerySlow) < 0;
            boolean previousIsSlowEnough = Float.compare(previousAbsolute, mSpeedVerySlow) < 0;

            // both the current and the previous velocity are very slow
            boolean continuousMotion = currentIsSlowEnough && previousIsSlowEnough;
            // Slowdown test: previous 2.0 and current 1.1 pass, since 1.1 is below 1.2, provided
            // 1.1 is also below the fast threshold.
            if (!continuousMotion && !mIsHasEverBeenPaused) {
                // detect motion slowdown/pause event
                continuousMotion = Float.compare(currentAbsolute, previousAbsolute * 0.60F) < 0
                        && Float.compare(currentAbsolute, mSpeedSomewhatFast) < 0;
            }

            // For the singleton this branch is always taken, so a pause depends only on how long
            // samples stay below the very-slow speed.
            if (mIsMakePauseHarderToTrigger) {
                if (currentIsSlowEnough) {
                    // guard against single pause event by time period
                    long startTime = mSlowStartTime == 0 ? currentTime : mSlowStartTime;
                    mSlowStartTime = startTime;
                    // With a 300 ms timeout and slow samples since t=1000, t=1250 does not qualify
                    // and t=1310 does; with a timeout of 0 the first slow sample does.
                    boolean isTimeEnough = (currentTime - startTime) >= mSingleHandTriggerTimeOut;
                    pauseDetected = isTimeEnough;
                } else {
                    // Any faster sample restarts the slow-period timer.
                    mSlowStartTime = 0; // reset
                }
            } else {
                pauseDetected = continuousMotion;
            }

        }
        // Reached with false when the direction changed.
        updatePaused(pauseDetected, ev);
    }

    private void updatePaused(boolean paused, MotionEvent ev) {
        if (mIsDisallowPause) {
            return;
        }

        // After the first reported pause the state is frozen until clear.
        if (mIsPaused != paused && !mIsHasEverBeenPaused) {
            mIsPaused = paused;
            // notify the listener once the gesture has paused
            if (mOnMotionPauseListener != null && mIsPaused) {
                mIsHasEverBeenPaused = true;
                boolean isToRight = isSingleHandRight();
                // Records where the finger was held when the pause was reported.
                LauncherReporterUtils.setHoldPoint(new Point((int) ev.getX(), (int) ev.getY()));
                mOnMotionPauseListener.onMotionPauseChanged(mIsPaused, isToRight);
            } else {
                Logger.warn(TAG, "updatePaused mOnMotionPauseListener is null");
            }
        }
    }

    /**
     * Runs on up or cancel, and is also called by OtherActivityPauseListener once its animation
     * ends.
     */
    public void clear() {
        mPreviousTime = 0;
        mPreviousPosition = null;
        mPreviousVelocity = null;
        mFirstPosition = null;
        mOnMotionPauseListener = null;
        mIsMeetXLimit = false;
        mIsMeetYLimit = false;
        mIsDisallowPause = false;
        mIsPaused = false;
        mIsHasEverBeenPaused = false;
        mSlowStartTime = 0;
    }

    public boolean getHasBeenPaused() {
        return mIsHasEverBeenPaused;
    }

    public interface OnMotionPauseListener {
        /**
         * 手势停顿状态变化回调
         *
         * @param pause 是否停顿
         * @param isToRight 是否移动至右侧
         */
        void onMotionPauseChanged(boolean pause, boolean isToRight);
    }
}
