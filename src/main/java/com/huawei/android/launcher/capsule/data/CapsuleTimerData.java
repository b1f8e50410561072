package com.huawei.android.launcher.capsule.data;

import android.content.res.Resources;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.huawei.android.launcher.R;

/**
 * Capsule screw data of Timer type
 *
 */
public class CapsuleTimerData extends CapsuleBaseData {
    /**
     * Formats durations in milliseconds.
     */
    private StringBuilder mRecycle = new StringBuilder(8);

    /**
     * Whether to start a countdown.
     */
    private boolean mIsCountDown;

    /**
     * Extend String
     */
    private String mExtend;

    /**
     * Base Value
     */
    private long mBase;

    /**
     * CurrentShowTime Value
     */
    private long mCurrentShowTime;

    /**
     * Whether to pause timing.
     */
    private boolean mIsPause;

    /**
     * Capsule screw data of Timer incident Constructor
     *
     * @param baseData Capsule basic data
     * @param currentShowTime Current Show Time
     * @param base Base
     * @param isCountDown Is Count Down
     * @param isPause Whether to pause timing
     */
    public CapsuleTimerData(CapsuleBaseData baseData, long currentShowTime, long base,
        boolean isCountDown, boolean isPause) {
        super(baseData);
        mIsCountDown = isCountDown;
        mIsPause = isPause;
        mBase = base;
        mCurrentShowTime = currentShowTime;
    }

    /**
     * Gets the timer text.
     *
     * @param resources Background package resources
     * @return Text
     */
    public String getTimeText(Resources resources) {
        if (resources == null) {
            // A null Resources yields an empty string instead of a formatted time.
            return "";
        }

        long time;
        // A paused timer shows the frozen mCurrentShowTime. Otherwise time is measured against
        // elapsedRealtime, so mBase must be on that clock.
        if (mIsPause) {
            time = mCurrentShowTime;
        } else {
            long nowTime = SystemClock.elapsedRealtime();
            // 针对倒计时显示的为负数计算处理
            time = mIsCountDown ? mBase - nowTime : nowTime - mBase;
        }

        boolean isNegative = false;
        // Integer division truncates toward zero. So -999 ms becomes 0 s and is not flagged
        // negative, while -61500 ms becomes 61 s flagged negative.
        long seconds = time / 1000;
        if (time / 1000 < 0) {
            isNegative = true;
            seconds = -seconds;
        }
        // 倒计时但为负数，显示00:00
        if (isNegative && mIsCountDown) {
            // A countdown past its base shows 00:00 and never a negative time.
            seconds = 0;
            isNegative = false;
        }
        // mRecycle is reused across calls to format the seconds.
        String timeText = DateUtils.formatElapsedTime(mRecycle, seconds);
        if (isNegative) {
            // Only count-up timers reach here negative, and their text is wrapped in the
            // negative_duration string.
            timeText = resources.getString(R.string.negative_duration, timeText);
        }
        return timeText;
    }

    /**
     * Gets the remarks.
     *
     * @return String Remarks
     */
    public String getExtend() {
        return mExtend;
    }

    /**
     * Set the remarks
     *
     * @param extend Remarks
     */
    public void setExtend(String extend) {
        mExtend = extend;
    }
}
