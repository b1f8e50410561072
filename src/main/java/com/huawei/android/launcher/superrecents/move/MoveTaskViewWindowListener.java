package com.huawei.android.launcher.superrecents.move;

import com.huawei.android.launcher.quickstep.views.TaskView;

/**
 * Listens for state changes of a window move started from a task view.
 */
public interface MoveTaskViewWindowListener {
    /**
     * Called when the state of the move session changes.
     *
     * @param moveWindowSession moveWindowSession
     * @param taskView taskView
     * @param state state
     */
    void onStateChanged(MoveWindowSession moveWindowSession, TaskView taskView, int state);
}
