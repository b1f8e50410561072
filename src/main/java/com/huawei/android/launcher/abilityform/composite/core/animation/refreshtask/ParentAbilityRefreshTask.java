/*
 * Adapts a parent ability refresh controller to the UI refresh task interface, so running the task
 * makes that controller perform its UI refresh.
 */
package com.huawei.android.launcher.abilityform.composite.core.animation.refreshtask;

import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshBaseController;
import com.huawei.android.launcher.provider.launcherprovider.uistate.IUiRefreshTask;

/**
 * Refresh task for parent ability form
 */
public class ParentAbilityRefreshTask implements IUiRefreshTask {
    /**
     * Set once in the constructor and never checked for null, so run needs a non-null controller.
     */
    private ParentAbilityRefreshBaseController mController;

    public ParentAbilityRefreshTask(ParentAbilityRefreshBaseController controller) {
        mController = controller;
    }

    @Override
    public void run() {
        mController.doUiRefresh();
    }
}
