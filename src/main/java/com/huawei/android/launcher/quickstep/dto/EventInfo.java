package com.huawei.android.launcher.quickstep.dto;

import android.graphics.PointF;

/**
 * One touch event of a swipe from an app: its displacement from where the swipe passed the touch
 * slop, its position as given (the caller may pass a point it keeps moving), action and time.
 */
public class EventInfo {
    private final PointF mDispPointF;
    private final PointF mEventPointF;
    private final int mAction;
    private final long mEventTime;

    public EventInfo(float dispX, float dispY, PointF eventPointF, int action, long eventTime) {
        mDispPointF = new PointF(dispX, dispY);
        mEventPointF = eventPointF;
        mAction = action;
        mEventTime = eventTime;
    }

    public PointF getmDispPointF() {
        return mDispPointF;
    }

    public PointF getmEventPointF() {
        return mEventPointF;
    }

    public int getmAction() {
        return mAction;
    }

    public long getmEventTime() {
        return mEventTime;
    }
}
