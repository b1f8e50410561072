package com.huawei.android.launcher.productive.rencent.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.quickstep.views.TaskViewHeader;

/**
 * The bar above a card of the PC recents: the recents' task header, bound to a PC task card, with the
 * padlock of the task's lock on the PC.
 */
public class PcTaskViewHeader extends TaskViewHeader {
    /** The PC's lock of a task is listed under its package name with this appended (the PC clear box's key). */
    private static final String PC_LOCK_KEY_SUFFIX = "_hw_pcxxx";

    private Task mPcTask;

    public PcTaskViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the task's icon and title; a task combined into the card is shown second. The padlock is
     * drawn closed while the task is locked on the PC, and a tap locks or unlocks it there; the phone's
     * lock of the app (its package name alone) stays its own.
     */
    public void bindToTask(Task task, PcTaskView taskView, boolean isPrimary) {
        if (isPrimary) {
            mPcTask = task;
        }
        bindToTask(task, (TaskView) null, isPrimary);
        if (isPrimary) {
            String key = task == null ? null : task.packageName + PC_LOCK_KEY_SUFFIX;
            getLockButton().setActivated(key != null && HwRecentsTaskUtils.isHwTaskLocked(key, false));
            getLockButton().setOnClickListener(key == null ? null : view -> {
                view.setActivated(!view.isActivated());
                HwRecentsTaskUtils.setHwTaskLocked(getContext(), key, view.isActivated());
            });
        }
    }

    /** The padlock shows on each card of a task (not on an empty one). */
    @Override
    public void updateButtonLayout() {
        super.updateButtonLayout();
        getLockButton().setVisibility(mPcTask == null || PcAppMultiTask.isEmptyTask(mPcTask) ? GONE : VISIBLE);
    }
}
