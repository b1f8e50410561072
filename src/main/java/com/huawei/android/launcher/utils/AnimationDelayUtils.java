/*
 * Measures and logs how long an animation took to respond. A caller stores a start timestamp on
 * the shared singleton with setStartTime. startDelayCheck then subtracts that timestamp from the
 * current wall-clock time and maps the numeric tag to an enum description. It writes
 * "#ARG1:<description>#ARG2:<delay>" through JlogEx.d and clears the start time after a successful
 * log. setResponseDelayTag skips the timestamp and logs a delay the caller already measured, first
 * filling the enum's description pattern with extra arguments.
 */
package com.huawei.android.launcher.utils;

import com.huawei.android.util.JlogEx;

import java.util.Locale;

/**
 * 计算动画响应时长
 */
public class AnimationDelayUtils {
    private static final String TAG = "AnimationDelayUtils";

    /**
     * Eager singleton: mStartTime is shared by every caller, so only one pending measurement
     * exists at a time.
     */
    private static final AnimationDelayUtils INSTANCE = new AnimationDelayUtils();

    // 动画开始时间
    private long mStartTime = 0;

    private AnimationDelayUtils() {
        Logger.verbose(TAG);
    }

    /**
     * 动画响应时长
     */
    public enum AnimationDelayJLogTag {
        JLID_CLICK_ICON(543, "launcher click icon animation response"),
        JLID_CLICK_OVERVIEW(544, "launcher click overview animation response"),
        /**
         * This description is a format pattern whose %s is filled by buildString's args;
         * startDelayCheck rejects this id in its else branch.
         */
        JLID_LAUNCHER_CLICK_PRE_ANIMATION(580, "QUICK_START_APP_ANIMATOR_RESPONSE.%s");

        /**
         * The same number serves as the log id passed to JlogEx.d and as the int tag that
         * startDelayCheck compares against.
         */
        public final int logId;
        public final String description;

        AnimationDelayJLogTag(int logId, String description) {
            this.logId = logId;
            this.description = description;
        }
    }

    /**
     * 动画耗时检测
     *
     * @param tag 动画tag.必须为{@link AnimationDelayUtils.AnimationDelayJLogTag} 定义的值
     */
    public void startDelayCheck(int tag) {
        // 没有触发StartTime 则不进行计算
        if (this.mStartTime == 0) {
            // A zero start means setStartTime has not been called since the last successful check,
            // so there is nothing to subtract.
            Logger.err(TAG, "startDelayCheck not start");
            return;
        }
        long endTime = System.currentTimeMillis();
        // The start must come from the same wall clock for this to be meaningful, e.g. start 1000
        // and now 1120 give a delay of 120 ms.
        long delay = endTime - this.mStartTime;
        String description;
        if (tag == AnimationDelayJLogTag.JLID_CLICK_ICON.logId) {
            description = AnimationDelayJLogTag.JLID_CLICK_ICON.description;
        } else if (tag == AnimationDelayJLogTag.JLID_CLICK_OVERVIEW.logId) {
            description = AnimationDelayJLogTag.JLID_CLICK_OVERVIEW.description;
        } else {
            // Any other tag, including 580, returns without logging and leaves mStartTime set.
            Logger.info(TAG, String.format(Locale.ENGLISH, "delay tag=%d is error", tag));
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "startDelayCheck tag=%d", tag));
        // 输出日志
        JlogEx.d(tag, String.format(Locale.ENGLISH, "#ARG1:<%s>#ARG2:<%d>",
                new Object[]{description, delay}));

        // The reset makes a second check without a fresh setStartTime hit the early return.
        this.mStartTime = 0;
    }

    /**
     * Set Delay Check Tag
     *
     * @param tag  the calculator delay tag
     * @param args item stringFormat Args
     */
    public void setResponseDelayTag(AnimationDelayJLogTag tag, int delay, Object... args) {
        if (tag == null) {
            Logger.err(TAG, "AnimationDelayJLogTag must not be null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "startDelayCheck tag=%d", tag.logId));
        // The int delay is widened to long in buildString.
        JlogEx.d(tag.logId, buildString(tag, delay, args));
    }

    private String buildString(AnimationDelayJLogTag tag, long delay, Object... args) {
        // The inner format fills the description, e.g. 580 with arg "x" gives
        // "QUICK_START_APP_ANIMATOR_RESPONSE.x", which is then wrapped with the delay; for 543 and
        // 544 the extra args are ignored because the description has no placeholder.
        return String.format(Locale.ENGLISH, "#ARG1:<%s>#ARG2:<%d>",
                new Object[]{String.format(Locale.ENGLISH, tag.description, args), delay});
    }

    public static AnimationDelayUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A start time of 0 turns startDelayCheck into a no-op.
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }
}
