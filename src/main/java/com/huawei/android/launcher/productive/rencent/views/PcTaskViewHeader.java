package com.huawei.android.launcher.productive.rencent.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.quickstep.views.TaskViewHeader;

/**
 * The bar above a card of the PC recents: the recents' task header, bound to a PC task card.
 */
public class PcTaskViewHeader extends TaskViewHeader {
    public PcTaskViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the task's icon and title; a task combined into the card is shown second. */
    public void bindToTask(Task task, PcTaskView taskView, boolean isPrimary) {
        bindToTask(task, (TaskView) null, isPrimary);
    }
}
