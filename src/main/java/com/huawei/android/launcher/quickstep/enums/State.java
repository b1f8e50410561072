package com.huawei.android.launcher.quickstep.enums;

/**
 * NONE until recents is first shown in a gesture; SHOW_TASK_MODE while the task card is shown;
 * HIDE_TASK_MODE after the finger moves far enough up to hide it.
 */
public enum State {
    NONE,
    SHOW_TASK_MODE,
    HIDE_TASK_MODE
}
