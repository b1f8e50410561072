/*
 * Logs an animator's settings and the calling thread's stack, throttled by counting start and
 * repeat callbacks separately. Each counter dumps once it reaches the period and then resets to
 * zero. The first dump raises the shared period to 1000, so later dumps from both callbacks become
 * much rarer. Cancel, end, pause and resume only forward to the superclass.
 */
package com.huawei.android.launcher.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;

/**
 * AnimStatusListenerAdapter, dump the key information in anim for resolve the animator problem.
 *
 */
public class AnimStatusListenerAdapter extends AnimatorListenerAdapter {
    private static final String TAG = "AnimStatusListenerAdapter";

    private final String mName;
    private boolean mIsFirstDump = false;
    private int mStartTimes = 0;
    private int mRepeatTimes = 0;
    private int mRepeatCountPeriod;
    private final boolean mIsEnable;

    public AnimStatusListenerAdapter(String name, int repeatCountPeriod) {
        super();
        // Clamped to at least 1, and a period of 1 dumps on every callback.
        mRepeatCountPeriod = Math.max(1, repeatCountPeriod);
        mName = name;
        // Captured once here; dumpAnimInfo checks only this stored value, while the counters
        // advance either way.
        mIsEnable = PerfTestUtils.isBetaModel();
    }

    public AnimStatusListenerAdapter(String name) {
        this(name, 10);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
        ++mRepeatTimes;
        // Example with the default period 10: the tenth repeat dumps and resets the counter to 0,
        // and after that first dump the next dump needs 1000 repeats.
        if (mRepeatTimes < mRepeatCountPeriod) {
            return;
        }
        mRepeatTimes = 0;
        dumpAnimInfo(animation, "onAnimationRepeat");
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Starts keep their own counter, so starts and repeats each reach the period
        // independently.
        ++mStartTimes;
        if (mStartTimes < mRepeatCountPeriod) {
            return;
        }
        mStartTimes = 0;
        dumpAnimInfo(animation, "onAnimationStart");
    }

    @Override
    public void onAnimationPause(Animator animation) {
        super.onAnimationPause(animation);
    }

    @Override
    public void onAnimationResume(Animator animation) {
        super.onAnimationResume(animation);
    }

    private void dumpAnimInfo(Animator animation, String callerName) {
        // When disabled, the caller has already reset its counter and mIsFirstDump stays false, so
        // the period keeps its initial value.
        if (!mIsEnable) {
            return;
        }
        final StringBuilder logBuilder = new StringBuilder(callerName + " -> ");
        logBuilder.append("repeatCountPeriod:").append(mRepeatCountPeriod).append(',');
        logBuilder.append("isFirstDump:").append(mIsFirstDump).append(',');
        if (!TextUtils.isEmpty(mName)) {
            logBuilder.append("name:").append(mName).append(',');
        }
        if (animation != null) {
            logBuilder.append("animator:").append(animation).append(',');
            logBuilder.append("duration:").append(animation.getDuration()).append(',');
            logBuilder.append("totalDuration:").append(animation.getTotalDuration()).append(',');
            logBuilder.append("interpolator:").append(animation.getInterpolator()).append(',');
        }
        // A null animation fails this instanceof test, so the block is skipped for null as well.
        if (animation instanceof ValueAnimator) {
            ValueAnimator valueAnimator = (ValueAnimator) animation;
            logBuilder.append("repeatMode:").append(valueAnimator.getRepeatMode()).append(',');
            logBuilder.append("repeatCount:").append(valueAnimator.getRepeatCount()).append(',');
        }
        logBuilder.append("threadStack:").append(Logger.getStackTraceStringNormal());
        Logger.info(TAG, logBuilder.toString());
        // The period is shared, so a dump from either callback raises it for both; a repeat count
        // at 5 when a start dump happens now needs 1000 to dump.
        if (!mIsFirstDump) {
            mRepeatCountPeriod = 1000;
            mIsFirstDump = true;
        }
    }
}
