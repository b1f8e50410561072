package com.huawei.android.launcher.productive.rencent;

import android.graphics.Rect;

import com.huawei.android.launcher.productive.rencent.views.PcTaskView;

/**
 * The two ends of the launch of a card of the PC recents: the whole screen, and the card's bounds
 * in the drag layer, for the card's task view.
 */
public class PcRecentsAnimationInterpolator {
    private final Rect mScreenBounds;

    private final Rect mTaskBounds;

    private final PcTaskView mTaskView;

    public PcRecentsAnimationInterpolator(Rect screenBounds, Rect taskBounds, PcTaskView taskView) {
        mScreenBounds = new Rect(screenBounds);
        mTaskBounds = new Rect(taskBounds);
        mTaskView = taskView;
    }
}
