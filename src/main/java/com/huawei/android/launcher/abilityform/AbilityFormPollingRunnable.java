/*
 * Polls whether the ability form service is ready, rescheduling this same instance on the worker
 * thread every 500 ms. Once the service is ready it marks the model ready, and either way it ends
 * by requesting all forms in batches.
 */
package com.huawei.android.launcher.abilityform;

import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.utils.Logger;

/**
 * Runnable to check ability form service is ready or not
 *
 */
public class AbilityFormPollingRunnable implements Runnable {
    private final LauncherModel mModel;

    private int mExecutedTimes = 0;

    /**
     * Construct
     *
     * @param model launcher model
     */
    public AbilityFormPollingRunnable(LauncherModel model) {
        this.mModel = model;
    }

    @Override
    public void run() {
        mExecutedTimes++;
        boolean isFansEnable = AbilityFormUtil.isAbilityFormReady();
        if (isFansEnable) {
            mModel.setIsAbilityReady(true);
        }
        Logger.info("AbilityFormPollingRunnable", "isAbilityFormEnable:" + isFansEnable);

        if (isFansEnable) {
            Logger.info("AbilityFormPollingRunnable", "abilityForm is enable, stop polling and refresh all forms");
            refreshAllFormsWithUserUnlock();
            return;
        } else {
            // The counter is bumped before this check, so at most 10 delayed reruns happen; the
            // eleventh run (count 11) stops after about 5 s of waiting and refreshes anyway.
            if (mExecutedTimes <= 10) {
                LauncherModel.runOnWorkerThreadWithDelay(this, 500L);
            } else {
                Logger.warn("AbilityFormPollingRunnable", "Ability form service not enable too long, stop polling");
                refreshAllFormsWithUserUnlock();
                return;
            }
        }
    }

    private void refreshAllFormsWithUserUnlock() {
        AbilityFormViewRefreshUtils.getInstance().requestFormInBatches();
    }
}
