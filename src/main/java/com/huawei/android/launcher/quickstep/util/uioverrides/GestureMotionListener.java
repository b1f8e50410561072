package com.huawei.android.launcher.quickstep.util.uioverrides;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.quickstep.views.TaskView;

/**
 * Hears the steps of dragging a recents card onto another device.
 */
public interface GestureMotionListener {
    void onTaskViewRelease(TaskView taskView, boolean isGotoDevice);

    void onTaskWindowMoveAnimationStart(TaskView taskView, boolean isGotoDevice);

    void onMoveResult(TaskView taskView, EnhancedDeviceBasicInfo toDevice, boolean isSuccess);
}
