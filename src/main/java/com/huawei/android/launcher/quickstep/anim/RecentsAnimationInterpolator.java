package com.huawei.android.launcher.quickstep.anim;

import android.graphics.Rect;

import com.huawei.android.launcher.quickstep.views.TaskView;

/**
 * The two ends of a recents card's launch: the whole screen, and the card's bounds in the drag
 * layer, for the card's task view.
 */
public class RecentsAnimationInterpolator {
    private final Rect mScreenBounds;
    private final Rect mTaskBounds;
    private final TaskView mTaskView;

    public RecentsAnimationInterpolator(Rect screenBounds, Rect taskBounds, TaskView taskView) {
        mScreenBounds = new Rect(screenBounds);
        mTaskBounds = new Rect(taskBounds);
        mTaskView = taskView;
    }
}
